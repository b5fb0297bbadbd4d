package com.gardevik.glm.mobile.mobile_http_api.bean;

import lombok.Data;

/**
 * A worker (or enterprise inspector) found by face search.
 */
@Data
public class AWorker {
    private String workerId;
    private String enterpriseInspectorId;
    private String name;
    private String groupName;
    private String photo;
}

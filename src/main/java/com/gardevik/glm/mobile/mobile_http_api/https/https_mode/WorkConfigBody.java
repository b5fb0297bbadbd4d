package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Work (location) config query body.
 */
@Data
public class WorkConfigBody {
    private String userId;
    private String projectId;
}

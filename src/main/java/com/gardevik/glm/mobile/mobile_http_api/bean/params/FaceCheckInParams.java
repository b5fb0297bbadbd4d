/*
 * Lombok bean carrying a check-in's face, direction, position, segment, time and identity, plus a
 * sign field.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

import lombok.Data;

/**
 * Signed face check-in request body.
 */
@Data
public class FaceCheckInParams {
    private String face;
    private String inOutType;
    private String latitude;
    private String longitude;
    private String segmentId;
    private String timestamp;
    private String workerId;
    private String enterpriseInspectorId;
    private String deviceCode;
    private String sign;
}

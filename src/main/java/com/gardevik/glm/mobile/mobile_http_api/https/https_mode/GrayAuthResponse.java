package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Gray-rollout check reply; data tells whether the item is enabled.
 */
@Data
public class GrayAuthResponse {
    private boolean success;
    private int code;
    private String message;
    private Boolean data;
}

package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Double-location upload reply payload.
 */
@Data
public class UploadDoubleLocationInfoResponse {
    private String id;
}

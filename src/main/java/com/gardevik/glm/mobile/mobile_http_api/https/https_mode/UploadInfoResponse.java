package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Device-report upload reply payload.
 */
@Data
public class UploadInfoResponse {
    private String id;
}

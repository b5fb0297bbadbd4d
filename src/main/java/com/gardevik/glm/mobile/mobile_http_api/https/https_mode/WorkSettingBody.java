package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Project settings query body.
 */
@Data
public class WorkSettingBody {
    private String workerId;
}

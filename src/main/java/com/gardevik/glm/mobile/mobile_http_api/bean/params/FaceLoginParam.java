/*
 * Face-login request: an identification string, the face, and a nested DeviceInfo for the sending
 * device.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

import lombok.Data;

/**
 * Face-login request body.
 */
@Data
public class FaceLoginParam {
    private String identification;
    private String face;
    private DeviceInfo device;
}

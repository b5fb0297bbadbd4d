package com.gardevik.glm.mobile.mobile_http_api.bean.params;

import lombok.Data;

/**
 * The device a face login comes from.
 */
@Data
public class DeviceInfo {
    private String deviceId;
    private String deviceName;
}

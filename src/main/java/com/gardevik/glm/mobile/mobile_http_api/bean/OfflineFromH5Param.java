package com.gardevik.glm.mobile.mobile_http_api.bean;

import lombok.Data;

/**
 * Offline-attendance settings the H5 page hands to the app.
 */
@Data
public class OfflineFromH5Param {
    private boolean needOfflineAttendance;
    private boolean needOfflineCheckFace;
    private String workerName;
}

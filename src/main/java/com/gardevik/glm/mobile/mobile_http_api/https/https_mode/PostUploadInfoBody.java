/*
 * Flat Lombok bean sent as the device and permission report. It carries app and device identity,
 * record counts, memory and switch states, work-config values and recent activity, plus a nested
 * block of permission states.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Body of the device / permission report (DeviceInfoUtils.buildPostUploadInfoBody).
 */
@Data
public class PostUploadInfoBody {
    private String appName;
    private String appVersion;
    private String deviceModel;
    private long ts;
    private String serialNumber;
    private String workerId;
    private String projectId;
    private String registrationId;
    private PermissionDTO permission;
    private long installTime;
    private String workerName;
    private int gpsUploadToday;
    private int bleUploadToday;
    private int mergeUploadToday;
    private String factoryName;
    private String systemVersion;
    /**
     * Memory values are strings, so a unit suffix can travel with the number.
     */
    private String totalMemory;
    private String availableMemory;
    private String appUseMemory;
    private int battery;
    private int offline;
    private int gpsWaitPostData;
    private int bleWaitPostData;
    private int mergeWaitPostData;
    private String signalStrong;
    private long startTime;
    /**
     * Switch and auth fields are ints rather than booleans; FactoryInfo's matching getters return
     * 1 for on and 0 for off.
     */
    private int gpsSwitch;
    private int bleSwitch;
    private int noFeelingGpsAuth;
    private int noFeelingBleAuth;
    private int workConfigUse;
    private String workStart;
    private String workEnd;
    private int reportInterval;
    private int bleDurationTime;
    private String workStartReal;
    private String workEndReal;
    private int bleDurationTimeReal;
    private int reportIntervalReal;
    private int continueRunning;
    private int recentLocalBeatHeatCount;
    private long recentLoginTime;

    /**
     * Nested object held in the permission field, with one int state for each permission kind.
     */
    @Data
    public static class PermissionDTO {
        private int notification;
        private int gps;
        private int bluetooth;
        private int selfStarting;
    }
}

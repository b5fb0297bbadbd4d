/*
 * Lombok bean for uploading one AMap fix beside the system fix. Nested objects describe the
 * terminal and each fix, alongside the project, user, device and report time.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Upload of one AMap fix next to the system fix, with the terminal that took them.
 */
@Data
public class UploadDoubleLocationInfoBody {
    private String projectId;
    private String userId;
    private String userName;
    private long reportTs;
    private String deviceCode;
    private TerminalInfo terminalInfo;
    private RawLocationInfo rawLocationInfo;
    private AmapLocationInfo amapLocationInfo;

    /**
     * The nested classes are non-static, so an instance can only be made through an enclosing
     * object, as in body.new TerminalInfo().
     */
    @Data
    public class TerminalInfo {
        private String factoryName;
        private String deviceModel;
        private String serialNumber;
        private String systemVersion;
        private String appCode;
        private String appVersion;
    }

    @Data
    public class RawLocationInfo {
        private double lng;
        private double lat;
        private double alt;
        /**
         * Accuracy is a float, while the coordinates and altitude are doubles.
         */
        private float accuracy;
        private String provider;
        private String sdkData;
        private long ts;
    }

    @Data
    public class AmapLocationInfo {
        private double lng;
        private double lat;
        private double alt;
        private float accuracy;
        private String provider;
        private String sdkData;
        private long ts;
    }
}

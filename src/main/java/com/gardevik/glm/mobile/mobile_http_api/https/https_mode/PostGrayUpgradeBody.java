/*
 * Holder for a gray-upgrade request body with two string fields, deviceType and identification,
 * both null until their setters are called.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class PostGrayUpgradeBody {

    private String deviceType;

    private String identification;

    public String getDeviceType() {
        return deviceType;
    }

    public String getIdentification() {
        return identification;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}

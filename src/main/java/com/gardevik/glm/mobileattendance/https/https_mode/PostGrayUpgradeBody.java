/*
 * Request body holding a device type and an identification, the two string keys shown in its JSON
 * sample, with plain accessors and no checks, so either may stay null.
 */
package com.gardevik.glm.mobileattendance.https.https_mode;

public class PostGrayUpgradeBody {

    /**
     * "identification": "string",
     * "deviceType": "string"
     */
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

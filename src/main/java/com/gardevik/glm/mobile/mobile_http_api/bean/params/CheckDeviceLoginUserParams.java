/*
 * Mutable holder for a device fingerprint and a login time, filled through setters and read
 * through getters; loginTime is a primitive long, so it reads 0 until set.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

public class CheckDeviceLoginUserParams {
    private String deviceFingerprint;
    private long loginTime;

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}

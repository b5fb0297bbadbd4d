/*
 * Holds the three strings named in its field comment, each with a plain getter and setter. Nothing
 * is validated or defaulted here, so unset values remain null when the object is read.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class PostRefreshTokenBody {
    /**
     * action	刷新类型
     * appName	应用缩写
     * deviceCode	设备id
     */
    private String action;
    private String appName;
    private String deviceCode;

    public String getAction() {
        return action;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}

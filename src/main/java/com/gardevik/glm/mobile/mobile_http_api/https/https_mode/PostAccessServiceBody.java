/*
 * Holds five strings (app name, device model, domain, serial number, worker id), each with a plain
 * getter and setter and no validation, so any may be null.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class PostAccessServiceBody {
    /**
     * The fields have package access, so code in this package can read or set them directly
     * without going through the accessors.
     */
    String appName;
    String deviceModel;
    String domain;
    String serialNumber;
    String workerId;

    public String getAppName() {
        return appName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDomain() {
        return domain;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

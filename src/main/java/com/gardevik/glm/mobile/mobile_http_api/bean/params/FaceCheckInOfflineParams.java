/*
 * Holds the values of one offline face check-in as ten plain String fields, each with a getter and
 * setter and no checks or conversion; any field that is never set stays null.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

public class FaceCheckInOfflineParams {

    private String deviceCode;
    private String workerId;
    /**
     * Numeric-looking values such as timestamp, longitude and latitude are kept as strings, so any
     * formatting is left to the code that fills them.
     */
    private String timestamp;
    private String segmentId;
    /**
     * onlineState and inOutType are free strings; this class does not limit them to any set of
     * values.
     */
    private String onlineState;
    private String inOutType;
    private String longitude;
    private String latitude;
    /**
     * sign and face are stored exactly as given; nothing here computes or checks them.
     */
    private String sign;
    private String face;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public String getInOutType() {
        return inOutType;
    }

    public void setInOutType(String inOutType) {
        this.inOutType = inOutType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}

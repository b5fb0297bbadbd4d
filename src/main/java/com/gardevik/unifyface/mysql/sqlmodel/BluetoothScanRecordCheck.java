/*
 * Holds the same Bluetooth scan data as BluetoothScanRecord plus a readable time string and an
 * upload state. It lives in its own LitePal table because it is a separate LitePalSupport
 * subclass. Callers fill it through the setters and persist it with the inherited save methods.
 * The getters and setters only copy values, so nothing checks the fields or keeps them in step
 * with each other.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

public class BluetoothScanRecordCheck extends LitePalSupport {
    private String workerId;
    private long time;
    /**
     * Text copy of time that is set on its own. Calling setTime does not update it, so the two
     * drift apart if only one setter is called.
     */
    private String timeHuman;
    private String sn;//打点模块sn
    private String photoUrl;
    private String errorInfo;
    private int errorCode;
    private int power;//打点模块电量
    private int mobilePower;//手机电量
    private double distance;//测距
    private long glmTime;//打点模块时间

    /**
     * A String rather than a boolean, so the allowed values are whatever the callers write. A new
     * record holds null here until it is set.
     */
    private String uploadState;//是否已经上传服务器

    public double getDistance() {
        return distance;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public long getGlmTime() {
        return glmTime;
    }

    public int getMobilePower() {
        return mobilePower;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPower() {
        return power;
    }

    public String getSn() {
        return sn;
    }

    public long getTime() {
        return time;
    }

    public String getTimeHuman() {
        return timeHuman;
    }

    public String getUploadState() {
        return uploadState;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setGlmTime(long glmTime) {
        this.glmTime = glmTime;
    }

    public void setMobilePower(int mobilePower) {
        this.mobilePower = mobilePower;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeHuman(String timeHuman) {
        this.timeHuman = timeHuman;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

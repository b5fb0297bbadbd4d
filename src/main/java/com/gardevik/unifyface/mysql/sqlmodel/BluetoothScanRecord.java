/*
 * Holds one Bluetooth scan result for the LitePal database. Because the class extends
 * LitePalSupport, an instance filled through the setters is written by the inherited save methods,
 * and each private field maps to a column. Beyond plain getters and setters it has no logic and
 * checks nothing, so an unset number reads back as 0 and an unset string as null.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

public class BluetoothScanRecord extends LitePalSupport {
    private String workerId;
    /**
     * Stored as a raw long with no unit conversion here, so whoever reads it back must use the
     * same unit as whoever wrote it.
     */
    private long time;
    private String sn;//打点模块sn
    private String photoUrl;
    private String errorInfo;
    /**
     * Paired with errorInfo. 0 is also the value of a record where this was never set, so a 0
     * alone does not tell a success from an unset code.
     */
    private int errorCode;
    private int power;//打点模块电量
    private int mobilePower;//手机电量
    private double distance;//测距
    private long glmTime;//打点模块时间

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

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

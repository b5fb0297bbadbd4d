/*
 * Holds one phone location record in a LitePal table. It stores the fix details, optional cloud
 * computing payloads, a photo URL, Wi-Fi data, and a single error code with its text. Unlike
 * DoubleRecord, it has no Bluetooth module serial, power or distance fields. It only stores
 * values: callers set fields through the setters and persist them with the save methods inherited
 * from LitePalSupport, and fields left unset keep 0, false or null.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

public class GPSRecord extends LitePalSupport {
    private String workerId;
    /**
     * Record time, distinct from locationTime, which is the time attached to the fix itself.
     */
    private long time;
    private String shakeInfo;//摇一摇结果
    private long locationTime;
    private String locationSDK;
    /**
     * The is-prefixed boolean fields pair with setters named without the prefix (setMock,
     * setAssist, setRealtimeLocation). The column name follows the field, so renaming a field
     * changes the column.
     */
    private boolean isMock;
    private float bearing; //方向
    /**
     * Coordinates are doubles and keep digits that the float fields would drop. Bearing, speed and
     * accuracy are floats with about seven significant digits, so 3.14159265 reads back near
     * 3.1415927.
     */
    private double latitude;
    private double longitude;
    private float speed;
    private double altitude;
    private float accuracy;
    private boolean isAssist;
    private boolean isRealtimeLocation;
    private String locationType;
    /**
     * Cloud computing data stays as raw strings next to the enable flag. Nothing here reads
     * cloudComputingEnable before storing them.
     */
    private String cloudComputingRawData;
    private String cloudComputingAmapData;
    private String cloudComputingCacheData;
    private boolean cloudComputingEnable;//是否使能云计算精度

    private String photoUrl;
    private String errorInfo;
    private String highInfo;//高精度定位结果说明
    /**
     * A single error code for the whole record. 0 is also the value of a record where this was
     * never set.
     */
    private int errorCode;
    private int mobilePower;//手机电量
    /**
     * Stored without conversion, so its unit and clock are whatever the caller supplies.
     */
    private long glmTime;

    /**
     * Wi-Fi data as one string in a single text column, in whatever format the writer uses.
     */
    private String wifiList;

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public String getCloudComputingAmapData() {
        return cloudComputingAmapData;
    }

    public String getCloudComputingCacheData() {
        return cloudComputingCacheData;
    }

    public String getCloudComputingRawData() {
        return cloudComputingRawData;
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

    public String getHighInfo() {
        return highInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationSDK() {
        return locationSDK;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public String getLocationType() {
        return locationType;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMobilePower() {
        return mobilePower;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getShakeInfo() {
        return shakeInfo;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public String getWifiList() {
        return wifiList;
    }

    public String getWorkerId() {
        return workerId;
    }

    public boolean isAssist() {
        return isAssist;
    }

    public boolean isCloudComputingEnable() {
        return cloudComputingEnable;
    }

    public boolean isMock() {
        return isMock;
    }

    public boolean isRealtimeLocation() {
        return isRealtimeLocation;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAssist(boolean assist) {
        isAssist = assist;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setCloudComputingAmapData(String cloudComputingAmapData) {
        this.cloudComputingAmapData = cloudComputingAmapData;
    }

    public void setCloudComputingCacheData(String cloudComputingCacheData) {
        this.cloudComputingCacheData = cloudComputingCacheData;
    }

    public void setCloudComputingEnable(boolean cloudComputingEnable) {
        this.cloudComputingEnable = cloudComputingEnable;
    }

    public void setCloudComputingRawData(String cloudComputingRawData) {
        this.cloudComputingRawData = cloudComputingRawData;
    }

    /**
     * With update() or updateAll(), LitePal skips fields still at their default. So
     * setErrorCode(0) does not overwrite a saved code there; setToDefault("errorCode") writes 0.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setGlmTime(long glmTime) {
        this.glmTime = glmTime;
    }

    public void setHighInfo(String highInfo) {
        this.highInfo = highInfo;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationSDK(String locationSDK) {
        this.locationSDK = locationSDK;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMobilePower(int mobilePower) {
        this.mobilePower = mobilePower;
    }

    public void setMock(boolean mock) {
        isMock = mock;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRealtimeLocation(boolean realtimeLocation) {
        isRealtimeLocation = realtimeLocation;
    }

    public void setShakeInfo(String shakeInfo) {
        this.shakeInfo = shakeInfo;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

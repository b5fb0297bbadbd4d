/*
 * Holds the same combined location and Bluetooth module data as DoubleRecord in a separate LitePal
 * table, and adds a readable time string and an upload state. An instance is filled field by field
 * through the setters and persisted with the save methods inherited from LitePalSupport. No method
 * reads one field to set another, so pairs such as time and timeHuman, or the error texts and
 * code, are only as consistent as the caller makes them. Unset fields hold the Java defaults of 0,
 * false or null.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

public class DoubleRecordCheck extends LitePalSupport {
    private String workerId;
    private long time;
    /**
     * Readable form of time, kept as its own column. setTime does not refresh it.
     */
    private String timeHuman;

    private String shakeInfo;//摇一摇结果
    /**
     * Timestamp of the location fix, independent of the record time above.
     */
    private long locationTime;
    private String locationSDK;
    /**
     * The field keeps the is prefix but its setter is setMock. LitePal names the column after the
     * field, so renaming the field changes the column.
     */
    private boolean isMock;
    private float bearing; //方向
    /**
     * Coordinates are doubles. The float fields nearby (bearing, speed, accuracy) hold about seven
     * significant digits, so a speed of 12.3456789 reads back near 12.345679.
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
     * Three cloud computing payloads kept as opaque strings next to the enable flag. This class
     * neither parses them nor ties them to cloudComputingEnable.
     */
    private String cloudComputingRawData;
    private String cloudComputingAmapData;
    private String cloudComputingCacheData;
    private boolean cloudComputingEnable;//是否使能云计算精度

    private String sn;//打点模块sn
    private String photoUrl;
    /**
     * Separate error texts for the GPS and BLE sides. Either can be null while the other is set.
     */
    private String errorInfoGPS;
    private String errorInfoBLE;

    private int power;//打点模块电量
    private int mobilePower;//手机电量
    private double distance;//测距
    private long glmTime;//打点模块时间
    /**
     * Free text, with no fixed set of values in this class.
     */
    private String scanType;

    /**
     * Nearby devices as one JSON string and Wi-Fi data as one string, each saved in a single text
     * column. Callers serialize and parse them.
     */
    private String nearbyWorkersJson;
    private String wifiList;
    /**
     * Plain flag, false on a new record, and not derived from nearbyWorkersJson.
     */
    private boolean isNeedNearbyDeviceCheck;

    /**
     * Result code and message are kept apart from the error texts. The code reads 0 on a record
     * where it was never set.
     */
    private int code;
    private String message;
    private String highInfo;

    /**
     * Upload state as a String, null until set. The values written here are defined by callers,
     * not by this class.
     */
    private String uploadState;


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

    public int getCode() {
        return code;
    }

    public double getDistance() {
        return distance;
    }

    public String getErrorInfoBLE() {
        return errorInfoBLE;
    }

    public String getErrorInfoGPS() {
        return errorInfoGPS;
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

    public String getMessage() {
        return message;
    }

    public int getMobilePower() {
        return mobilePower;
    }

    public String getNearbyWorkersJson() {
        return nearbyWorkersJson;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPower() {
        return power;
    }

    public String getScanType() {
        return scanType;
    }

    public String getShakeInfo() {
        return shakeInfo;
    }

    public String getSn() {
        return sn;
    }

    public float getSpeed() {
        return speed;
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

    public boolean isNeedNearbyDeviceCheck() {
        return isNeedNearbyDeviceCheck;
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
     * With update() or updateAll(), LitePal skips fields still at their Java default. So
     * setCode(0) does not overwrite a saved code there; setToDefault("code") writes 0.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setErrorInfoBLE(String errorInfoBLE) {
        this.errorInfoBLE = errorInfoBLE;
    }

    public void setErrorInfoGPS(String errorInfoGPS) {
        this.errorInfoGPS = errorInfoGPS;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobilePower(int mobilePower) {
        this.mobilePower = mobilePower;
    }

    public void setMock(boolean mock) {
        isMock = mock;
    }

    public void setNearbyWorkersJson(String nearbyWorkersJson) {
        this.nearbyWorkersJson = nearbyWorkersJson;
    }

    public void setNeedNearbyDeviceCheck(boolean needNearbyDeviceCheck) {
        isNeedNearbyDeviceCheck = needNearbyDeviceCheck;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRealtimeLocation(boolean realtimeLocation) {
        isRealtimeLocation = realtimeLocation;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setShakeInfo(String shakeInfo) {
        this.shakeInfo = shakeInfo;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeHuman(String timeHuman) {
        this.timeHuman = timeHuman;
    }

    public void setUploadState(String uploadState) {
        // On update() or updateAll(), LitePal skips fields still at their default. So passing null
        // here does not clear a saved value; setToDefault("uploadState") does.
        this.uploadState = uploadState;
    }

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

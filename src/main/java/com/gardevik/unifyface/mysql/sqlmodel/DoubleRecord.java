/*
 * Holds one combined record in a LitePal table. It merges a phone location fix (coordinates,
 * speed, accuracy and provider details) with the Bluetooth module reading of sn, power and
 * distance. The GPS and BLE error texts are kept apart, and code and message are stored separately
 * from both. The class only stores values: callers fill it through the setters and persist it with
 * the save methods inherited from LitePalSupport. Unset fields keep the Java defaults of 0, false
 * or null.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

public class DoubleRecord extends LitePalSupport {
    private String workerId;
    /**
     * Time of the record itself, separate from locationTime below, which belongs to the location
     * fix. Nothing here makes the two match.
     */
    private long time;
    private String shakeInfo;//摇一摇结果
    private long locationTime;
    private String locationSDK;
    /**
     * Boolean fields keep the is prefix in the field name while the setters drop it (setMock,
     * setAssist, setRealtimeLocation, setNeedNearbyDeviceCheck). LitePal takes the column name
     * from the field, so renaming the field also renames the column.
     */
    private boolean isMock;
    /**
     * Kept as float, which holds about seven significant digits: a bearing of 123.456789 comes
     * back as roughly 123.45679.
     */
    private float bearing; //方向
    /**
     * Coordinates use double, so a value like 31.2345678 keeps all its digits, unlike the float
     * fields around them.
     */
    private double latitude;
    private double longitude;
    private float speed;
    private double altitude;
    private float accuracy;
    private boolean isAssist;//是否辅助定位
    private boolean isRealtimeLocation;
    private String locationType;
    /**
     * The three cloud computing fields hold text only. Any structure inside them is produced and
     * parsed outside this class.
     */
    private String cloudComputingRawData;
    private String cloudComputingAmapData;
    private String cloudComputingCacheData;
    private boolean cloudComputingEnable;//是否使能云计算精度

    private String sn;//打点模块sn
    private String photoUrl;
    /**
     * GPS and BLE errors are stored apart, so a record can carry one, both or neither. A null
     * means that side left no text.
     */
    private String errorInfoGPS;
    private String errorInfoBLE;
    private int power;//打点模块电量
    private int mobilePower;//手机电量

    private double distance;//测距
    private long glmTime;//打点模块时间
    private String scanType; //扫描类型

    //附近其他设备
    private String nearbyWorkersJson;
    //wifi信息列表
    private String wifiList;
    //是否需要查看附近设备
    private boolean isNeedNearbyDeviceCheck;

    /**
     * Stored apart from the two error texts. It reads 0 on a record where it was never set.
     */
    private int code;
    private String message;
    private String highInfo;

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
     * When a saved row is changed with update() or updateAll(), LitePal skips fields that still
     * hold their Java default. So setCode(0) there leaves the old code in place;
     * setToDefault("code") is the way to write 0.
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

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

/*
 * Holds one upload payload as plain mutable objects: an envelope with client, success, error and
 * event, plus a list of DataBean records. Each DataBean nests a ScanDataBean with the location or
 * beacon reading and a CloudComputingDataBean with three lists of loosely typed maps. There is no
 * logic beyond getters and setters: a caller fills the objects field by field and hands the
 * envelope on. Nothing is validated or copied, so lists passed to a setter stay shared with the
 * caller, and fields never set keep Java defaults of 0, 0.0, false or null.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel;

import com.gardevik.unifyface.mysql.sqlmodel.NearbyWorker;

import java.util.List;
import java.util.Map;

/**
 * <p>上传到Mqtt的考勤数据类</p>
 */
public class UploadAttendanceModel {

    /**
     * This is the payload built by MQTTUploadAttendanceModel and turned into a string with
     * JsonUtils.toJson. That builder always sets success to 1 and leaves error null.
     */
    private String client;//终端标识
    /**
     * This is an int, while each DataBean records its own outcome as a boolean, so the envelope
     * flag and the per-record flags are set separately and can disagree.
     */
    private int success;//是否有效
    private String error;//错误信息
    private String event;//事件类型
    /**
     * This stays null until setData is called. getData hands back the same list, so adding to it
     * changes this payload.
     */
    private List<DataBean> data;//考勤数据列表

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Returns the stored list itself, with no copy and no null check.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One attendance record inside the envelope's data list. Its scan type decides which nested
     * ScanDataBean fields carry meaning.
     */
    public static class DataBean {

        /**
         * One of SCANTYPE_GPS, SCANTYPE_BLE or SCANTYPE_DOUBLE.
         */
        private int scanType;//打卡类型 1 : GPS 2:蓝牙 3:组合打卡
        /**
         * This is independent of code and message: setting one does not touch the others, so
         * whoever fills the record must keep the three consistent.
         */
        private boolean success;//是否打卡成功
        /**
         * For GPS and BLE entries, 0 means success. For combined entries, 3 and 4 mark a failure.
         */
        private int code;//error code
        private String message;//错误信息
        private String workerId;
        /**
         * This is a primitive int, so a record whose power was never set reads as 0.
         */
        private int mobilePower;//手机电量
        /**
         * The record time, written as a decimal string.
         */
        private String ts;//打卡时间戳
        /**
         * Like ts, this is kept as a String, so numeric timestamps must be turned into text before
         * setting and parsed back when read.
         */
        private String glmTs;//应用时间戳
        private String scanPhoto;//打卡图片
        /**
         * Null for failed GPS and BLE entries. Combined entries always carry it.
         */
        private String wifiList;//WIFI列表
        private String shakeInfo;//摇一摇信息
        private String highInfo;//气压信息
        /**
         * NearbyWorker comes from the sql model package, so the same type is shared between that
         * layer and this payload. The list reference is stored as given.
         */
        private List<NearbyWorker> nearbyClient;//附近工人
        private ScanDataBean scanData;//打卡数据
        /**
         * This is null unless set. It holds lists of maps rather than typed fields, so its content
         * is not checked at compile time.
         */
        private CloudComputingDataBean cloudComputingData;//云端计算数据

        public int getScanType() {
            return scanType;
        }

        public void setScanType(int scanType) {
            this.scanType = scanType;
        }

        /**
         * Uses the is prefix, so bean-style tools read the property as success, the same name as
         * the envelope's int field.
         */
        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getWorkerId() {
            return workerId;
        }

        public void setWorkerId(String workerId) {
            this.workerId = workerId;
        }

        public int getMobilePower() {
            return mobilePower;
        }

        public void setMobilePower(int mobilePower) {
            this.mobilePower = mobilePower;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public String getScanPhoto() {
            return scanPhoto;
        }

        public void setScanPhoto(String scanPhoto) {
            this.scanPhoto = scanPhoto;
        }

        public String getGlmTs() {
            return glmTs;
        }

        public void setGlmTs(String glmTs) {
            this.glmTs = glmTs;
        }

        public String getWifiList() {
            return wifiList;
        }

        public void setWifiList(String wifiList) {
            this.wifiList = wifiList;
        }

        public String getShakeInfo() {
            return shakeInfo;
        }

        public void setShakeInfo(String shakeInfo) {
            this.shakeInfo = shakeInfo;
        }

        public String getHighInfo() {
            return highInfo;
        }

        public void setHighInfo(String highInfo) {
            this.highInfo = highInfo;
        }

        public List<NearbyWorker> getNearbyClient() {
            return nearbyClient;
        }

        public void setNearbyClient(List<NearbyWorker> nearbyClient) {
            this.nearbyClient = nearbyClient;
        }

        /**
         * DataBean.ScanDataBean is the same nested class as the ScanDataBean named in the field
         * declaration.
         */
        public DataBean.ScanDataBean getScanData() {
            return scanData;
        }

        public void setScanData(DataBean.ScanDataBean scanData) {
            this.scanData = scanData;
        }

        public CloudComputingDataBean getCloudComputingData() {
            return cloudComputingData;
        }

        public void setCloudComputingData(CloudComputingDataBean cloudComputingData) {
            this.cloudComputingData = cloudComputingData;
        }

        /**
         * Which fields are filled depends on the scan type. GPS sets only latitude and longitude,
         * BLE only distance, locTag and elec, and combined entries all five. Unset numbers stay 0
         * and unset strings stay null.
         */
        public static class ScanDataBean {
            /**
             * This is a plain int, so 0 is both the default and what any unset record reports.
             */
            private int realTimeLocation;//1为实时定位
            /**
             * This stays 0 when no fix time is set, which cannot be told apart from a real zero.
             */
            private long locationTime;
            private float accuracy;//定位精度
            private double altitude;//海拔
            private float bearing;//方向
            private float speed;//速度
            /**
             * The only boxed number in this class, so it can be null when no location source is
             * recorded, whereas the primitive fields fall back to 0.
             */
            private Integer locationType;//1 GPS, 2 网络

            /**
             * Coordinates are kept as text, so whatever digits the string holds pass through
             * unchanged, with no float rounding.
             */
            private String latitude;//纬度
            private String longitude;//经度
            /**
             * A double, unlike the string coordinates, so an unset distance reads as 0.0 rather
             * than null.
             */
            private double distance;//距离
            private String locTag;//蓝牙设备的编号
            /**
             * An int, so a missing battery level is indistinguishable from a reported 0.
             */
            private int elec;//蓝牙设备的电量
            private String locationSDK;
            /**
             * Both assist and mock default to false when they are never set, so an unset record
             * looks like a non-assisted, non-mock reading.
             */
            private boolean assist;
            private boolean mock;

            public int getRealTimeLocation() {
                return realTimeLocation;
            }

            public void setRealTimeLocation(int realTimeLocation) {
                this.realTimeLocation = realTimeLocation;
            }

            public long getLocationTime() {
                return locationTime;
            }

            public void setLocationTime(long locationTime) {
                this.locationTime = locationTime;
            }

            public float getAccuracy() {
                return accuracy;
            }

            public void setAccuracy(float accuracy) {
                this.accuracy = accuracy;
            }

            public double getAltitude() {
                return altitude;
            }

            public void setAltitude(double altitude) {
                this.altitude = altitude;
            }

            public float getBearing() {
                return bearing;
            }

            public void setBearing(float bearing) {
                this.bearing = bearing;
            }

            public float getSpeed() {
                return speed;
            }

            public void setSpeed(float speed) {
                this.speed = speed;
            }

            public Integer getLocationType() {
                return locationType;
            }

            public void setLocationType(Integer locationType) {
                this.locationType = locationType;
            }

            public String getLocationSDK() {
                return locationSDK;
            }

            public void setLocationSDK(String locationSDK) {
                this.locationSDK = locationSDK;
            }

            public boolean isAssist() {
                return assist;
            }

            public void setAssist(boolean assist) {
                this.assist = assist;
            }

            public boolean isMock() {
                return mock;
            }

            public void setMock(boolean mock) {
                this.mock = mock;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public double getDistance() {
                return distance;
            }

            public void setDistance(double distance) {
                this.distance = distance;
            }

            public String getLocTag() {
                return locTag;
            }

            public void setLocTag(String locTag) {
                this.locTag = locTag;
            }

            public int getElec() {
                return elec;
            }

            public void setElec(int elec) {
                this.elec = elec;
            }
        }

        /**
         * Groups three lists of maps with String keys and Object values. Any keys are accepted,
         * and each list stays null until its setter runs.
         */
        public static class CloudComputingDataBean {
            private List<Map<String, Object>> amap;
            private List<Map<String, Object>> raw;
            private List<Map<String, Object>> cache;

            public List<Map<String, Object>> getAmap() {
                return amap;
            }

            /**
             * Keeps the caller's list reference, so later changes to that list show up in this
             * object.
             */
            public void setAmap(List<Map<String, Object>> amap) {
                this.amap = amap;
            }

            public List<Map<String, Object>> getRaw() {
                return raw;
            }

            public void setRaw(List<Map<String, Object>> raw) {
                this.raw = raw;
            }

            /**
             * Returns the stored list itself, so changes made through it alter this object.
             */
            public List<Map<String, Object>> getCache() {
                return cache;
            }

            public void setCache(List<Map<String, Object>> cache) {
                this.cache = cache;
            }
        }
    }
}

/*
 * Persists Bluetooth scan results, location fixes and combined Bluetooth-plus-location results
 * through LitePal, and for each saved row also writes a parallel check row marked as not uploaded.
 * Combined results are built in two calls: prepareDoubleRecord puts the Bluetooth half into the
 * static pendingDoubleRecord, and completeDoubleRecord adds the location half, derives the result
 * code, saves and clears it. Every public method is static synchronized, so they all share the
 * class lock and the pending fields cannot be interleaved by concurrent callers. After each check
 * row is written, that check table is trimmed to about its 1000 newest rows by time.
 */
package location;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecord;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecord;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

import util.DeviceUtil;
import ble.BleDevice;

/**
 * Has no instance state; every member is static and every method locks on the class object.
 */
public class LocationRecordStore {
    /**
     * Combined record waiting for its location half. It is null when nothing is waiting: before
     * any prepare, after completeDoubleRecord saves it, and after the immediate save for Bluetooth
     * error code 3.
     */
    static DoubleRecord pendingDoubleRecord;

    /**
     * Set by each prepareDoubleRecord call and read by completeDoubleRecord for the check row. It
     * is not reset after a save, so it keeps the last prepared value.
     */
    static boolean needNearbyCheck;

    /**
     * Nearby-worker JSON from the last prepareDoubleRecord call. It is copied into a check row
     * only while needNearbyCheck is true.
     */
    static String nearbyWorkersJson;

    /**
     * Returns the row LitePal treats as last (highest id), or null when the table is empty. It
     * holds the same class lock as the writers, so it never sees a half-finished save sequence
     * from this class.
     */
    public synchronized static BluetoothScanRecord findLastBluetoothRecord() {
        return LitePal.findLast(BluetoothScanRecord.class);
    }

    /**
     * Row count of the main Bluetooth table. Check rows live in their own table and are not
     * counted here.
     */
    public synchronized static int countBluetoothRecords() {
        return LitePal.count(BluetoothScanRecord.class);
    }

    public synchronized static DoubleRecord findLastDoubleRecord() {
        return LitePal.findLast(DoubleRecord.class);
    }

    public synchronized static int countDoubleRecords() {
        return LitePal.count(DoubleRecord.class);
    }

    public synchronized static GPSRecord findLastGpsRecord() {
        return LitePal.findLast(GPSRecord.class);
    }

    public synchronized static int countGpsRecords() {
        return LitePal.count(GPSRecord.class);
    }


    /**
     * Saves one Bluetooth scan outcome as a main row and a matching check row, trims the check
     * table, then returns the main row. Power, face photo URL and the glm_time value are read from
     * SpUtils at call time, not passed in.
     */
    public synchronized static BluetoothScanRecord saveBluetoothRecord(int ble_errorCode,
                                                                      BleDevice device, String faceCheckWorkerId, String ble_errorInfo) {
        BluetoothScanRecord bluetoothScanRecord = new BluetoothScanRecord();
        bluetoothScanRecord.setWorkerId(faceCheckWorkerId);
        bluetoothScanRecord.setMobilePower(SpUtils.getInt("REMAIN_POWER"));

        // Taken once, so the main row, the check row and its formatted time text all carry the
        // same instant.
        long time = System.currentTimeMillis();
        bluetoothScanRecord.setTime(time);
        bluetoothScanRecord.setGlmTime(SpUtils.getLongRaw("glm_time")); //glm时间

        bluetoothScanRecord.setPhotoUrl(SpUtils.getString("LOGIN_FACE_URL"));//人脸照片Url
        bluetoothScanRecord.setErrorCode(ble_errorCode); //错误类型，0为成功
        // On failure only the error text is stored and device is never dereferenced. Distance,
        // power and sn keep their defaults.
        if (ble_errorCode != 0) {
            bluetoothScanRecord.setErrorInfo(ble_errorInfo);
        } else {
            // Rounds to two decimals through text, e.g. 3.14159 becomes "3.14" and then 3.14.
            // Locale.US keeps the decimal point a dot, which Double.parseDouble needs; a
            // comma-decimal locale would make the parse fail.
            bluetoothScanRecord.setDistance(Double.parseDouble(String.format(Locale.US, "%.2f", device.getDistance())));
            bluetoothScanRecord.setPower(device.getPower());
            bluetoothScanRecord.setSn(device.getSn());
        }
        // The main row is saved first. The check row is then filled from this row's getters, so
        // both rows hold identical values.
        bluetoothScanRecord.save();

        //保存待上传的检查记录
        BluetoothScanRecordCheck bluetoothScanRecordCheck = new BluetoothScanRecordCheck();
        bluetoothScanRecordCheck.setWorkerId(bluetoothScanRecord.getWorkerId());
        bluetoothScanRecordCheck.setMobilePower(bluetoothScanRecord.getMobilePower());
        bluetoothScanRecordCheck.setTime(bluetoothScanRecord.getTime());
        bluetoothScanRecordCheck.setGlmTime(bluetoothScanRecord.getGlmTime());//Glm时间
        bluetoothScanRecordCheck.setTimeHuman(DeviceUtil.formatTime(bluetoothScanRecord.getTime()));
        bluetoothScanRecordCheck.setPhotoUrl(bluetoothScanRecord.getPhotoUrl());
        bluetoothScanRecordCheck.setErrorCode(bluetoothScanRecord.getErrorCode());
        if (bluetoothScanRecord.getErrorCode() == 0) {
            bluetoothScanRecordCheck.setDistance(bluetoothScanRecord.getDistance());
            bluetoothScanRecordCheck.setPower(bluetoothScanRecord.getPower());
            bluetoothScanRecordCheck.setSn(bluetoothScanRecord.getSn());
        } else {
            bluetoothScanRecordCheck.setErrorInfo(bluetoothScanRecord.getErrorInfo());
        }
        // New check rows always start in the not-uploaded state.
        bluetoothScanRecordCheck.setUploadState("未上传");
        bluetoothScanRecordCheck.save();

        // Loads the whole check table, newest id first, on every save. Index 999 is the 1000th
        // newest row, so trimming only starts once there are at least 1000 rows.
        List<BluetoothScanRecordCheck> bluetoothScanRecordCheckTemp = LitePal.order("id desc").find(BluetoothScanRecordCheck.class);
        //达到1000条时删除比第1000条更早的记录（只保留最近的记录）
        if (bluetoothScanRecordCheckTemp != null && bluetoothScanRecordCheckTemp.size() > 999) {
            // Deletes rows strictly older than the 1000th newest. Example: with 1001 rows where
            // the oldest has time 100 and the 1000th has time 200, one row is removed. Rows that
            // share the cutoff time are kept, so the table can stay above 1000.
            List<BluetoothScanRecordCheck> bluetoothScanRecordCheckTempTemp = LitePal.where("time < ?", String.valueOf(bluetoothScanRecordCheckTemp.get(999).getTime())).find(BluetoothScanRecordCheck.class);
            for (BluetoothScanRecordCheck bluetoothScanRecordCheckRemove : bluetoothScanRecordCheckTempTemp) {
                bluetoothScanRecordCheckRemove.delete();
            }
        }

        // Returns the main row, not the check copy.
        return bluetoothScanRecord;
    }

    /*
     * 先暂存蓝牙结果，由completeDoubleRecord补全定位信息后保存；错误码为3时直接保存
     * */
    public synchronized static void prepareDoubleRecord(int ble_errorCode,
                                                        BleDevice device, String faceCheckWorkerId, String ble_errorInfo,
                                                        boolean needNearbyCheck, String nearbyWorkersJson) {
        // Any record still waiting from an earlier call is dropped. A second prepare before
        // completeDoubleRecord therefore loses the first scan result.
        if (pendingDoubleRecord != null) {
            pendingDoubleRecord = null;
        }

        // The parameters shadow the static fields, so the class name is needed to store into the
        // fields that completeDoubleRecord later reads.
        LocationRecordStore.needNearbyCheck = needNearbyCheck;
        LocationRecordStore.nearbyWorkersJson = nearbyWorkersJson;

        pendingDoubleRecord = new DoubleRecord();
        pendingDoubleRecord.setWorkerId(faceCheckWorkerId);
        pendingDoubleRecord.setMobilePower(SpUtils.getInt("REMAIN_POWER"));
        pendingDoubleRecord.setPhotoUrl(SpUtils.getString("LOGIN_FACE_URL"));
        pendingDoubleRecord.setNeedNearbyDeviceCheck(needNearbyCheck);
        // The JSON is kept only when the nearby check is requested; otherwise that field stays
        // unset.
        if (needNearbyCheck) {
            pendingDoubleRecord.setNearbyWorkersJson(nearbyWorkersJson);
        }

        // For a failed scan only the error text is recorded, and device is not read. For every
        // code except 3, the record then waits for completeDoubleRecord.
        if (ble_errorCode != 0) {
            pendingDoubleRecord.setErrorInfoBLE(ble_errorInfo);
            // Error code 3 does not wait for a location. It is saved at once with code 3 and its
            // own timestamp, and it gets a check row and a trim just like a completed record.
            if (ble_errorCode == 3) {
                long time = System.currentTimeMillis();
                pendingDoubleRecord.setTime(time);
                pendingDoubleRecord.setGlmTime(SpUtils.getLongRaw("glm_time"));//Glm时间
                pendingDoubleRecord.setCode(ble_errorCode);
                pendingDoubleRecord.save();
                //保存待上传的检查记录
                DoubleRecordCheck bluetoothScanRecordCheck = new DoubleRecordCheck();
                bluetoothScanRecordCheck.setTime(pendingDoubleRecord.getTime());
                bluetoothScanRecordCheck.setGlmTime(pendingDoubleRecord.getGlmTime()); //Glm时间
                bluetoothScanRecordCheck.setTimeHuman(DeviceUtil.formatTime(pendingDoubleRecord.getTime()));
                bluetoothScanRecordCheck.setPhotoUrl(pendingDoubleRecord.getPhotoUrl());
                bluetoothScanRecordCheck.setWorkerId(pendingDoubleRecord.getWorkerId());
                bluetoothScanRecordCheck.setMobilePower(pendingDoubleRecord.getMobilePower());
                bluetoothScanRecordCheck.setCode(pendingDoubleRecord.getCode());
                // No location half was ever added, so the GPS error, coordinates, location type
                // and Bluetooth distance fields copied here are still at their defaults.
                bluetoothScanRecordCheck.setErrorInfoGPS(pendingDoubleRecord.getErrorInfoGPS());
                bluetoothScanRecordCheck.setLocationType(pendingDoubleRecord.getLocationType());
                bluetoothScanRecordCheck.setLongitude(pendingDoubleRecord.getLongitude());
                bluetoothScanRecordCheck.setLatitude(pendingDoubleRecord.getLatitude());
                bluetoothScanRecordCheck.setRealtimeLocation(pendingDoubleRecord.isRealtimeLocation());
                bluetoothScanRecordCheck.setErrorInfoBLE(pendingDoubleRecord.getErrorInfoBLE());
                bluetoothScanRecordCheck.setDistance(pendingDoubleRecord.getDistance());
                bluetoothScanRecordCheck.setPower(pendingDoubleRecord.getPower());
                bluetoothScanRecordCheck.setSn(pendingDoubleRecord.getSn());
                bluetoothScanRecordCheck.setUploadState("未上传");
                bluetoothScanRecordCheck.setNeedNearbyDeviceCheck(needNearbyCheck);
                if (needNearbyCheck) {
                    bluetoothScanRecordCheck.setNearbyWorkersJson(nearbyWorkersJson);
                }
                bluetoothScanRecordCheck.save();

                //置空
                pendingDoubleRecord = null;

                //达到1000条时删除比第1000条更早的记录（只保留最近的记录）
                List<DoubleRecordCheck> bluetoothScanRecordCheckTemp = LitePal.order("id desc").find(DoubleRecordCheck.class);
                // Same 1000-row trim as for the Bluetooth check table, applied here to the
                // combined check table after the code-3 save.
                if (bluetoothScanRecordCheckTemp != null && bluetoothScanRecordCheckTemp.size() > 999) {
                    List<DoubleRecordCheck> bluetoothScanRecordCheckTempTemp = LitePal.where("time < ?", String.valueOf(bluetoothScanRecordCheckTemp.get(999).getTime())).find(DoubleRecordCheck.class);
                    for (DoubleRecordCheck bluetoothScanRecordCheckRemove : bluetoothScanRecordCheckTempTemp) {
                        bluetoothScanRecordCheckRemove.delete();
                    }
                }
            }
        } else {
            // An empty, non-null error text marks Bluetooth as successful. completeDoubleRecord
            // tests it with TextUtils.isEmpty when it derives the code.
            pendingDoubleRecord.setErrorInfoBLE("");
            pendingDoubleRecord.setDistance(Double.parseDouble(String.format(Locale.US, "%.2f", device.getDistance())));
            pendingDoubleRecord.setPower(device.getPower());
            pendingDoubleRecord.setSn(device.getSn());
        }
    }

    /**
     * Second half of the two-step combined save: it fills in location and sensor data, derives the
     * result code, saves the record with a check row, clears the pending record and trims. It must
     * follow prepareDoubleRecord, otherwise nothing is stored.
     */
    public synchronized static void completeDoubleRecord(int errorCode,
                                                         Location location, String workerId, String errorMsg, boolean realtime,
                                                         String sdkName, boolean forceAssistEnable, boolean mockEnabled,
                                                         boolean cloudComputingEnable, List<Location> rawData, Location[] cacheListData, Location amapTencentData, String wifiList, String accelerometerInfo, String altitudeInfo) {
        // Returns silently if no record is waiting, for example when no prepare came first, after
        // an error-code-3 save, or if this method is called twice for one prepare.
        if (pendingDoubleRecord == null) return;

        // The timestamp reflects when the location half arrived, not when the scan was prepared.
        pendingDoubleRecord.setTime(System.currentTimeMillis());
        pendingDoubleRecord.setGlmTime(SpUtils.getLongRaw("glm_time"));//Glm时间
        pendingDoubleRecord.setLocationSDK(sdkName);
        pendingDoubleRecord.setAssist(forceAssistEnable);
        pendingDoubleRecord.setMock(mockEnabled);
        pendingDoubleRecord.setWifiList(wifiList);
        pendingDoubleRecord.setShakeInfo(accelerometerInfo);
        pendingDoubleRecord.setHighInfo(altitudeInfo);
        // With errorCode 0 but a null location, no location fields are set and no GPS error text
        // is stored, so the record counts as a GPS success with default coordinates.
        if (errorCode == 0) {
            if (location != null) {
                pendingDoubleRecord.setSpeed(location.getSpeed());
                pendingDoubleRecord.setAccuracy(location.getAccuracy());
                pendingDoubleRecord.setAltitude(location.getAltitude());
                pendingDoubleRecord.setBearing(location.getBearing());
                pendingDoubleRecord.setLocationTime(location.getTime());
                pendingDoubleRecord.setLongitude(location.getLongitude());
                pendingDoubleRecord.setLatitude(location.getLatitude());
                // Maps the provider to a type label: the GPS provider, the network provider, and a
                // third label for any other provider.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    pendingDoubleRecord.setLocationType("GPS");
                } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    pendingDoubleRecord.setLocationType("网络");
                } else {
                    pendingDoubleRecord.setLocationType("其他");
                }
            }
        } else {
            // With a nonzero errorCode, only the message is stored. An empty or null errorMsg
            // still counts as a GPS success in the code derivation below.
            pendingDoubleRecord.setErrorInfoGPS(errorMsg);
        }
        pendingDoubleRecord.setRealtimeLocation(realtime);//是否启用实时定位模式

        pendingDoubleRecord.setCloudComputingEnable(cloudComputingEnable);
        pendingDoubleRecord.setCloudComputingAmapData(LocationDataFormatter.formatLocation(amapTencentData));
        pendingDoubleRecord.setCloudComputingRawData(LocationDataFormatter.formatLocationList(rawData));
        pendingDoubleRecord.setCloudComputingCacheData(LocationDataFormatter.formatLocationArray(cacheListData));

        // The code comes from the two error texts, not from the incoming error codes. Example: a
        // Bluetooth error text of "timeout" with errorCode 0 leaves the GPS text null, so the code
        // is 2. If both texts are empty the code is 0, and if both are set it is 4.
        if (!TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoBLE()) && !TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoGPS())) {
            pendingDoubleRecord.setCode(4);//BLE失败、GPS失败
        } else if (TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoBLE()) && TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoGPS())) {
            pendingDoubleRecord.setCode(0);//成功
        } else if (TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoBLE())) {
            pendingDoubleRecord.setCode(1);//仅GPS失败
        } else if (TextUtils.isEmpty(pendingDoubleRecord.getErrorInfoGPS())) {
            pendingDoubleRecord.setCode(2);//仅BLE失败
        }
        // Saved only after the code is set, so the main row and the check row carry the same code.
        pendingDoubleRecord.save();

        //保存待上传的检查记录
        DoubleRecordCheck bluetoothScanRecordCheck = new DoubleRecordCheck();
        bluetoothScanRecordCheck.setLocationSDK(pendingDoubleRecord.getLocationSDK());
        bluetoothScanRecordCheck.setAssist(pendingDoubleRecord.isAssist());
        bluetoothScanRecordCheck.setMock(pendingDoubleRecord.isMock());
        bluetoothScanRecordCheck.setAccuracy(pendingDoubleRecord.getAccuracy());
        bluetoothScanRecordCheck.setAltitude(pendingDoubleRecord.getAltitude());
        bluetoothScanRecordCheck.setBearing(pendingDoubleRecord.getBearing());
        bluetoothScanRecordCheck.setLocationTime(pendingDoubleRecord.getLocationTime());
        bluetoothScanRecordCheck.setSpeed(pendingDoubleRecord.getSpeed());

        bluetoothScanRecordCheck.setTime(pendingDoubleRecord.getTime());
        bluetoothScanRecordCheck.setGlmTime(pendingDoubleRecord.getGlmTime()); //Glm时间
        bluetoothScanRecordCheck.setTimeHuman(DeviceUtil.formatTime(pendingDoubleRecord.getTime()));
        bluetoothScanRecordCheck.setPhotoUrl(pendingDoubleRecord.getPhotoUrl());
        bluetoothScanRecordCheck.setWorkerId(pendingDoubleRecord.getWorkerId());
        bluetoothScanRecordCheck.setMobilePower(pendingDoubleRecord.getMobilePower());
        bluetoothScanRecordCheck.setCode(pendingDoubleRecord.getCode());
        bluetoothScanRecordCheck.setErrorInfoGPS(pendingDoubleRecord.getErrorInfoGPS());
        bluetoothScanRecordCheck.setLocationType(pendingDoubleRecord.getLocationType());
        bluetoothScanRecordCheck.setLongitude(pendingDoubleRecord.getLongitude());
        bluetoothScanRecordCheck.setLatitude(pendingDoubleRecord.getLatitude());
        bluetoothScanRecordCheck.setRealtimeLocation(pendingDoubleRecord.isRealtimeLocation());
        bluetoothScanRecordCheck.setErrorInfoBLE(pendingDoubleRecord.getErrorInfoBLE());
        bluetoothScanRecordCheck.setDistance(pendingDoubleRecord.getDistance());
        bluetoothScanRecordCheck.setPower(pendingDoubleRecord.getPower());
        bluetoothScanRecordCheck.setSn(pendingDoubleRecord.getSn());
        bluetoothScanRecordCheck.setUploadState("未上传");

        bluetoothScanRecordCheck.setCloudComputingEnable(pendingDoubleRecord.isCloudComputingEnable());
        bluetoothScanRecordCheck.setCloudComputingAmapData(pendingDoubleRecord.getCloudComputingAmapData());
        bluetoothScanRecordCheck.setCloudComputingRawData(pendingDoubleRecord.getCloudComputingRawData());
        bluetoothScanRecordCheck.setCloudComputingCacheData(pendingDoubleRecord.getCloudComputingCacheData());

        // These values come from the static fields set in prepareDoubleRecord, not from this
        // method's arguments.
        bluetoothScanRecordCheck.setNeedNearbyDeviceCheck(needNearbyCheck);
        if (needNearbyCheck) {
            bluetoothScanRecordCheck.setNearbyWorkersJson(nearbyWorkersJson);
        }

        bluetoothScanRecordCheck.setWifiList(pendingDoubleRecord.getWifiList());

        bluetoothScanRecordCheck.setShakeInfo(pendingDoubleRecord.getShakeInfo());
        bluetoothScanRecordCheck.setHighInfo(pendingDoubleRecord.getHighInfo());

        bluetoothScanRecordCheck.save();
        //置空
        pendingDoubleRecord = null;

        // Trims the combined check table to about its 1000 newest rows by time, with ties at the
        // cutoff kept.
        List<DoubleRecordCheck> bluetoothScanRecordCheckTemp = LitePal.order("id desc").find(DoubleRecordCheck.class);
        //达到1000条时删除比第1000条更早的记录（只保留最近的记录）
        if (bluetoothScanRecordCheckTemp != null && bluetoothScanRecordCheckTemp.size() > 999) {
            List<DoubleRecordCheck> bluetoothScanRecordCheckTempTemp = LitePal.where("time < ?", String.valueOf(bluetoothScanRecordCheckTemp.get(999).getTime())).find(DoubleRecordCheck.class);
            for (DoubleRecordCheck bluetoothScanRecordCheckRemove : bluetoothScanRecordCheckTempTemp) {
                bluetoothScanRecordCheckRemove.delete();
            }
        }
    }

    /**
     * Shorter form that stores null for the Wi-Fi list, accelerometer info and altitude info.
     */
    public synchronized static void saveGpsRecord(int errorCode,
                                                  Location location, String workerId, String errorMsg, boolean realtime,
                                                  String sdkName, boolean forceAssistEnable, boolean mockEnabled,
                                                  boolean cloudComputingEnable, List<Location> rawData, Location[] cacheListData, Location amapTencentData) {
        saveGpsRecord(errorCode, location, workerId, errorMsg, realtime, sdkName, forceAssistEnable, mockEnabled, cloudComputingEnable, rawData, cacheListData, amapTencentData, null, null);
    }

    /**
     * Form that adds the Wi-Fi list and accelerometer info, and stores null for altitude info.
     */
    public synchronized static void saveGpsRecord(int errorCode,
                                                  Location location, String workerId, String errorMsg, boolean realtime,
                                                  String sdkName, boolean forceAssistEnable, boolean mockEnabled,
                                                  boolean cloudComputingEnable, List<Location> rawData, Location[] cacheListData, Location amapTencentData, String wifiList, String accelerometerInfo) {
        saveGpsRecord(errorCode, location, workerId, errorMsg, realtime, sdkName, forceAssistEnable, mockEnabled, cloudComputingEnable, rawData, cacheListData, amapTencentData, wifiList, accelerometerInfo, null);
    }

    /**
     * Full form: saves one location outcome as a GPS main row plus a check row, then trims the GPS
     * check table. Worker id is passed in, while power, photo URL and glm_time are read from
     * SpUtils.
     */
    public synchronized static void saveGpsRecord(int errorCode,
                                                  Location location, String workerId, String errorMsg, boolean realtime,
                                                  String sdkName, boolean forceAssistEnable, boolean mockEnabled,
                                                  boolean cloudComputingEnable, List<Location> rawData, Location[] cacheListData, Location amapTencentData, String wifiList, String accelerometerInfo, String altitudeInfo) {
        GPSRecord gpsRecord = new GPSRecord();
        gpsRecord.setTime(System.currentTimeMillis());
        gpsRecord.setGlmTime(SpUtils.getLongRaw("glm_time"));//Glm时间
        gpsRecord.setLocationSDK(sdkName);
        gpsRecord.setAssist(forceAssistEnable);
        gpsRecord.setMock(mockEnabled);
        gpsRecord.setPhotoUrl(SpUtils.getString("LOGIN_FACE_URL"));//人脸照片Url
        gpsRecord.setWorkerId(workerId);
        gpsRecord.setMobilePower(SpUtils.getInt("REMAIN_POWER"));
        gpsRecord.setErrorCode(errorCode);
        gpsRecord.setWifiList(wifiList);
        gpsRecord.setShakeInfo(accelerometerInfo);
        gpsRecord.setHighInfo(altitudeInfo);
        // Location fields are filled only for errorCode 0 with a non-null location. Otherwise they
        // keep their defaults, and for a nonzero code the message goes into errorInfo instead.
        if (errorCode == 0) {
            if (location != null) {
                gpsRecord.setSpeed(location.getSpeed());
                gpsRecord.setAccuracy(location.getAccuracy());
                gpsRecord.setAltitude(location.getAltitude());
                gpsRecord.setBearing(location.getBearing());
                gpsRecord.setLocationTime(location.getTime());
                gpsRecord.setLongitude(location.getLongitude());
                gpsRecord.setLatitude(location.getLatitude());
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    gpsRecord.setLocationType("GPS");
                } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    gpsRecord.setLocationType("网络");
                } else {
                    gpsRecord.setLocationType("其他");
                }
            }
        } else {
            // Unlike the combined path, the raw errorCode is stored as well, so it does not depend
            // on whether the message is empty.
            gpsRecord.setErrorInfo(errorMsg);
        }
        gpsRecord.setRealtimeLocation(realtime);//是否启用实时定位模式

        gpsRecord.setCloudComputingEnable(cloudComputingEnable);
        gpsRecord.setCloudComputingAmapData(LocationDataFormatter.formatLocation(amapTencentData));
        gpsRecord.setCloudComputingRawData(LocationDataFormatter.formatLocationList(rawData));
        gpsRecord.setCloudComputingCacheData(LocationDataFormatter.formatLocationArray(cacheListData));
        // The main row is saved before the check row is built, and the check row copies its
        // getters.
        gpsRecord.save();

        //保存待上传的检查记录
        GPSRecordCheck gpsRecordCheck = new GPSRecordCheck();
        gpsRecordCheck.setLocationSDK(gpsRecord.getLocationSDK());
        gpsRecordCheck.setAssist(gpsRecord.isAssist());
        gpsRecordCheck.setMock(gpsRecord.isMock());
        gpsRecordCheck.setSpeed(gpsRecord.getSpeed());
        gpsRecordCheck.setAccuracy(gpsRecord.getAccuracy());
        gpsRecordCheck.setAltitude(gpsRecord.getAltitude());
        gpsRecordCheck.setBearing(gpsRecord.getBearing());
        gpsRecordCheck.setLocationTime(gpsRecord.getLocationTime());
        gpsRecordCheck.setTime(gpsRecord.getTime());
        gpsRecordCheck.setGlmTime(gpsRecord.getGlmTime());//Glm时间
        gpsRecordCheck.setTimeHuman(DeviceUtil.formatTime(gpsRecord.getTime()));
        gpsRecordCheck.setPhotoUrl(gpsRecord.getPhotoUrl());
        gpsRecordCheck.setWorkerId(gpsRecord.getWorkerId());
        gpsRecordCheck.setMobilePower(gpsRecord.getMobilePower());
        gpsRecordCheck.setLocationType(gpsRecord.getLocationType());
        gpsRecordCheck.setErrorCode(gpsRecord.getErrorCode());
        gpsRecordCheck.setLongitude(gpsRecord.getLongitude());
        gpsRecordCheck.setLatitude(gpsRecord.getLatitude());
        // Copied whatever errorCode is, so on success it carries whatever default errorInfo the
        // main row has.
        gpsRecordCheck.setErrorInfo(gpsRecord.getErrorInfo());
        gpsRecordCheck.setUploadState("未上传");
        gpsRecordCheck.setRealtimeLocation(gpsRecord.isRealtimeLocation());

        gpsRecordCheck.setWifiList(gpsRecord.getWifiList());

        gpsRecordCheck.setShakeInfo(gpsRecord.getShakeInfo());
        gpsRecordCheck.setHighInfo(gpsRecord.getHighInfo());

        gpsRecordCheck.setCloudComputingEnable(gpsRecord.isCloudComputingEnable());
        gpsRecordCheck.setCloudComputingAmapData(gpsRecord.getCloudComputingAmapData());
        gpsRecordCheck.setCloudComputingRawData(gpsRecord.getCloudComputingRawData());
        gpsRecordCheck.setCloudComputingCacheData(gpsRecord.getCloudComputingCacheData());

        gpsRecordCheck.save();

        // Same trim to about the 1000 newest GPS check rows by time; ties at the cutoff are kept.
        List<GPSRecordCheck> gpsRecordCheckTemp = LitePal.order("id desc").find(GPSRecordCheck.class);
        //达到1000条时删除比第1000条更早的记录（只保留最近的记录）
        if (gpsRecordCheckTemp != null && gpsRecordCheckTemp.size() > 999) {
            List<GPSRecordCheck> gpsRecordCheckTempTemp = LitePal.where("time < ?", String.valueOf(gpsRecordCheckTemp.get(999).getTime())).find(GPSRecordCheck.class);
            for (GPSRecordCheck gpsRecordCheckRemove : gpsRecordCheckTempTemp) {
                gpsRecordCheckRemove.delete();
            }
        }
    }

}

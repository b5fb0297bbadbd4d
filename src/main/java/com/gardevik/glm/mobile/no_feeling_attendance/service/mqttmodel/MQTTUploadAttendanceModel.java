/*
 * Builds JSON attendance upload messages from three local LitePal queues: GPS, Bluetooth and
 * double-location records. getUploadAttentanceMessage reads the five oldest rows of one kind,
 * ordered by ascending id, and keeps them in a field. It maps them into an UploadAttendanceModel,
 * then serializes it. The matching deleteHadUpload method works on that kept batch: it trims the
 * backup check table, marks matching check rows as uploaded, and deletes the queue rows. The
 * matching saveUPload method adds the batch size to a running total in SpUtils. Both therefore
 * depend on a previous fetch of the same kind, and hasLess methods report whether any queue rows
 * remain.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel;

import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecord;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecord;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.NearbyWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtils;

import org.litepal.LitePal;

import logging.Logger;

/**
 * 描述：上传考勤
 */
public class MQTTUploadAttendanceModel {
    /**
     * Used by the parse-failure logs; the hasLess methods log under their own "mqtt" tag instead.
     */
    private static final String TAG = "MQTTUploadAttendanceMod"; // 日志标签

    // 上传成功（实时的上传类型）
    public static final String EVENT_TYPE_SCAN = "scan";


    // 考勤类型（1：GPS ；2：蓝牙；3:双定位）
    public static final int SCANTYPE_GPS = 1;
    /**
     * These codes choose the branch in getUploadAttentanceMessage and are copied unchanged into
     * each item's scanType.
     */
    public static final int SCANTYPE_BLE = 2;
    public static final int SCANTYPE_DOUBLE = 3;


    /**
     * Holds the last GPS batch fetched by getUploadAttentanceMessage and stays null until then.
     * deleteHadUploadGpsRecord deletes exactly these rows, so a new fetch before deletion replaces
     * the batch that will be deleted.
     */
    private List<GPSRecord> gpsRecords; // gps考勤记录
    /**
     * The Bluetooth batch from the last BLE fetch, consumed by deleteHadUploadBleRecord in the
     * same way.
     */
    private List<BluetoothScanRecord> bleRecords;
    /**
     * The double-location batch from the last type 3 fetch, consumed by
     * deleteHadUploadDoubleRecord.
     */
    private List<DoubleRecord> doubleRecords;
    //>>需要上传的数量
    private int needUploadGPSCount = 0;
    /**
     * Each count is set only when a fetch finds at least one row. A fetch that finds none returns
     * before this assignment, so the previous batch size remains and would be added again by the
     * matching save method.
     */
    private int needUploadBLECount = 0;
    private int needUploadDOUBLECount = 0;

    /**
     * 删除已上传的BLE考勤记录.
     */
    public void deleteHadUploadBleRecord() {
        // The null check covers calls made before any BLE fetch. After an empty fetch the list is
        // empty and the loop does nothing.
        if (bleRecords != null) {
            for (BluetoothScanRecord bleRecord : bleRecords) {
                //ble备份数据大于999条让查看最后一个的时间
                List<BluetoothScanRecordCheck> startTimeCheck = LitePal
                        .order("id desc")
                        .find(BluetoothScanRecordCheck.class);
                //            检查历史记录1000没有删除
                if (startTimeCheck != null && startTimeCheck.size() > 999) {
                    // Keeps roughly the newest 1000 check rows. Index 999 is the 1000th row by
                    // descending id, and every row whose time is strictly earlier than its time is
                    // deleted. For example, with 1200 rows whose times rise with id, rows 1 to 200
                    // go and 1000 remain. Rows sharing that exact time all survive. This query
                    // runs once per record in the batch, up to five times.
                    List<BluetoothScanRecordCheck> dropCheckRecords = LitePal
                            .where("time < ?", String.valueOf(startTimeCheck.get(999).getTime()))
                            .find(BluetoothScanRecordCheck.class);
                    for (BluetoothScanRecordCheck dropCheckRecord : dropCheckRecords) {
                        dropCheckRecord.delete();
                    }
                }
                // Matching is by timestamp alone, so every check row with the same time is marked,
                // including rows from another record with an equal time.
                List<BluetoothScanRecordCheck> bluetoothScanRecordChecks = LitePal
                        //查询时间相同的
                        .where("time=?", String.valueOf(bleRecord.getTime()))
                        .find(BluetoothScanRecordCheck.class);
                for (int i = 0; i < bluetoothScanRecordChecks.size(); i++) {
                    //将时间相同的备份状态改为已上传
                    BluetoothScanRecordCheck bleRecordCheck = bluetoothScanRecordChecks.get(i);
                    bleRecordCheck.setUploadState("已上传");
                    bleRecordCheck.save();
                }
                // The queue row is deleted only after its check rows are marked. Deleting it
                // lowers the count seen by hasLessBleCount, so the next fetch gets the following
                // five rows.
                bleRecord.delete();
            }
        }
    }

    /**
     * 删除已上传的DOUBLE考勤记录.
     */
    public void deleteHadUploadDoubleRecord() {
        // Same steps as the BLE deletion, applied to the double-location batch and its
        // DoubleRecordCheck backup table.
        if (doubleRecords != null) {
            for (DoubleRecord bleRecord : doubleRecords) {
                //备份数据大于999条让查看最后一个的时间
                List<DoubleRecordCheck> startTimeCheck = LitePal
                        .order("id desc")
                        .find(DoubleRecordCheck.class);
                //            检查历史记录1000没有删除
                if (startTimeCheck != null && startTimeCheck.size() > 999) {
                    // Trims DoubleRecordCheck to about the newest 1000 rows, using the time of the
                    // row at index 999 in descending id order as the cut-off.
                    List<DoubleRecordCheck> dropCheckRecords = LitePal
                            .where("time < ?", String.valueOf(startTimeCheck.get(999).getTime()))
                            .find(DoubleRecordCheck.class);
                    for (DoubleRecordCheck dropCheckRecord : dropCheckRecords) {
                        dropCheckRecord.delete();
                    }
                }
                // Marks every double check row whose time equals this record's time, then deletes
                // the queue row so it is not fetched again.
                List<DoubleRecordCheck> bluetoothScanRecordChecks = LitePal
                        //查询时间相同的
                        .where("time=?", String.valueOf(bleRecord.getTime()))
                        .find(DoubleRecordCheck.class);
                for (int i = 0; i < bluetoothScanRecordChecks.size(); i++) {
                    //将时间相同的备份状态改为已上传
                    DoubleRecordCheck bleRecordCheck = bluetoothScanRecordChecks.get(i);
                    bleRecordCheck.setUploadState("已上传");
                    bleRecordCheck.save();
                }
                bleRecord.delete();
            }
        }
    }

    /**
     * 删除已上传的GPS考勤记录.
     */
    public void deleteHadUploadGpsRecord() {
        // Same steps for the GPS batch and the GPSRecordCheck backup table. A null list means no
        // GPS fetch has happened yet.
        if (gpsRecords != null) {
            for (GPSRecord gpsRecord : gpsRecords) {
                //备份数据大于999条让查看最后一个的时间
                List<GPSRecordCheck> startTimeCheck = LitePal
                        .order("id desc")
                        .find(GPSRecordCheck.class);
                //            检查历史记录1000没有删除
                if (startTimeCheck != null && startTimeCheck.size() > 999) {
                    // Deletes GPS check rows older than the 1000th newest by id, so the backup
                    // table stays near 1000 rows.
                    List<GPSRecordCheck> dropCheckRecords = LitePal
                            .where("time < ?", String.valueOf(startTimeCheck.get(999).getTime()))
                            .find(GPSRecordCheck.class);
                    for (GPSRecordCheck dropCheckRecord : dropCheckRecords) {
                        dropCheckRecord.delete();
                    }
                }
                // Every GPS check row sharing this timestamp is marked as uploaded before the
                // queue row itself is deleted.
                List<GPSRecordCheck> bluetoothScanRecordChecks = LitePal
                        //查询时间相同的
                        .where("time=?", String.valueOf(gpsRecord.getTime()))
                        .find(GPSRecordCheck.class);
                for (int i = 0; i < bluetoothScanRecordChecks.size(); i++) {
                    //将时间相同的备份状态改为已上传
                    GPSRecordCheck bleRecordCheck = bluetoothScanRecordChecks.get(i);
                    bleRecordCheck.setUploadState("已上传");
                    bleRecordCheck.save();
                }
                gpsRecord.delete();
            }
        }
    }

    /**
     * 获取上传考勤记录的信息
     *
     * @param scanType scanType=1时获取gps添加的记录，scanType=2时获取ble添加的记录，scanType=3时获取双定位添加的记录
     */
    public String getUploadAttentanceMessage(int scanType, String workerId) {
        // These header fields are set before the type is known. success is 1 even when items
        // inside the message report failure.
        UploadAttendanceModel uploadAttendanceModel = new UploadAttendanceModel();
        uploadAttendanceModel.setClient(workerId);
        uploadAttendanceModel.setSuccess(1);
        uploadAttendanceModel.setEvent(EVENT_TYPE_SCAN);
        if (scanType == SCANTYPE_GPS) { // GPS考勤（类型1）
            List<UploadAttendanceModel.DataBean> beanList = new ArrayList<>();
            // The limit of five caps each message, and ascending id sends the oldest records
            // first. Assigning the field here is what lets deleteHadUploadGpsRecord and
            // saveUPloadGPSSize act on this same batch.
            gpsRecords = LitePal.order("id asc").limit(5).find(GPSRecord.class);
            if (gpsRecords == null) {
                return null;
            }
            // Null means there is nothing to send. The same value is returned for an unknown
            // scanType, so the caller cannot tell the two cases apart.
            if (gpsRecords.size() == 0) {
                return null;
            }
            // The batch size is saved here for saveUPloadGPSSize; it may be less than five when
            // fewer rows are queued.
            needUploadGPSCount = gpsRecords.size();
            for (GPSRecord gpsRecord : gpsRecords) {
                UploadAttendanceModel.DataBean gpsDataBean = new UploadAttendanceModel.DataBean();
                gpsDataBean.setScanType(scanType); // 考勤类型
                gpsDataBean.setMobilePower(gpsRecord.getMobilePower()); // 手机电量
                gpsDataBean.setWorkerId(gpsRecord.getWorkerId());
                // Both timestamps are sent as strings by concatenating with an empty string.
                gpsDataBean.setTs("" + gpsRecord.getTime()); // 时间戳
                gpsDataBean.setGlmTs("" + gpsRecord.getGlmTime()); // 应用时间戳
                gpsDataBean.setScanPhoto(gpsRecord.getPhotoUrl()); // 图片URL
                gpsDataBean.setCode(gpsRecord.getErrorCode()); // 错误码
                gpsDataBean.setWifiList(gpsRecord.getWifiList()); // WIFI列表
                gpsDataBean.setShakeInfo(gpsRecord.getShakeInfo()); // 摇一摇信息
                gpsDataBean.setHighInfo(gpsRecord.getHighInfo()); // 气压信息

//                根据错误码，判断是否签到成功
                if (gpsRecord.getErrorCode() == 0) {

                    gpsDataBean.setSuccess(true);
                    UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();
                    //实时定位
                    if (gpsRecord.isRealtimeLocation()) {
                        // The boolean realtime flag is sent as an integer, 1 for true and 0 for
                        // false.
                        scanDataBean.setRealTimeLocation(1); //ture为实时定位
                    } else {
                        scanDataBean.setRealTimeLocation(0);
                    }
                    scanDataBean.setLocationTime(gpsRecord.getLocationTime());
                    scanDataBean.setAccuracy(gpsRecord.getAccuracy()); // 定位精度
                    scanDataBean.setAltitude(gpsRecord.getAltitude()); // 海拔
                    scanDataBean.setBearing(gpsRecord.getBearing()); // 方向

                    scanDataBean.setSpeed(gpsRecord.getSpeed()); // 速度
                    // Location type is mapped from stored text: "GPS" to 1, "网络" to 2. Any other
                    // value, including null, sends a null type.
                    if ("GPS".equals(gpsRecord.getLocationType())) { // 定位类型为GPS
                        scanDataBean.setLocationType(1);
                    } else if ("网络".equals(gpsRecord.getLocationType())) { // 定位类型为网络
                        scanDataBean.setLocationType(2);
                    } else {
                        scanDataBean.setLocationType(null);
                    }
                    // Latitude and longitude are sent as strings built by concatenation.
                    scanDataBean.setLatitude(gpsRecord.getLatitude() + ""); // 纬度
                    scanDataBean.setLongitude(gpsRecord.getLongitude() + ""); // 经度
                    scanDataBean.setLocationSDK(gpsRecord.getLocationSDK());
                    scanDataBean.setAssist(gpsRecord.isAssist());
                    scanDataBean.setMock(gpsRecord.isMock());
                    gpsDataBean.setScanData(scanDataBean);
                    // 如果云端计算数据可用，设置云端计算数据
                    if (gpsRecord.isCloudComputingEnable()) {
                        // Cloud data is attached whenever the flag is set, even if all three
                        // source strings are empty and the bean stays unfilled.
                        UploadAttendanceModel.DataBean.CloudComputingDataBean cloudData = new UploadAttendanceModel.DataBean.CloudComputingDataBean();

                        // 高德地图云端数据
                        if (!TextUtils.isEmpty(gpsRecord.getCloudComputingAmapData())) {
                            // Each of the three sources is parsed separately, so a failure in one
                            // only logs and leaves that part unset. The others are still sent.
                            try {
                                List<Map<String, Object>> amapList = parseCloudComputingData(gpsRecord.getCloudComputingAmapData());
                                cloudData.setAmap(amapList);
                            } catch (Exception e) {
                                Logger.e(TAG, "解析高德地图云端数据失败: " + e.getMessage());
                            }
                        }

                        // 原始云端数据
                        if (!TextUtils.isEmpty(gpsRecord.getCloudComputingRawData())) {
                            try {
                                List<Map<String, Object>> rawList = parseCloudComputingData(gpsRecord.getCloudComputingRawData());
                                cloudData.setRaw(rawList);
                            } catch (Exception e) {
                                Logger.e(TAG, "解析原始云端数据失败: " + e.getMessage());
                            }
                        }

                        // 缓存云端数据
                        if (!TextUtils.isEmpty(gpsRecord.getCloudComputingCacheData())) {
                            try {
                                List<Map<String, Object>> cacheList = parseCloudComputingData(gpsRecord.getCloudComputingCacheData());
                                cloudData.setCache(cacheList);
                            } catch (Exception e) {
                                Logger.e(TAG, "解析缓存云端数据失败: " + e.getMessage());
                            }
                        }

                        gpsDataBean.setCloudComputingData(cloudData);
                    }
                } else {
                    gpsDataBean.setSuccess(false);
                    gpsDataBean.setMessage(gpsRecord.getErrorInfo());
                    gpsDataBean.setScanData(null);
                }
                beanList.add(gpsDataBean);
            }
            uploadAttendanceModel.setData(beanList);
        } else if (scanType == SCANTYPE_BLE) {
            List<UploadAttendanceModel.DataBean> beanList = new ArrayList<>();
            // Same batch rules as the GPS branch: the five oldest Bluetooth rows by id, kept in
            // bleRecords for later deletion.
            bleRecords = LitePal.order("id asc").limit(5).find(BluetoothScanRecord.class);
            if (bleRecords == null) {
                return null;
            }
            if (bleRecords.size() == 0) {
                return null;
            }
            needUploadBLECount = bleRecords.size();
            for (BluetoothScanRecord bleRecord : bleRecords) {
                UploadAttendanceModel.DataBean bleDataBean = new UploadAttendanceModel.DataBean();
                bleDataBean.setScanType(scanType); // 考勤类型2：蓝牙
                bleDataBean.setMobilePower(bleRecord.getMobilePower()); // 手机电量
                bleDataBean.setWorkerId(bleRecord.getWorkerId());
                bleDataBean.setTs("" + bleRecord.getTime()); // 时间戳
                bleDataBean.setGlmTs("" + bleRecord.getGlmTime()); // 应用时间戳
                bleDataBean.setScanPhoto(bleRecord.getPhotoUrl()); // 照片
                bleDataBean.setCode(bleRecord.getErrorCode()); // 错误码
                // Built for every record but attached only when the error code is 0. Failed
                // records send null scan data and their error text.
                UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();

                // 根据错误码，判断是否成功
                if (bleRecord.getErrorCode() == 0) {
                    bleDataBean.setSuccess(true);
                    // Bluetooth scan data carries only distance, tag serial and tag power, with no
                    // location fields.
                    scanDataBean.setDistance(bleRecord.getDistance()); // 距离
                    scanDataBean.setLocTag(bleRecord.getSn()); // 蓝牙标签
                    scanDataBean.setElec(bleRecord.getPower()); // 电量
                    bleDataBean.setScanData(scanDataBean);
                } else {
                    bleDataBean.setSuccess(false);
                    bleDataBean.setMessage(bleRecord.getErrorInfo());
                    bleDataBean.setScanData(null);
                }
                beanList.add(bleDataBean);
            }
            uploadAttendanceModel.setData(beanList);
        } else if (scanType == SCANTYPE_DOUBLE) {
            List<UploadAttendanceModel.DataBean> beanList = new ArrayList<>();
            // The five oldest double-location rows by id, kept for deleteHadUploadDoubleRecord and
            // counted for saveUPloadDOUBLESize.
            doubleRecords = LitePal.order("id asc").limit(5).find(DoubleRecord.class);
            if (doubleRecords == null) {
                return null;
            }
            if (doubleRecords.size() == 0) {
                return null;
            }
            needUploadDOUBLECount = doubleRecords.size();
            for (DoubleRecord bleRecord : doubleRecords) {
                UploadAttendanceModel.DataBean bleDataBean = new UploadAttendanceModel.DataBean();
//                附近的工人上传
                if (bleRecord.isNeedNearbyDeviceCheck()) {
                    try {

                        List<NearbyWorker> nearbyWorkers = JsonUtils.fromJsonList(bleRecord.getNearbyWorkersJson(), NearbyWorker.class);
                        bleDataBean.setNearbyClient(nearbyWorkers);
                    } catch (Exception e) {
                        Logger.e(TAG, "解析附近工人数据失败" + e.getMessage());
                    }
                }
                bleDataBean.setScanType(scanType); // 考勤类型3：双定位
                bleDataBean.setMobilePower(bleRecord.getMobilePower()); // 手机电量
                bleDataBean.setWorkerId(bleRecord.getWorkerId());
                bleDataBean.setTs("" + bleRecord.getTime()); // 时间戳
                bleDataBean.setGlmTs("" + bleRecord.getGlmTime()); // 应用时间戳
                bleDataBean.setScanPhoto(bleRecord.getPhotoUrl()); // 照片

                // This branch reads getCode, not getErrorCode. Success defaults to true and is
                // cleared only for codes 3 and 4; for example, code 2 still sends success true.
                bleDataBean.setCode(bleRecord.getCode()); // 错误码
                bleDataBean.setSuccess(true);
                if (bleRecord.getCode() == 3 || bleRecord.getCode() == 4) {
                    bleDataBean.setSuccess(false);
                }
                bleDataBean.setWifiList(bleRecord.getWifiList()); // WIFI列表
                bleDataBean.setShakeInfo(bleRecord.getShakeInfo()); // 摇一摇
                bleDataBean.setHighInfo(bleRecord.getHighInfo()); // 气压信息
                // Joins the BLE and GPS error texts with one space: "A" and "B" give "A B", and
                // only one gives that text alone. If both are empty, no message is set.
                if (!TextUtils.isEmpty(bleRecord.getErrorInfoBLE()) ||
                        !TextUtils.isEmpty(bleRecord.getErrorInfoGPS())) {
                    String errorInfo = "";
                    if (!TextUtils.isEmpty(bleRecord.getErrorInfoBLE())) {
                        errorInfo += bleRecord.getErrorInfoBLE();
                    }
                    if (!TextUtils.isEmpty(bleRecord.getErrorInfoGPS())) {
                        if (!TextUtils.isEmpty(bleRecord.getErrorInfoBLE())) {
                            errorInfo += " ";
                        }
                        errorInfo += bleRecord.getErrorInfoGPS();
                    }
                    bleDataBean.setMessage(errorInfo);
                }
                // Unlike the other two branches, scan data is always attached here, with both
                // Bluetooth and location fields, whether or not the record succeeded.
                UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();
                scanDataBean.setDistance(bleRecord.getDistance()); // 距离
                scanDataBean.setLocTag(bleRecord.getSn()); // 蓝牙标签
                scanDataBean.setElec(bleRecord.getPower()); // 电量
                //实时定位
                if (bleRecord.isRealtimeLocation()) {
                    scanDataBean.setRealTimeLocation(1); //ture为实时定位
                } else {
                    scanDataBean.setRealTimeLocation(0);
                }
                scanDataBean.setLocationTime(bleRecord.getLocationTime());
                scanDataBean.setAccuracy(bleRecord.getAccuracy()); // 定位精度
                scanDataBean.setAltitude(bleRecord.getAltitude()); // 海拔
                scanDataBean.setBearing(bleRecord.getBearing()); // 方向
                scanDataBean.setLocationSDK(bleRecord.getLocationSDK());
                scanDataBean.setAssist(bleRecord.isAssist());
                scanDataBean.setMock(bleRecord.isMock());
                scanDataBean.setSpeed(bleRecord.getSpeed()); // 速度
                // Uses the same text-to-code mapping as the GPS branch: "GPS" to 1, "网络" to 2,
                // otherwise null.
                if ("GPS".equals(bleRecord.getLocationType())) { // 定位类型为GPS
                    scanDataBean.setLocationType(1);
                } else if ("网络".equals(bleRecord.getLocationType())) { // 定位类型为网络
                    scanDataBean.setLocationType(2);
                } else {
                    scanDataBean.setLocationType(null);
                }
                scanDataBean.setLatitude(bleRecord.getLatitude() + ""); // 纬度
                scanDataBean.setLongitude(bleRecord.getLongitude() + ""); // 经度

                bleDataBean.setScanData(scanDataBean);

                // 如果云端计算数据可用，设置云端计算数据
                if (bleRecord.isCloudComputingEnable()) {
                    // Same per-source parsing as the GPS branch. Each failure is logged on its
                    // own, and the bean is attached whenever the flag is set.
                    UploadAttendanceModel.DataBean.CloudComputingDataBean cloudData = new UploadAttendanceModel.DataBean.CloudComputingDataBean();

                    // 高德地图云端数据
                    if (!TextUtils.isEmpty(bleRecord.getCloudComputingAmapData())) {
                        try {
                            List<Map<String, Object>> amapList = parseCloudComputingData(bleRecord.getCloudComputingAmapData());
                            cloudData.setAmap(amapList);
                        } catch (Exception e) {
                            Logger.e(TAG, "解析高德地图云端数据失败: " + e.getMessage());
                        }
                    }

                    // 原始云端数据
                    if (!TextUtils.isEmpty(bleRecord.getCloudComputingRawData())) {
                        try {
                            List<Map<String, Object>> rawList = parseCloudComputingData(bleRecord.getCloudComputingRawData());
                            cloudData.setRaw(rawList);
                        } catch (Exception e) {
                            Logger.e(TAG, "解析原始云端数据失败: " + e.getMessage());
                        }
                    }

                    // 缓存云端数据
                    if (!TextUtils.isEmpty(bleRecord.getCloudComputingCacheData())) {
                        try {
                            List<Map<String, Object>> cacheList = parseCloudComputingData(bleRecord.getCloudComputingCacheData());
                            cloudData.setCache(cacheList);
                        } catch (Exception e) {
                            Logger.e(TAG, "解析缓存云端数据失败: " + e.getMessage());
                        }
                    }

                    bleDataBean.setCloudComputingData(cloudData);
                }

                beanList.add(bleDataBean);
            }
            uploadAttendanceModel.setData(beanList);
        } else {
            return null;
        }
        // Reached only when a batch was found, so a non-null result always holds one to five
        // items.
        return JsonUtils.toJson(uploadAttendanceModel);
    }

    /**
     * 本地是否还有蓝牙数据
     */
    public boolean hasLessBleCount() {
        // Counts every remaining queue row, so a caller can keep fetching, uploading and deleting
        // until this returns false.
        int recordCount = LitePal.count(BluetoothScanRecord.class);
        Logger.i("mqtt", "本地剩余ble考勤:" + recordCount);
        return recordCount > 0;

    }

    /**
     * 本地是否还有双定位数据
     */
    public boolean hasLessDoubleCount() {
        // True while any double-location row is still queued, including rows from a batch fetched
        // but not yet deleted.
        int recordCount = LitePal.count(DoubleRecord.class);
        Logger.i("mqtt", "本地剩余double考勤:" + recordCount);
        return recordCount > 0;

    }

    /**
     * 本地是否还有GPS数据
     */
    public boolean hasLessGpsCount() {
        // Logs the remaining GPS count each time and returns whether it is above zero.
        int recordCount = LitePal.count(GPSRecord.class);
        Logger.i("mqtt", "本地剩余gps考勤:" + recordCount);
        return recordCount > 0;

    }

    /**
     * 保存累加上传过的BLE条数
     */
    public void saveUPloadBLESize() {
        // Read, add, write: the total grows by the size of the last non-empty BLE batch each call.
        // A second call without a new fetch adds the same count again.
        long totalCount = SpUtils.getLong("TOTAL_UPLOAD_BLE_COUNT");
        totalCount += needUploadBLECount;
        SpUtils.putLong("TOTAL_UPLOAD_BLE_COUNT", totalCount);
    }

    /**
     * 保存累加上传过的DOUBLE条数
     */
    public void saveUPloadDOUBLESize() {
        // Adds the last double-location batch size to the stored total.
        long totalCount = SpUtils.getLong("TOTAL_UPLOAD_DOUBLE_COUNT");
        totalCount += needUploadDOUBLECount;
        SpUtils.putLong("TOTAL_UPLOAD_DOUBLE_COUNT", totalCount);
    }

    /**
     * 保存累加上传过的GPS条数
     */
    public void saveUPloadGPSSize() {
        // Adds the last GPS batch size to the stored total, using the same read-add-write steps.
        long totalCount = SpUtils.getLong("TOTAL_UPLOAD_GPS_COUNT");
        totalCount += needUploadGPSCount;
        SpUtils.putLong("TOTAL_UPLOAD_GPS_COUNT", totalCount);
    }

    /**
     * 将定位提供者转换为位置类型
     * "gps" -> 1
     * 其他 -> 2
     */
    private Integer convertProviderToLocationType(Object provider) {
        // Null stays null, so a provider key with a null value becomes a null locationType.
        if (provider == null) {
            return null;
        }
        String providerStr = provider.toString();
        // The comparison ignores case and uses the value's toString. "GPS" and "gps" give 1, and
        // any other non-null value such as "network" gives 2.
        if ("gps".equalsIgnoreCase(providerStr)) {
            return 1; // 1: 手机GPS
        }
        return 2;//2网络
    }

    /**
     * 解析云端计算数据字符串为List<Map>
     * 支持数组格式和单个对象格式
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parseCloudComputingData(String jsonString) {
        // Empty or null input gives null. The callers already skip empty strings, so this guard
        // only matters for other callers.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            // 先尝试解析为数组
            List<Map<String, Object>> list = JsonUtils.fromJson(jsonString, List.class);
            // An empty or null array result also falls through to the single-object attempt
            // instead of returning an empty list.
            if (list != null && !list.isEmpty()) {
                // 处理数组中的每个对象，转换字段名和值
                return processCloudComputingDataList(list);
            }
        } catch (Exception e) {
            Logger.w(TAG, "尝试解析为数组格式失败，尝试解析为单个对象: " + e.getMessage());
        }

        try {
            // 尝试解析为单个对象
            Map<String, Object> map = JsonUtils.fromJson(jsonString, Map.class);
            if (map != null) {
                List<Map<String, Object>> result = new ArrayList<>();
                result.add(processCloudComputingDataItem(map));
                return result;
            }
        } catch (Exception e) {
            Logger.e(TAG, "解析云端计算数据失败: " + e.getMessage());
        }

        // Null is returned when neither form yields data, which leaves that cloud part unset in
        // the message.
        return null;
    }

    /**
     * 处理单个云端计算数据项，转换字段名和值
     * <p>
     * time 字段转换为 locationTime，provider 字段转换为 locationType（gps->1, 其他->2），
     * 没有 mock 字段时补为 false
     */
    private Map<String, Object> processCloudComputingDataItem(Map<String, Object> originalMap) {
        // Copies into a new map so renaming keys never changes the parsed input.
        Map<String, Object> processedMap = new HashMap<>(originalMap);

        // 将 "time" 字段转换为 "locationTime"
        if (processedMap.containsKey("time")) {
            // remove returns the old value, which is re-added under the new key even when it is
            // null. For example, {"time":123,"provider":"gps"} becomes
            // {"locationTime":123,"locationType":1,"mock":false}.
            Object timeValue = processedMap.remove("time");
            processedMap.put("locationTime", timeValue);
        }

        // 将 "provider" 转换为 "locationType"
        if (processedMap.containsKey("provider")) {
            Object providerValue = processedMap.remove("provider");
            // The provider text is replaced by the numeric code from
            // convertProviderToLocationType.
            Integer locationType = convertProviderToLocationType(providerValue);
            processedMap.put("locationType", locationType);
        }

        // 确保有 mock 字段（默认 false）
        if (!processedMap.containsKey("mock")) {
            // Only a missing mock key is filled with false; an existing value, even null, is kept.
            processedMap.put("mock", false);
        }

        return processedMap;
    }

    /**
     * 处理云端计算数据列表，转换每个对象的字段名和值
     */
    private List<Map<String, Object>> processCloudComputingDataList(List<Map<String, Object>> dataList) {
        // Builds a new list in the same order as the input, with each item renamed by
        // processCloudComputingDataItem.
        List<Map<String, Object>> processedList = new ArrayList<>();
        for (Map<String, Object> item : dataList) {
            processedList.add(processCloudComputingDataItem(item));
        }
        return processedList;
    }


}

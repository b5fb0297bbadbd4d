/*
 * Builds MQTT upload messages from attendance records stored locally through LitePal, and clears
 * those records once they have been sent. getUploadAttentanceMessage reads up to five of the
 * lowest-id records of one scan type (GPS, BLE or combined), keeps them in an instance field and
 * turns them into JSON. deleteHadUpload…Record and saveUPload…Size work only on the batch held in
 * those fields, so they act on the sent records only when they run on the same instance after the
 * message call for that type. The hasLess…Count methods report whether any rows of a type are
 * still waiting, so a caller can keep sending until a table is empty.
 */
package com.gardevik.glm.mobileattendance.mqttmodel;

import android.text.TextUtils;

import json.JsonUtils;

import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecord;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecord;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import org.litepal.LitePal;

import logging.Logger;

/**
 * mqtt send attendance model
 */
public class MQTTUploadAttendanceModel {

    /**
     * Event name written into every message that getUploadAttentanceMessage builds, whatever the
     * scan type.
     */
    public static final String EVENT_TYPE_SCAN = "scan";

    // gps scan type
    public static final int SCANTYPE_GPS = 1;
    // ble scan type
    public static final int SCANTYPE_BLE = 2;
    // combined gps + ble scan type
    public static final int SCANTYPE_DOUBLE = 3;
    private static final String TAG = "MQTTUploadAttendanceMod";
    /**
     * Size of the last non-empty GPS batch read by getUploadAttentanceMessage; saveUPloadGPSSize
     * adds it to the stored total.
     */
    private int needUploadGPSCount = 0;
    private int needUploadBLECount = 0;
    private int needUploadDOUBLECount = 0;
    /**
     * Batch read by the last GPS message call; deleteHadUploadGpsRecord deletes exactly these
     * rows. Null until the first GPS call on this instance.
     */
    private List<GPSRecord> gpsRecords;//可用于mqtt的bean
    private List<BluetoothScanRecord> bleRecords;
    private List<DoubleRecord> doubleRecords;

    public MQTTUploadAttendanceModel() {
    }

    /*
     * Deletes the uploaded records, trims the check table to roughly the
     * newest 1000 entries and marks the matching checks as uploaded.
     * */
    public void deleteHadUploadBleRecord() {
        // Null means no BLE message has been built on this instance, so nothing is deleted.
        if (bleRecords != null) {
            for (BluetoothScanRecord temp : bleRecords) {
                // Loads every check row, newest id first; the whole table is read again on each
                // pass of the loop.
                List<BluetoothScanRecordCheck> bleCheckRecordList = LitePal.
                        order("id desc").find(BluetoothScanRecordCheck.class);
                // With more than 999 rows, the time of the row at index 999 is the cut-off and
                // every row with a strictly earlier time is deleted. Example: 1200 rows, with time
                // T at index 999, leaves the rows at time T or later, so 1000 or more stay when
                // times are tied.
                if (bleCheckRecordList != null && bleCheckRecordList.size() > 999) {
                    List<BluetoothScanRecordCheck> list = LitePal.where("time < ?",
                            String.valueOf(
                                    bleCheckRecordList.get(999).getTime())
                    ).
                            find(BluetoothScanRecordCheck.class);
                    Iterator<BluetoothScanRecordCheck> it = list.
                            iterator();
                    while (it.hasNext()) {
                        BluetoothScanRecordCheck human = it.next();
                        human.delete();
                    }
                }

                // Check rows are matched to the sent record by equal time alone, so every check
                // sharing that timestamp is marked.
                List<BluetoothScanRecordCheck> gpsRecordChecks = LitePal.where("time=?",
                        String.valueOf(temp.getTime())).find(
                        BluetoothScanRecordCheck.class);
                for (BluetoothScanRecordCheck recordCheck : gpsRecordChecks) {
                    recordCheck.setUploadState("已上传");
                    recordCheck.save();
                }
                // The record is deleted only after its checks are marked, which removes it from
                // the pending table that hasLessBleCount counts.
                temp.delete();
            }
        }
    }

    public void deleteHadUploadDoubleRecord() {
        // Same steps as deleteHadUploadBleRecord, applied to the combined records and
        // DoubleRecordCheck rows.
        if (doubleRecords != null) {
            for (DoubleRecord temp : doubleRecords) {
                List<DoubleRecordCheck> bleCheckRecordList = LitePal.
                        order("id desc").find(DoubleRecordCheck.class);
                // Same trim as for BLE: rows older than the check at index 999 (newest first) are
                // deleted.
                if (bleCheckRecordList != null && bleCheckRecordList.size() > 999) {
                    List<DoubleRecordCheck> list = LitePal.
                            where("time < ?",
                                    String.valueOf(
                                            bleCheckRecordList.get(999).getTime())
                            ).
                            find(DoubleRecordCheck.class);
                    Iterator<DoubleRecordCheck> it = list.
                            iterator();
                    while (it.hasNext()) {
                        DoubleRecordCheck human = it.next();
                        human.delete();
                    }
                }

                List<DoubleRecordCheck> gpsRecordChecks = LitePal.where("time=?",
                        String.valueOf(temp.getTime())).find(
                        DoubleRecordCheck.class);
                for (DoubleRecordCheck recordCheck : gpsRecordChecks) {
                    recordCheck.setUploadState("已上传");
                    recordCheck.save();
                }
                // Removing the record lowers the count that hasLessDoubleCount reports.
                temp.delete();
            }
        }
    }

    public void deleteHadUploadGpsRecord() {
        // Same steps as for BLE, applied to the GPS batch and GPSRecordCheck rows.
        if (gpsRecords != null) {
            for (GPSRecord temp : gpsRecords) {
                List<GPSRecordCheck> bleCheckRecordList = LitePal.
                        order("id desc").find(GPSRecordCheck.class);
                if (bleCheckRecordList != null && bleCheckRecordList.size() > 999) {
                    List<GPSRecordCheck> list = LitePal.where("time < ?",
                            String.valueOf(
                                    bleCheckRecordList.get(999).getTime())
                    ).
                            find(GPSRecordCheck.class);
                    Iterator<GPSRecordCheck> it = list.
                            iterator();
                    while (it.hasNext()) {
                        GPSRecordCheck human = it.next();
                        human.delete();
                    }
                }

                List<GPSRecordCheck> gpsRecordChecks = LitePal.where("time=?",
                        String.valueOf(temp.getTime())).find(
                        GPSRecordCheck.class);
                for (GPSRecordCheck recordCheck : gpsRecordChecks) {
                    recordCheck.setUploadState("已上传");
                    recordCheck.save();
                }
                // Removing the record lowers the count that hasLessGpsCount reports.
                temp.delete();
            }
        }
    }

    /*
     * parse record data to upload json
     * @param scanType one of SCANTYPE_GPS, SCANTYPE_BLE, SCANTYPE_DOUBLE
     * @param clientId client identifier
     * @return json string, or null when there is nothing to upload
     */
    public String getUploadAttentanceMessage(int scanType, String clientId) {
        // Header fields shared by every scan type; only the data list differs between branches.
        UploadAttendanceModel model = new UploadAttendanceModel();
        model.setClient(clientId);
        model.setSuccess(1);
        model.setEvent(EVENT_TYPE_SCAN);
        if (scanType == SCANTYPE_GPS) {
            List<UploadAttendanceModel.DataBean> infoList = new ArrayList<>();
            // Reads the five lowest ids, which are the oldest inserts, and stores them in the
            // field so the later delete removes the same rows.
            gpsRecords = LitePal.order("id asc").limit(5).find(GPSRecord.class);
            // A null or empty result returns null, so the caller has nothing to send.
            if (gpsRecords == null) {
                return null;
            }
            if (gpsRecords.size() == 0) {
                return null;
            }
            // Recorded here so saveUPloadGPSSize can add this batch to the running total.
            needUploadGPSCount = gpsRecords.size();
            for (GPSRecord temp : gpsRecords) {
                UploadAttendanceModel.DataBean bean = new UploadAttendanceModel.DataBean();
                bean.setScanType(SCANTYPE_GPS);
                bean.setMobilePower(temp.getMobilePower());
                bean.setWorkerId(temp.getWorkerId());
                // Time is turned into a string by concatenation, for example 1700 becomes "1700".
                bean.setTs(temp.getTime() + "");
                bean.setScanPhoto(temp.getPhotoUrl());
                bean.setCode(temp.getErrorCode());

                // Error code 0 is success, and only then are coordinates attached. Any other code
                // sends the stored error text with scanData null.
                if (temp.getErrorCode() == 0) {
                    bean.setSuccess(true);
                    UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();
                    scanDataBean.setLatitude(temp.getLatitude() + "");
                    scanDataBean.setLongitude(temp.getLongitude() + "");
                    bean.setScanData(scanDataBean);
                } else {
                    bean.setSuccess(false);
                    bean.setMessage(temp.getErrorInfo());
                    bean.setScanData(null);
                }
                infoList.add(bean);
            }
            model.setData(infoList);
        } else
            if (scanType == SCANTYPE_BLE) {
                List<UploadAttendanceModel.DataBean> infoList = new ArrayList<>();
                // Same five-row read as for GPS, kept in bleRecords for deleteHadUploadBleRecord.
                bleRecords = LitePal.order("id asc").
                        limit(5).find(BluetoothScanRecord.class);
                if (bleRecords == null) {
                    return null;
                }
                if (bleRecords.size() == 0) {
                    return null;
                }

                // Recorded for saveUPloadBLESize.
                needUploadBLECount = bleRecords.size();
                for (BluetoothScanRecord temp : bleRecords) {
                    UploadAttendanceModel.DataBean bean = new UploadAttendanceModel.DataBean();
                    bean.setScanType(SCANTYPE_BLE);
                    bean.setMobilePower(temp.getMobilePower());
                    bean.setWorkerId(temp.getWorkerId());
                    bean.setTs(temp.getTime() + "");
                    bean.setScanPhoto(temp.getPhotoUrl());
                    bean.setCode(temp.getErrorCode());
                    UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();
                    // A successful BLE scan sends distance, sn as locTag and power as elec. A
                    // failed one sends only the error text.
                    if (temp.getErrorCode() == 0) {
                        bean.setSuccess(true);
                        scanDataBean.setDistance(temp.getDistance());
                        scanDataBean.setLocTag(temp.getSn());
                        scanDataBean.setElec(temp.getPower());
                        bean.setScanData(scanDataBean);
                    } else {
                        bean.setSuccess(false);
                        bean.setMessage(temp.getErrorInfo());
                        bean.setScanData(null);
                    }
                    infoList.add(bean);
                }
                model.setData(infoList);
            } else
                if (scanType == SCANTYPE_DOUBLE) {
                    List<UploadAttendanceModel.DataBean> infoList = new ArrayList<>();
                    // Same five-row read, kept in doubleRecords for deleteHadUploadDoubleRecord.
                    doubleRecords = LitePal.order("id asc").
                            limit(5).find(DoubleRecord.class);
                    if (doubleRecords == null) {
                        return null;
                    }
                    if (doubleRecords.size() == 0) {
                        return null;
                    }

                    // Recorded for saveUPloadDOUBLESize.
                    needUploadDOUBLECount = doubleRecords.size();
                    for (DoubleRecord temp : doubleRecords) {
                        UploadAttendanceModel.DataBean bean = new UploadAttendanceModel.DataBean();
                        bean.setScanType(SCANTYPE_DOUBLE);
                        bean.setMobilePower(temp.getMobilePower());
                        bean.setWorkerId(temp.getWorkerId());
                        bean.setTs(temp.getTime() + "");
                        bean.setScanPhoto(temp.getPhotoUrl());

                        // success by default; codes 3 and 4 mark a failure
                        bean.setCode(temp.getCode());
                        bean.setSuccess(true);
                        if (temp.getCode() == 3 || temp.getCode() == 4) {
                            bean.setSuccess(false);
                        }
                        // Joins the BLE and GPS error texts with one space between them. Example:
                        // BLE "a" and GPS "b" give "a b", GPS alone gives "b", and with neither no
                        // message is set.
                        if (!TextUtils.isEmpty(temp.getErrorInfoBLE()) || !TextUtils.isEmpty(temp.getErrorInfoGPS())) {
                            String errorMessage = "";
                            if (!TextUtils.isEmpty(temp.getErrorInfoBLE())) {
                                errorMessage = errorMessage + temp.getErrorInfoBLE();
                            }
                            if (!TextUtils.isEmpty(temp.getErrorInfoGPS())) {
                                if (!TextUtils.isEmpty(temp.getErrorInfoBLE())) {
                                    errorMessage += " ";
                                }
                                errorMessage = errorMessage + temp.getErrorInfoGPS();
                            }
                            bean.setMessage(errorMessage);
                        }

                        // Unlike the GPS and BLE branches, combined records always carry full scan
                        // data, whatever the code.
                        UploadAttendanceModel.DataBean.ScanDataBean scanDataBean = new UploadAttendanceModel.DataBean.ScanDataBean();
                        scanDataBean.setDistance(temp.getDistance());
                        scanDataBean.setLocTag(temp.getSn());
                        scanDataBean.setElec(temp.getPower());
                        scanDataBean.setLatitude(temp.getLatitude() + "");
                        scanDataBean.setLongitude(temp.getLongitude() + "");
                        bean.setScanData(scanDataBean);
                        infoList.add(bean);
                    }
                    model.setData(infoList);
                } else {
                    // An unknown scan type returns null without any query and leaves every field
                    // unchanged.
                    return null;
                }

        // Serializes the header together with the data list built in the branch that ran.
        return JsonUtils.toJson(model);
    }

    public boolean hasLessBleCount() {
        // Counts every pending BLE row, not just one batch, and logs the number.
        int count = LitePal.count(BluetoothScanRecord.class);
        Logger.log("mqtt", "本地剩余ble考勤:" + count);

        // True while any row is left, so the caller can send another batch.
        return count > 0;
    }

    public boolean hasLessDoubleCount() {
        // Counts every pending combined row and logs the number.
        int count = LitePal.count(DoubleRecord.class);
        Logger.log("mqtt", "本地剩余double考勤:" + count);

        return count > 0;
    }

    public boolean hasLessGpsCount() {
        // Counts every pending GPS row and logs the number.
        int count = LitePal.count(GPSRecord.class);
        Logger.log("mqtt", "本地剩余gps考勤:" + count);

        return count > 0;
    }

    public void saveUPloadBLESize() {
        // Adds the size of the last BLE batch to the stored total, so calling it twice for one
        // batch counts that batch twice.
        int initCount = SpUtils.getInt("TOTAL_UPLOAD_BLE_COUNT");
        SpUtils.putInt("TOTAL_UPLOAD_BLE_COUNT", initCount + needUploadBLECount);
    }

    public void saveUPloadDOUBLESize() {
        // Adds the last combined batch size to its stored total in the same read-then-write way.
        int initCount = SpUtils.getInt("TOTAL_UPLOAD_DOUBLE_COUNT");
        SpUtils.putInt("TOTAL_UPLOAD_DOUBLE_COUNT", initCount + needUploadDOUBLECount);
    }

    public void saveUPloadGPSSize() {
        // Adds the last GPS batch size to its stored total in the same read-then-write way.
        int initCount = SpUtils.getInt("TOTAL_UPLOAD_GPS_COUNT");
        SpUtils.putInt("TOTAL_UPLOAD_GPS_COUNT", initCount + needUploadGPSCount);
    }
}

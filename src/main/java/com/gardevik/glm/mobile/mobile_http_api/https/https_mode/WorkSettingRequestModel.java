/*
 * Fetches the work configuration for a user and the project id stored in SpUtils, then turns the
 * server result into a WorkSettingResponse for the caller. Almost every setting is copied twice:
 * into the response object and into SpUtils under a fixed key, so other code can read it later
 * without the response. Active-location settings are also written into static fields of
 * ActiveLocationSettings, and dynamic-frequency settings are pushed into the DynamicFrequencyUtil
 * singleton. All of this work happens in the observer's onNext. Each onNext ends in exactly one
 * listener callback, and onSuccess comes only after every write is done.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.utils.DynamicFrequencyUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.google.gson.Gson;

import java.util.List;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import logging.Logger;

import location.ActiveLocationSettings;

/**
 * Holds no state of its own. Every result goes to the listener passed in, and every setting is
 * stored in SpUtils and in static or singleton objects shared with the rest of the app.
 */
public class WorkSettingRequestModel {
    /**
     * Tag used in the Logger call that records which project id was read.
     */
    private static final String TAG = "WorkSettingRequestModel";
    /**
     * Callback for one configuration fetch. onSuccess receives the fully built response. onError
     * receives the server message, a fixed text when the data is empty, a text with an exception
     * message, or a Throwable message, which may be null.
     */
    public interface GetWorkSettingListener {

        void onSuccess(WorkSettingResponse response);

        void onError(String error);
    }

    /**
     * The listener is called directly in the success, empty-data and observer-error paths. Only
     * the catch block checks it for null. The call returns right after subscribing, and the result
     * arrives later in onNext or onError.
     */
    public void getWorkSetting(String userId, GetWorkSettingListener getWorkSettingListener) {
        // The project id comes from a value stored earlier under "projectId", not from a
        // parameter. The request is still sent if that value is empty or missing.
        String projectId = SpUtils.getString("projectId");
        Logger.log(TAG, "项目id是" + projectId);

        // Whether this runs on a background thread depends on how getWorkConfig builds the
        // Observable, which the shown code does not set.
        MyOpenRequestManager.getInstance().getWorkConfig(userId, projectId).subscribe(new Observer<GardevikResult<WorkConfigResponse>>() {
            // The Disposable is not kept, so this class offers no way to cancel the request once
            // it has started.
            @Override
            public void onSubscribe(Disposable d) {

            }

            // All parsing is inside one try block. If any step throws, the writes to SpUtils and
            // the static settings made before that step stay in place, and the caller gets onError
            // instead of onSuccess.
            @Override
            public void onNext(GardevikResult<WorkConfigResponse> otherAppHeartbeatResponseGardevikResult) {
                try {
                    if (otherAppHeartbeatResponseGardevikResult.isSuccess()) {
                        if (otherAppHeartbeatResponseGardevikResult.getData() != null) {
                            // These are fallback values: 600 for the GPS and BLE report intervals
                            // and 4 for the BLE scan duration. They stay in the response only when
                            // the matching geo or BLE config below is missing.
                            WorkSettingResponse workSettingResponse = new WorkSettingResponse();
                            workSettingResponse.setGpsReportInterval(600);
                            workSettingResponse.setBleReportInterval(600);
                            workSettingResponse.setBleDurationTime(4);

                            WorkConfigResponse workConfigResponse = otherAppHeartbeatResponseGardevikResult.getData();
                            // The user-check flag is stored and set on the response in every
                            // success path, whether or not no-feeling location is enabled.
                            SpUtils.putBoolean("DEVICE_LOGIN_USER_CHECK_ENABLED", workConfigResponse.isDeviceLoginUserCheckEnabled());
                            workSettingResponse.setDeviceLoginUserCheckEnabled(workConfigResponse.isDeviceLoginUserCheckEnabled());
                            Boolean foregroundService = workConfigResponse.getNoFeelingForegroundService();
                            // A null Boolean from the server counts as false. For example, a
                            // missing field gives false, not a NullPointerException from unboxing.
                            boolean noFeelingForegroundService = foregroundService != null && foregroundService;
                            SpUtils.putBoolean("NO_FEELING_FOREGROUND_SERVICE", noFeelingForegroundService);
                            workSettingResponse.setNoFeelingForegroundService(noFeelingForegroundService);
                            // Chooses between filling the no-feeling settings from the server and
                            // writing "off" values. When a value is not written, SpUtils and the
                            // response keep whatever they held before.
                            boolean precondition = workConfigResponse.isNoFeelingLocationEnabled();
                            if (precondition) {
                                WorkConfigResponse.NoFeelingLocationConfig noFeelingLocationBean = workConfigResponse.getNoFeelingLocationConfig();
                                // When enabled is true but the config object is missing, the else
                                // branch further down sets only part of the response fields and
                                // part of the stored keys.
                                if (noFeelingLocationBean != null) {
                                    workSettingResponse.setWorkHourStart(noFeelingLocationBean.getWorkHourStart());
                                    workSettingResponse.setWorkHourEnd(noFeelingLocationBean.getWorkHourEnd());
                                    workSettingResponse.setNonWorkHourKeepAlive(noFeelingLocationBean.isNonWorkHourKeepAlive());
                                    SpUtils.putBoolean("NON_WORKTIME_KEEP_ALIVE", noFeelingLocationBean.isNonWorkHourKeepAlive());
                                    try {
                                        // Turns "HH:mm" start and end times into one dash-joined
                                        // key. For example, "08:30" and "17:45" become
                                        // "08-30-17-45". A value without a colon fails at index 1,
                                        // and a null value fails at split. Both are swallowed
                                        // here, so the plain start and end strings are still
                                        // stored below.
                                        String[] startTimes = noFeelingLocationBean.getWorkHourStart().split(":");
                                        String[] endTimes = noFeelingLocationBean.getWorkHourEnd().split(":");
                                        SpUtils.putString("WORK_TIME_DURATION2", startTimes[0] + "-" + startTimes[1] + "-" + endTimes[0] + "-" + endTimes[1]);
                                    } catch (Exception e) {
                                        // 时间格式不符时忽略
                                    }
                                    // The raw strings are stored whether or not the dash-joined
                                    // form above succeeded.
                                    SpUtils.putString("workHourStart", noFeelingLocationBean.getWorkHourStart());
                                    SpUtils.putString("workHourEnd", noFeelingLocationBean.getWorkHourEnd());
                                    workSettingResponse.setNoFeelingGpsAvailable(noFeelingLocationBean.isGeoLocationEnabled());
                                    workSettingResponse.setNoFeelingBleAvailable(noFeelingLocationBean.isBleLocationEnabled());
                                    workSettingResponse.setNearbyDeviceCheckEnabled(noFeelingLocationBean.isNearbyDeviceCheckEnabled());
                                    workSettingResponse.setNearbyDeviceCheckDistance(noFeelingLocationBean.getNearbyDeviceCheckDistance());


                                    SpUtils.putBoolean("NO_FEELING_GPS", noFeelingLocationBean.isGeoLocationEnabled());
                                    SpUtils.putBoolean("NO_FEELING_BLE", noFeelingLocationBean.isBleLocationEnabled());
                                    SpUtils.putBoolean("NEARBY_DEVICE_CHECK_ENABLED", noFeelingLocationBean.isNearbyDeviceCheckEnabled());
                                    // The distance is cast to float because it is stored through
                                    // putFloat. Any extra precision in the server value is dropped
                                    // in storage, but the response keeps the uncast value.
                                    SpUtils.putFloat("NEARBY_DEVICE_CHECK_DISTANCE", (float) noFeelingLocationBean.getNearbyDeviceCheckDistance());

                                    // 无感模式的gps
                                    WorkConfigResponse.NoFeelingLocationConfig.GeoConfig gpsBean = workConfigResponse.getNoFeelingLocationConfig().getGeoConfig();
                                    if (gpsBean != null) {
                                        workSettingResponse.setGpsReportInterval(gpsBean.getReportInterval());
                                        SpUtils.putInt("workReportInterval", gpsBean.getReportInterval());
                                        SpUtils.putInt("noFeelingExpectMaxAccuracy", gpsBean.getExpectMaxAccuracy());
                                        SpUtils.putInt("noFeelingLocationTimeOut", gpsBean.getTimeout());
                                        workSettingResponse.setNoFeelingLocationExpectMaxAccuracy(gpsBean.getExpectMaxAccuracy());
                                        workSettingResponse.setNoFeelingLocationTimeout(gpsBean.getTimeout());
                                    }
                                    // 无感模式的蓝牙
                                    WorkConfigResponse.NoFeelingLocationConfig.BleConfig bleBean = workConfigResponse.getNoFeelingLocationConfig().getBleConfig();
                                    // When present, the interval and scan duration here replace
                                    // the defaults of 600 and 4. Only the scan duration is stored
                                    // in SpUtils.
                                    if (bleBean != null) {
                                        workSettingResponse.setBleReportInterval(bleBean.getReportInterval());
                                        workSettingResponse.setBleDurationTime(bleBean.getScanDurationTime());
                                        SpUtils.putInt("workScanDurationTime", bleBean.getScanDurationTime());
                                    }
                                    // 无感模式的辅助定位
                                    SpUtils.putBoolean("ASSIST_LOCATION_ENABLED", noFeelingLocationBean.isAssistLocationEnabled());
                                    workSettingResponse.setAssistLocationEnabled(noFeelingLocationBean.isAssistLocationEnabled());
                                    WorkConfigResponse.NoFeelingLocationConfig.AssistConfig assistConfig = workConfigResponse.getNoFeelingLocationConfig().getAssistConfig();
                                    if (assistConfig != null) {
                                        SpUtils.putInt("ASSIST_LOCATION_REPORT_INTERVAL", assistConfig.getReportInterval());
                                        workSettingResponse.setAssistLocationReportInterval(assistConfig.getReportInterval());
                                        SpUtils.putBoolean("ASSIST_LOCATION_GPS_FIRST", assistConfig.isGpsFirst());
                                        workSettingResponse.setAssistLocationGPSFirst(assistConfig.isGpsFirst());
                                    }

                                    // 无感模式的【云端计算】
                                    workSettingResponse.setCloudComputingEnabled(noFeelingLocationBean.isCloudComputingEnabled());
                                    SpUtils.putBoolean("CLOUD_COMPUTING_ENABLED", noFeelingLocationBean.isCloudComputingEnabled());
                                    WorkConfigResponse.NoFeelingLocationConfig.CloudComputingConfig cloudComputingConfig = noFeelingLocationBean.getCloudComputingConfig();
                                    // When the cloud computing config is missing, all four
                                    // sub-flags are set to false both in the response and in
                                    // storage. This way a config that was turned off earlier does
                                    // not leave old true values behind.
                                    if (cloudComputingConfig != null) {
                                        workSettingResponse.setCloudComputingAmapEnabled(cloudComputingConfig.isAmapEnabled());
                                        workSettingResponse.setCloudComputingAmapGpsFirst(cloudComputingConfig.isAmapGpsFirst());
                                        workSettingResponse.setCloudComputingCacheEnabled(cloudComputingConfig.isCacheEnabled());
                                        workSettingResponse.setCloudComputingRawEnabled(cloudComputingConfig.isRawEnabled());

                                        SpUtils.putBoolean("CLOUD_COMPUTING_AMAP_ENABLED", cloudComputingConfig.isAmapEnabled());
                                        SpUtils.putBoolean("CLOUD_COMPUTING_AMAP_GPS_FIRST", cloudComputingConfig.isAmapGpsFirst());
                                        SpUtils.putBoolean("CLOUD_COMPUTING_CACHE_ENABLED", cloudComputingConfig.isCacheEnabled());
                                        SpUtils.putBoolean("CLOUD_COMPUTING_RAW_ENABLED", cloudComputingConfig.isRawEnabled());
                                    } else {
                                        workSettingResponse.setCloudComputingAmapEnabled(false);
                                        workSettingResponse.setCloudComputingAmapGpsFirst(false);
                                        workSettingResponse.setCloudComputingCacheEnabled(false);
                                        workSettingResponse.setCloudComputingRawEnabled(false);

                                        SpUtils.putBoolean("CLOUD_COMPUTING_AMAP_ENABLED", false);
                                        SpUtils.putBoolean("CLOUD_COMPUTING_AMAP_GPS_FIRST", false);
                                        SpUtils.putBoolean("CLOUD_COMPUTING_CACHE_ENABLED", false);
                                        SpUtils.putBoolean("CLOUD_COMPUTING_RAW_ENABLED", false);
                                    }

                                    // 动态频率采集配置
                                    workSettingResponse.setDynamicFrequencyEnabled(noFeelingLocationBean.isDynamicFrequencyEnabled());
                                    // The list may be null and is passed unchanged to both the
                                    // response and DynamicFrequencyUtil. Any handling of null is
                                    // left to those two.
                                    List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> dynamicFrequencyConfig = noFeelingLocationBean.getDynamicFrequencyConfig();
                                    workSettingResponse.setDynamicFrequencyConfig(dynamicFrequencyConfig);
                                    // Updates shared state in the singleton, so any later reader
                                    // sees the new frequency settings even if this call later ends
                                    // in onError.
                                    DynamicFrequencyUtil.getInstance().updateConfig(noFeelingLocationBean.isDynamicFrequencyEnabled(), dynamicFrequencyConfig);

                                    // Wi-Fi 列表采集 开关
                                    SpUtils.putBoolean("WIFI_LIST_SCAN_ENABLED", noFeelingLocationBean.isWifiListScanEnabled());
                                    // 获取设备摇一摇开关
                                    SpUtils.putBoolean("GET_SHAKE_INFO_ENABLED", noFeelingLocationBean.isGetShakeInfoEnabled());
                                    // 获取设备高度信息开关
                                    SpUtils.putBoolean("GET_HIGH_INFO_ENABLED", noFeelingLocationBean.isGetHighInfoEnabled());

                                    workSettingResponse.setWifiListScanEnabled(noFeelingLocationBean.isWifiListScanEnabled());
                                    workSettingResponse.setGetShakeInfoEnabled(noFeelingLocationBean.isGetShakeInfoEnabled());
                                    workSettingResponse.setGetHighInfoEnabled(noFeelingLocationBean.isGetHighInfoEnabled());
                                } else {
                                    // Only these response fields are cleared here. Stored keys
                                    // such as NO_FEELING_GPS, CLOUD_COMPUTING_ENABLED and the
                                    // DynamicFrequencyUtil config are not touched in this branch.
                                    workSettingResponse.setNoFeelingBleAvailable(false);
                                    workSettingResponse.setNoFeelingGpsAvailable(false);
                                    workSettingResponse.setNearbyDeviceCheckEnabled(false);
                                    workSettingResponse.setNearbyDeviceCheckDistance(0);

                                    // 默认关闭【云端计算】
                                    workSettingResponse.setCloudComputingAmapEnabled(false);

                                    // 动态频率
                                    workSettingResponse.setDynamicFrequencyEnabled(false);
                                    // Clears the list on the response only. The
                                    // DynamicFrequencyUtil singleton is not updated here.
                                    workSettingResponse.setDynamicFrequencyConfig(null);

                                    // The three capture switches are turned off in storage only,
                                    // not on the response.
                                    SpUtils.putBoolean("WIFI_LIST_SCAN_ENABLED", false);
                                    SpUtils.putBoolean("GET_SHAKE_INFO_ENABLED", false);
                                    SpUtils.putBoolean("GET_HIGH_INFO_ENABLED", false);
                                }
                            } else {
                                // With no-feeling location disabled, the stored flags are forced
                                // off and dynamic frequency is reset through updateConfig(false,
                                // null). The response object keeps the values it had before this
                                // branch.
                                SpUtils.putBoolean("NO_FEELING_GPS", false);
                                SpUtils.putBoolean("NO_FEELING_BLE", false);
                                SpUtils.putBoolean("NEARBY_DEVICE_CHECK_ENABLED", false);
                                SpUtils.putFloat("NEARBY_DEVICE_CHECK_DISTANCE", 0);

                                // 关闭【云端计算】
                                SpUtils.putBoolean("CLOUD_COMPUTING_ENABLED", false);

                                // 关闭动态频率和采集开关
                                DynamicFrequencyUtil.getInstance().updateConfig(false, null);
                                SpUtils.putBoolean("WIFI_LIST_SCAN_ENABLED", false);
                                SpUtils.putBoolean("GET_SHAKE_INFO_ENABLED", false);
                                SpUtils.putBoolean("GET_HIGH_INFO_ENABLED", false);
                            }

                            // When this block is missing, none of the active-location keys or
                            // ActiveLocationSettings fields are changed. They keep their earlier
                            // values.
                            WorkConfigResponse.ActiveLocationConfig activeLocationConfig = workConfigResponse.getActiveLocationConfig();
                            if (activeLocationConfig != null) {
                                // If the list itself is null, the loop throws. The catch block
                                // then reports the error, after the no-feeling settings above have
                                // already been stored.
                                List<String> geoLocationClients = activeLocationConfig.getGeoLocationClients();
                                StringBuilder sb = new StringBuilder();
                                // Joins the client names with a comma after each one. For example,
                                // ["raw","amap"] gives "raw,amap," and an empty list gives "".
                                for (String client : geoLocationClients) {
                                    sb.append(client);
                                    sb.append(",");
                                }
                                // 只区分 raw 和 amap
                                String geoLocationClientString = sb.toString();
                                // The checks match substrings, not whole names. "raw,amap," gives
                                // 0, "raw," gives 1, "amap," gives 2, and "" or any other names
                                // give 0.
                                if (geoLocationClientString.contains("raw") && geoLocationClientString.contains("amap")) {
                                    ActiveLocationSettings.sdk = 0;
                                } else if (geoLocationClientString.contains("raw")) {
                                    ActiveLocationSettings.sdk = 1;
                                } else if (geoLocationClientString.contains("amap")) {
                                    ActiveLocationSettings.sdk = 2;
                                } else {
                                    // 默认为 both
                                    ActiveLocationSettings.sdk = 0;
                                }
                                // Stores the chosen SDK value so it is still available after a
                                // restart, when the static field starts over.
                                SpUtils.putInt("INITIATIVE_SDK", ActiveLocationSettings.sdk);

                                // raw 的日志开关
                                SpUtils.putBoolean("INITIATIVE_LOCATIN_LOG", activeLocationConfig.isMixLocationLogEnabled());
                                // Sets the same flag in three places: storage, the static settings
                                // and the response.
                                ActiveLocationSettings.mixLocationLog = activeLocationConfig.isMixLocationLogEnabled();
                                workSettingResponse.setMixLocationLogEnabled(activeLocationConfig.isMixLocationLogEnabled());

                                // The joined string, including its trailing comma, is what callers
                                // receive as the client list.
                                workSettingResponse.setGeoLocationClients(geoLocationClientString);

                                // 主动定位 raw 和高德的配置
                                if (activeLocationConfig.getGeoConfig() != null) {
                                    WorkConfigResponse.ActiveLocationConfig.GeoConfig.RawConfig rawConfig = activeLocationConfig.getGeoConfig().getRawConfig();
                                    if (rawConfig != null) {
                                        // The raw timeout is written to the static field, to
                                        // storage and to the response.
                                        ActiveLocationSettings.rawTimeOut = rawConfig.getTimeout();
                                        SpUtils.putInt("INITIATIVE_ORIGINAL_CONFIG_TIME_OUT", rawConfig.getTimeout());
                                        workSettingResponse.setInitiativeOriginalConfigTimeOut(rawConfig.getTimeout());
                                    }
                                    WorkConfigResponse.ActiveLocationConfig.GeoConfig.AmapConfig amapConfig = activeLocationConfig.getGeoConfig().getAmapConfig();
                                    if (amapConfig != null) {
                                        // The Amap GPS-first flag is kept in the same three places
                                        // as the raw timeout.
                                        ActiveLocationSettings.amapGpsFirst = amapConfig.isGpsFirst();
                                        SpUtils.putBoolean("INITIATIVE_AMAP_CONFIG_GPS_FIRST", amapConfig.isGpsFirst());
                                        workSettingResponse.setInitiativeAmapConfigGPSFirst(amapConfig.isGpsFirst());
                                    }
                                }
                                // 本地人脸比对开关
                                SpUtils.putBoolean("LOCAL_FACE_COMPARE_ENABLE", activeLocationConfig.isLocalFaceCompareEnable());
                                workSettingResponse.setLocalFaceCompareEnable(activeLocationConfig.isLocalFaceCompareEnable());

                                WorkConfigResponse.ActiveLocationConfig.LocalFaceCompareConfig localFaceCompareConfig = activeLocationConfig.getLocalFaceCompareConfig();
                                if (localFaceCompareConfig != null) {
                                    workSettingResponse.setLocalFaceCompareScore(localFaceCompareConfig.getLocalFaceCompareScore());
                                    workSettingResponse.setLocalFaceCompareCollectionEnable(localFaceCompareConfig.isLocalFaceCompareCollectionEnable());

                                    // 是否开启人像采集
                                    if (localFaceCompareConfig.isLocalFaceCompareCollectionEnable()) {
                                        // 开启
                                        SpUtils.putFloat("LOCAL_FACE_COMPARE_SCORE", (float) localFaceCompareConfig.getLocalFaceCompareScore());
                                        SpUtils.putBoolean("LOCAL_FACE_COMPARE_COLLECTION_ENABLE", true);
                                    } else {
                                        // Removing the score together with the flag keeps an old
                                        // threshold from outliving a disabled collection setting.
                                        SpUtils.remove("LOCAL_FACE_COMPARE_SCORE");
                                        SpUtils.remove("LOCAL_FACE_COMPARE_COLLECTION_ENABLE");
                                    }

                                } else {
                                    // With no face-compare config, the response gets a score of 0
                                    // and collection off, and both stored keys are removed.
                                    workSettingResponse.setLocalFaceCompareScore(0);
                                    workSettingResponse.setLocalFaceCompareCollectionEnable(false);
                                    SpUtils.remove("LOCAL_FACE_COMPARE_SCORE");
                                    SpUtils.remove("LOCAL_FACE_COMPARE_COLLECTION_ENABLE");
                                }

                                WorkConfigResponse.ActiveLocationConfig.PreventCheatConfig preventCheatConfig = activeLocationConfig.getPreventCheatConfig();
                                // Controls the illegal-app check and the liveness level.
                                if (preventCheatConfig != null) {
                                    // 风险APP列表
                                    SpUtils.putBoolean("ILLEAGAL_APP_CHECK_ENABLE", preventCheatConfig.isIllegalAppCheckEnabled());
                                    workSettingResponse.setIllegalAppCheckEnabled(preventCheatConfig.isIllegalAppCheckEnabled());

                                    SpUtils.putString("LIVENESS_CHECK_LEVEL", preventCheatConfig.getLivenessCheckLevel());
                                    workSettingResponse.setLivenessCheckLevel(preventCheatConfig.getLivenessCheckLevel());

                                    // The list is stored as JSON text through Gson. A null or
                                    // empty list is stored as "", so readers must check for that
                                    // before parsing.
                                    List<WorkConfigResponse.ActiveLocationConfig.PreventCheatConfig.IllegalApp> illegalApps = preventCheatConfig.getIllegalApps();
                                    if (illegalApps != null && illegalApps.size() > 0) {
                                        SpUtils.putString("ILLEAGAL_APPS", new Gson().toJson(illegalApps));
                                    } else {
                                        SpUtils.putString("ILLEAGAL_APPS", "");
                                    }
                                } else {
                                    // With no prevent-cheat config, the check is turned off and
                                    // the liveness level falls back to "L1". The stored
                                    // ILLEAGAL_APPS value is left as it was.
                                    SpUtils.putBoolean("ILLEAGAL_APP_CHECK_ENABLE", false);
                                    workSettingResponse.setIllegalAppCheckEnabled(false);
                                    SpUtils.putString("LIVENESS_CHECK_LEVEL", "L1");
                                    workSettingResponse.setLivenessCheckLevel("L1");
                                }
                            }
                            // Reached only after every write above has succeeded, so a listener
                            // that reads SpUtils here sees the new values.
                            getWorkSettingListener.onSuccess(workSettingResponse);
                        } else {
                            // The server reported success but sent no data. Nothing is stored in
                            // this case.
                            getWorkSettingListener.onError("工作配置为空");
                        }
                    } else {
                        // The server's own message is passed on unchanged.
                        getWorkSettingListener.onError(otherAppHeartbeatResponseGardevikResult.getMessage());
                    }
                } catch (Exception e) {
                    // Also catches failures thrown from inside the listener's onSuccess. Those are
                    // reported back through the same listener's onError.
                    if (getWorkSettingListener != null)
                        getWorkSettingListener.onError("处理工作配置异常" + e.getMessage());
                }
            }

            // Transport or stream errors skip all processing. Only the Throwable message is passed
            // on, and it may be null.
            @Override
            public void onError(Throwable e) {
                getWorkSettingListener.onError(e.getMessage());
            }

            // Nothing is done on completion, because the result has already been delivered in
            // onNext.
            @Override
            public void onComplete() {

            }
        });
    }
}

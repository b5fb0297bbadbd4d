/*
 * Gathers device, app, login, permission and work-configuration status for diagnostics, and
 * returns it either as a readable multi-line string or as a PostUploadInfoBody ready for upload.
 * Both builders read every value through the public getters of one lazily created instance. Most
 * getters re-read their source on each call, store the result in an instance field and log it.
 * Factory name, system version, total memory and install time are read once and then kept. Sources
 * are SpUtils preferences, FactoryInfo, MyNetWorkInfo and a LitePal count of BeatHeart rows; the
 * static vsersionCode, appStartTime, deviceModel and serialNumber are never assigned here, so they
 * keep their defaults until set from outside.
 */
package com.gardevik.glm.mobile.mobile_http_api.deviceinfo;

import util.DeviceUtil;
import logging.Logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostUploadInfoBody;
import com.gardevik.glm.mobile.mobile_http_api.utils.DynamicFrequencyUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.TimeUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.UniqueDeviceFingerprint;
import com.gardevik.unifyface.mysql.sqlmodel.BeatHeart;

import org.litepal.LitePal;

/**
 * @ describe 数据上传公共方法
 */
public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";

    /**
     * Static and read by both builders, but never assigned in this class, so it reports 0 until
     * other code sets it.
     */
    public static int vsersionCode;//app版本
    /**
     * Cache with 0 meaning not yet read; if the real source also yields 0, getInstallTime queries
     * it again on every call.
     */
    private long installTime;//安装时间
    private int gpsUploadToday;//今日Phone定位上传数
    private int bleUploadToday;//今日BLE定位上传数
    private int mergeUploadToday;//今日混合定位上传数
    private String factoryName;//厂商
    private String systemVersion;//系统版本
    private String totalMemory;//设备总内存
    private String availableMemory;//设备可用内存
    private String appUseMemory;//应用已用内存
    private int battery;//电池
    private int offline;//0登出，1登入
    private int gpsWaitPostData;//Phone定位待上传数据
    private int bleWaitPostData;//BLE定位待上传数据
    private int mergeWaitPostData;//混合定位待上传数据
    private long startTime;//应用启动时间
    /**
     * Static source that getStartTime copies into startTime; it stays 0 until assigned elsewhere.
     */
    public static long appStartTime;//应用启动时间
    private int gpsSwitch;//手机定位开关 0关闭,1开启
    private int bleSwitch;//BLE开关 0关闭,1开启
    private int workConfigUse;//工作配置来源 0本地 1服务端
    /**
     * Starts at 0 and is overwritten with 0, 1 or 2 on every getContinueRunning call.
     */
    private int continueRunning = 0;
    private String workerName;//工人姓名
    private String workStart;//工人工作开始时间
    private String workEnd;//工人工作结束时间
    private String signalStrong;//信号强度（网络类型、制式）
    private int reportInterval;//员工位置上报间隔 单位：秒
    private int noFeelingGpsAuth;//无感考勤授权 0关闭 1开启
    private int noFeelingBleAuth;//楼层无感注册授权 0关闭 1开启
    private int bleDurationTimeReal;//当前使用的扫描持续时间
    /**
     * Refreshed by each getRecentLocalBeatHeatCount call; it is never read here from the field
     * itself.
     */
    private int recentLocalBeatHeatCount;//本地2小时内心跳数量

    private long recentLoginTime;//最近登录时间

    /**
     * A Boolean wrapper so that null means not yet computed. Only a successful lookup fills it, so
     * a null context or an exception leaves it null and the next call tries again.
     */
    private Boolean isInstalledByZhuoyiCached; // 在类中加一个缓存字段（只算一次）


    /**
     * Both start empty and are copied straight into the report and the upload body, so they must
     * be set before building or empty values go out.
     */
    public static String deviceModel = "";//设备型号
    public static String serialNumber = "";//序列号


    /**
     * 单例private的构造函数用于避免外界直接调用构造方法创建对象
     */
    private DeviceInfoUtils() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call,
     * which gives lazy, thread-safe creation of the single instance without explicit locking.
     */
    private static class Singleton {
        public static final DeviceInfoUtils deviceInfoUtils = new DeviceInfoUtils();
    }

    public static DeviceInfoUtils getInstance() {
        return Singleton.deviceInfoUtils;
    }

    /**
     * 通用打印
     *
     * @param context
     */
    public String buildDeviceInfoString(Context context) {
        StringBuilder sb = new StringBuilder();

        //换行
        sb.append("\n");
        // Uses the cached installer check, so only the first successful call queries the package
        // manager.
        boolean installedByZhuoyi = isInstalledByZhuoyi(context);
        sb.append("是否通过卓易通安装:" + (installedByZhuoyi ? "是" : "否"));

        //换行
        sb.append("\n");
        sb.append("硬件指纹:" + UniqueDeviceFingerprint.getSystemInstallTimeIdentifier());
        //换行
        sb.append("\n");
        sb.append("获取时间:" + DeviceUtil.formatTime(System.currentTimeMillis()));
        //换行
        sb.append("\n");
        sb.append("应用版本:" + vsersionCode);
        //换行
        sb.append("\n");
        sb.append("安装时间:" + DeviceUtil.formatTime(getInstallTime(context)));
        //换行
        sb.append("\n");
        sb.append("应用启动时间:" + DeviceUtil.formatTime(getStartTime()));
        //换行
        sb.append("\n");
        sb.append("最近登录时间:" + DeviceUtil.formatTime(getRecentLoginTime()));
        //换行
        sb.append("\n");
        sb.append("0登出 1登入:" + getIsOffline());
        //换行
        sb.append("\n");
        sb.append("工人名字:" + getWorkerName());
        //换行
        sb.append("\n");
        sb.append("workerId:" + SpUtils.getString("id_worker"));
        //换行
        sb.append("\n");
        sb.append("projectId:" + SpUtils.getString("projectId"));
        //换行
        sb.append("\n");
        sb.append("registrationId:" + SpUtils.getString("registrationId"));
        //换行
        sb.append("\n");
        sb.append("deviceCode:" + SpUtils.getString("DEVICE_CODE"));
        //换行
        sb.append("\n");
        sb.append("厂商:" + getFactoryName());
        //换行
        sb.append("\n");
        sb.append("应用型号:" + deviceModel);
        //换行
        sb.append("\n");
        sb.append("序列号:" + serialNumber);
        //换行
        sb.append("\n");
        sb.append("系统版本:" + getSystemVersion());
        //换行
        sb.append("\n");
        sb.append("是否持续运行 0无需心跳 1有效 2无效:" + getContinueRunning());
        //换行
        sb.append("\n");
        sb.append("最近两小时本地心跳次数:" + getRecentLocalBeatHeatCount());
        //换行
        sb.append("\n");
        sb.append("无感考勤授权:" + getNoFeelingGpsAuth());
        //换行
        sb.append("\n");
        sb.append("楼层定位授权:" + getNoFeelingBleAuth());
        //换行
        sb.append("\n");
        sb.append("GPS今日上传:" + getGpsUploadToday());
        //换行
        sb.append("\n");
        sb.append("BLE今日上传:" + getBleUploadToday());
        //换行
        sb.append("\n");
        sb.append("混合今日上传:" + getMergeUploadToday());
        //换行
        sb.append("\n");
        sb.append("GPS待上传:" + getGpsWaitPostData());
        //换行
        sb.append("\n");
        sb.append("BLE待上传:" + getBleWaitPostData());
        //换行
        sb.append("\n");
        sb.append("混合待上传:" + getMergeWaitPostData());
        //换行
        sb.append("\n");
        sb.append("定位开关:" + getGpsSwitch(context));
        //换行
        sb.append("\n");
        sb.append("蓝牙开关:" + getBleSwitch());
        //换行
        sb.append("\n");
        // Permission lines come from flags saved in preferences, not from a live permission query,
        // so they are only as current as whoever last wrote those flags.
        if (SpUtils.getBoolean("HAS_NOTIFYCATION_PERMISSION")) {
            sb.append("通知权限:开");
        } else {
            sb.append("通知权限:关");
        }
        //换行
        sb.append("\n");
        // The location line depends on NO_FEELING_GPS. When it is true, the background-location
        // flag is shown under the always-location label; otherwise the foreground flag is shown.
        // For example, NO_FEELING_GPS true, background false and front true gives "始终定位权限:关" even
        // though foreground access is recorded as granted.
        if (SpUtils.getBoolean("NO_FEELING_GPS")) {
            if (SpUtils.getBoolean("HAS_BACKGROUND_LOCATION_PERMISSION")) {
                sb.append("始终定位权限:开");
            } else {
                sb.append("始终定位权限:关");
            }
        } else if (SpUtils.getBoolean("HAS_FRONT_LOCATION_PERMISSION")) {
            sb.append("定位权限:开");
        } else {
            sb.append("定位权限:关");
        }
        //换行
        sb.append("\n");
        if (SpUtils.getBoolean("HAS_BLUETOOTH_PERMISSION")) {
            sb.append("蓝牙权限:开");
        } else {
            sb.append("蓝牙权限:关");
        }
        //换行
        sb.append("\n");
        sb.append("网络:" + getSignalStrong(context));
        //换行
        sb.append("\n");
        sb.append("电池:" + getBattery(context));
        //换行
        sb.append("\n");
        sb.append("设备总内存:" + getTotalMemory(context));
        //换行
        sb.append("\n");
        sb.append("设备可用内存:" + getAvailableMemory(context));
        //换行
        sb.append("\n");
        sb.append("应用已用内存:" + getAppUseMemory());
        //换行
        sb.append("\n");
        sb.append("工作配置使用 0本地 1服务端:" + getWorkConfigUse());
        //换行
        sb.append("\n");
        // The "real" values come from either the local or the server keys, depending on
        // WORK_CONFIG_USE_LOCAL. The entries below them show only the server-side configured
        // values.
        sb.append("实际工作开始时间:" + getWorkStartReal());
        //换行
        sb.append("\n");
        sb.append("实际工作结束时间:" + getWorkEndReal());
        //换行
        sb.append("\n");
        sb.append("实际工作频率:" + getReportIntervalReal());
        //换行
        sb.append("\n");
        sb.append("实际扫描持续时间:" + getBleDurationTimeReal());
        //换行
        sb.append("\n");
        sb.append("工作开始时间:" + getWorkStart());
        //换行
        sb.append("\n");
        sb.append("工作结束时间:" + getWorkEnd());
        //换行
        sb.append("\n");
        sb.append("工作频率:" + getReportInterval());
        //换行
        sb.append("\n");
        sb.append("扫描持续时间:" + getBleDurationTime());
        //换行
        sb.append("\n");

        String baseDataDesc = sb.toString();
        return baseDataDesc;

    }


    /**
     * 构建本地日志上报数据
     */
    public PostUploadInfoBody buildPostUploadInfoBody(String appName, Context context) {
        PostUploadInfoBody postUploadInfoBody = new PostUploadInfoBody();
        postUploadInfoBody.setAppName(appName);
        postUploadInfoBody.setAppVersion(vsersionCode + "");
        postUploadInfoBody.setDeviceModel(deviceModel);
        postUploadInfoBody.setTs(System.currentTimeMillis());
        postUploadInfoBody.setSerialNumber(serialNumber);
        postUploadInfoBody.setWorkerId(SpUtils.getString("id_worker"));
        postUploadInfoBody.setProjectId(SpUtils.getString("projectId"));
        postUploadInfoBody.setRegistrationId(SpUtils.getString("registrationId"));


        // Permissions are encoded as 1 or 0 using the same branch rules as buildDeviceInfoString,
        // so the text report and the upload agree for the same stored flags.
        PostUploadInfoBody.PermissionDTO permission = new PostUploadInfoBody.PermissionDTO();
        //设置通知权限 0关闭  1开启
        if (SpUtils.getBoolean("HAS_NOTIFYCATION_PERMISSION")) {
            permission.setNotification(1);
        } else {
            permission.setNotification(0);
        }
        //设置定位权限 0关闭  1开启
        if (SpUtils.getBoolean("NO_FEELING_GPS")) {
            if (SpUtils.getBoolean("HAS_BACKGROUND_LOCATION_PERMISSION")) {
                permission.setGps(1);
            } else {
                permission.setGps(0);
            }
        } else if (SpUtils.getBoolean("HAS_FRONT_LOCATION_PERMISSION")) {
            permission.setGps(1);
        } else {
            permission.setGps(0);
        }
        //设置蓝牙权限 0关闭  1开启
        if (SpUtils.getBoolean("HAS_BLUETOOTH_PERMISSION")) {
            permission.setBluetooth(1);
        } else {
            permission.setBluetooth(0);
        }
        //设置自启动权限 0关闭  1开启,一直为关
        permission.setSelfStarting(0);
        postUploadInfoBody.setPermission(permission);

        postUploadInfoBody.setInstallTime(getInstallTime(context));
        postUploadInfoBody.setWorkerName(getWorkerName());
        postUploadInfoBody.setGpsUploadToday(getGpsUploadToday());
        postUploadInfoBody.setBleUploadToday(getBleUploadToday());
        postUploadInfoBody.setMergeUploadToday(getMergeUploadToday());
        // This local variable shadows the field, so the override below affects only the upload
        // body. The cached factoryName and the text report keep the manufacturer value.
        String factoryName = getFactoryName();
        // If the installer check succeeds, the manufacturer is replaced by the fixed string
        // "zhuoyi" in the body.
        if (isInstalledByZhuoyi(context)) {
            factoryName = "zhuoyi";
        }
        postUploadInfoBody.setFactoryName(factoryName);
        postUploadInfoBody.setSystemVersion(getSystemVersion());
        postUploadInfoBody.setTotalMemory(getTotalMemory(context));
        postUploadInfoBody.setAvailableMemory(getAvailableMemory(context));
        postUploadInfoBody.setAppUseMemory(getAppUseMemory());
        postUploadInfoBody.setBattery(getBattery(context));
        postUploadInfoBody.setOffline(getIsOffline());
        postUploadInfoBody.setGpsWaitPostData(getGpsWaitPostData());
        postUploadInfoBody.setBleWaitPostData(getBleWaitPostData());
        postUploadInfoBody.setMergeWaitPostData(getMergeWaitPostData());
        postUploadInfoBody.setSignalStrong(getSignalStrong(context));
        postUploadInfoBody.setStartTime(getStartTime());
        postUploadInfoBody.setGpsSwitch(getGpsSwitch(context));
        postUploadInfoBody.setBleSwitch(getBleSwitch());
        postUploadInfoBody.setNoFeelingGpsAuth(getNoFeelingGpsAuth());
        postUploadInfoBody.setNoFeelingBleAuth(getNoFeelingBleAuth());
        postUploadInfoBody.setWorkConfigUse(getWorkConfigUse());
        postUploadInfoBody.setWorkStart(getWorkStart());
        postUploadInfoBody.setWorkEnd(getWorkEnd());
        postUploadInfoBody.setReportInterval(getReportInterval());
        postUploadInfoBody.setBleDurationTime(getBleDurationTime());
        // Sends the values actually in use alongside the configured ones set just above, the same
        // pairing the text report shows.
        postUploadInfoBody.setWorkStartReal(getWorkStartReal());
        postUploadInfoBody.setWorkEndReal(getWorkEndReal());
        postUploadInfoBody.setBleDurationTimeReal(getBleDurationTimeReal());
        postUploadInfoBody.setReportIntervalReal(getReportIntervalReal());
        postUploadInfoBody.setContinueRunning(getContinueRunning());
        postUploadInfoBody.setRecentLocalBeatHeatCount(getRecentLocalBeatHeatCount());
        postUploadInfoBody.setRecentLoginTime(getRecentLoginTime());
        return postUploadInfoBody;
    }


    /**
     * This is the pattern for most of the public getters here: call the private *Real method,
     * store the result in the matching field, log it and return it. Nothing is cached, so every
     * call queries the source again.
     */
    public String getAppUseMemory() {
        appUseMemory = getAppUseMemoryReal();
        Logger.debug(TAG, "appUseMemory:" + appUseMemory);
        return appUseMemory;
    }

    public String getAvailableMemory(Context context) {
        availableMemory = getAvailableMemoryReal(context);
        Logger.debug(TAG, "availableMemory:" + availableMemory);
        return availableMemory;
    }

    /**
     * Read again on each call, so two builds taken moments apart can report different levels.
     */
    public int getBattery(Context context) {
        battery = getBatteryReal(context);
        Logger.debug(TAG, "battery:" + battery);
        return battery;
    }

    //服务端下发的配置BLE定位模块的低功耗蓝牙扫描时长
    public int getBleDurationTime() {
        // Passes 4 seconds as the default to SpUtils. The secondsToTime conversion is used only
        // for the log text; the caller gets the plain number of seconds.
        int bleDurationTime = SpUtils.getInt("workScanDurationTime", 4);// 默认4秒
        Logger.debug(TAG, "bleDurationTime:" + bleDurationTime + "即扫云端描持续时间:" + TimeUtil.secondsToTime(bleDurationTime));
        return bleDurationTime;
    }

    //实际使用的低功耗蓝牙扫描时长
    public int getBleDurationTimeReal() {
        int bleDurationTimeReal;
        // Uses the same flag as getWorkConfigUse. When it reads false, the server key
        // workScanDurationTime is used; otherwise the locally computed workScanDurationTimeLocal
        // is used. Both lookups pass a default of 4.
        if (!SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL")) {
            //服务端下发的配置BLE定位模块的低功耗蓝牙扫描时长
            bleDurationTimeReal = SpUtils.getInt("workScanDurationTime", 4);// 默认4秒
        } else {
            //本地计算出的BLE定位模块的低功耗蓝牙扫描时长
            bleDurationTimeReal = SpUtils.getInt("workScanDurationTimeLocal", 4);// 默认4秒
        }
        Logger.debug(TAG, "bleDurationTimeReal:" + bleDurationTimeReal + "即当前扫描持续时间:" + TimeUtil.secondsToTime(bleDurationTimeReal));
        return bleDurationTimeReal;
    }

    public int getBleSwitch() {
        bleSwitch = getBleSwitchReal();
        Logger.debug(TAG, "bleSwitch:" + bleSwitch);
        return bleSwitch;
    }

    public int getBleUploadToday() {
        bleUploadToday = getBleUploadTodayReal();
        Logger.debug(TAG, "bleUploadToday:" + bleUploadToday);
        return bleUploadToday;
    }

    public int getBleWaitPostData() {
        bleWaitPostData = getBleWaitPostDataReal();
        Logger.debug(TAG, "bleWaitPostData:" + bleWaitPostData);
        return bleWaitPostData;
    }

    //持续运行的有效性 0无需心跳数 1有效 2无效 (大于60次有效)
    public int getContinueRunning() {
        if (TextUtils.isEmpty(SpUtils.getString("id_worker"))) {
            Logger.info(TAG, "没有登录，所以没有持续运行");
            continueRunning = 0;
            Logger.debug(TAG, "continueRunning:" + continueRunning);
            return continueRunning;
        }
        if ((!SpUtils.getBoolean("NO_FEELING_GPS")) && (!SpUtils.getBoolean("NO_FEELING_BLE"))) {
            Logger.info(TAG, "没有无感考勤、楼层定位授权，所以没有持续运行");
            continueRunning = 0;
            Logger.debug(TAG, "continueRunning:" + continueRunning);
            return continueRunning;
        }

        // The window is 2 × 60 × 60 × 1000 = 7,200,000 ms, which fits in int arithmetic before it
        // is widened to long. The comparison is strict, so a row exactly at the cutoff is not
        // counted.
        long cutoffTime = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        // Runs the same query as getRecentLocalBeatHeatCount, but only after the login and
        // authorization checks pass.
        int sum = LitePal.where("recordTime > ?", String.valueOf(cutoffTime)).count(BeatHeart.class);
        Logger.info(TAG, "最近2小时，心跳数:" + sum);
        if (sum > 60) {
            Logger.info(TAG, "持续运行");
            continueRunning = 1;
            Logger.debug(TAG, "continueRunning:" + continueRunning);
        } else {
            Logger.info(TAG, "没有持续运行");
            continueRunning = 2;
            Logger.debug(TAG, "continueRunning:" + continueRunning);
        }
        return continueRunning;
    }

    /**
     * Cached while it is non-empty. If FactoryInfo returns null or an empty string, it is fetched
     * again on every call.
     */
    public String getFactoryName() {
        if (TextUtils.isEmpty(factoryName)) {
            factoryName = getFactoryNameReal();
        }
        Logger.debug(TAG, "factoryName:" + factoryName);
        return factoryName;
    }

    public int getGpsSwitch(Context context) {
        gpsSwitch = getGpsSwitchReal(context);
        Logger.debug(TAG, "gpsSwitch:" + gpsSwitch);
        return gpsSwitch;
    }

    public int getGpsUploadToday() {
        gpsUploadToday = getGpsUploadTodayReal();
        Logger.debug(TAG, "gpsUploadToday:" + gpsUploadToday);
        return gpsUploadToday;
    }

    public int getGpsWaitPostData() {
        gpsWaitPostData = getGpsWaitPostDataReal();
        Logger.debug(TAG, "gpsWaitPostData:" + gpsWaitPostData);
        return gpsWaitPostData;
    }

    public long getInstallTime(Context context) {
        // Zero acts as the "not loaded" marker for this cache.
        if (installTime == 0) {
            installTime = getInstallTimeReal(context);
        }
        Logger.debug(TAG, "installTime:" + installTime + "即" + DeviceUtil.formatTime(installTime));
        return installTime;
    }

    /**
     * A value of 0 is logged as logged out, and any other value as logged in. The value is
     * returned unchanged either way.
     */
    public int getIsOffline() {
        offline = getIsOfflineReal();
        if (offline == 0) {
            Logger.debug(TAG, "offline:登出" + offline);
        } else {
            Logger.debug(TAG, "offline:登入" + offline);
        }
        return offline;
    }

    public int getMergeUploadToday() {
        mergeUploadToday = getMergeUploadTodayReal();
        Logger.debug(TAG, "mergeUploadToday:" + mergeUploadToday);
        return mergeUploadToday;
    }

    public int getMergeWaitPostData() {
        mergeWaitPostData = getMergeWaitPostDataReal();
        Logger.debug(TAG, "mergeWaitPostData:" + mergeWaitPostData);
        return mergeWaitPostData;
    }

    public int getNoFeelingBleAuth() {
        noFeelingBleAuth = getNoFeelingBleAuthReal();
        Logger.debug(TAG, "noFeelingBleAuth:" + noFeelingBleAuth);
        return noFeelingBleAuth;
    }

    public int getNoFeelingGpsAuth() {
        noFeelingGpsAuth = getNoFeelingGpsAuthReal();
        Logger.debug(TAG, "noFeelingGpsAuth:" + noFeelingGpsAuth);
        return noFeelingGpsAuth;
    }

    /**
     * Uses the same two-hour window as getContinueRunning, but counts regardless of login or
     * authorization state. It always hits the database.
     */
    public int getRecentLocalBeatHeatCount() {
        //本地心跳表近2小时内心跳数量
        long timeThreshold = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        recentLocalBeatHeatCount = LitePal.where("recordTime > ?", String.valueOf(timeThreshold)).count(BeatHeart.class);
        Logger.debug(TAG, "recentLocalBeatHeatCount:" + recentLocalBeatHeatCount);
        return recentLocalBeatHeatCount;
    }

    /**
     * Read fresh from preferences every time, with no cache, so a new login shows up at once.
     */
    public long getRecentLoginTime() {
        // 最近一次登录时间
        recentLoginTime = SpUtils.getLong("recent_login_time");
        Logger.debug(TAG, "recentLoginTime:" + recentLoginTime + "即" + DeviceUtil.formatTime(recentLoginTime));
        return recentLoginTime;
    }

    //服务端下发的配置上报位置间隔 单位：秒
    public int getReportInterval() {
        // Passes 600 as the default, which is ten minutes expressed in seconds. This is the
        // server-configured value only, before any local override or dynamic adjustment.
        int reportIntervalMinute = SpUtils.getInt("workReportInterval", 600);// 默认十分钟，即 600秒
        Logger.debug(TAG, "reportInterval:" + reportIntervalMinute + "即云端工作频率:" + TimeUtil.secondsToTime(reportIntervalMinute));
        return reportIntervalMinute;
    }

    //实际使用的上报位置间隔
    //默认工作频率为10分钟，即 600秒
    public int getReportIntervalReal() {
        int reportIntervalMinuteReall;
        // Picks the base interval from the server key or the locally computed key using
        // WORK_CONFIG_USE_LOCAL, with 600 seconds as the default for both.
        if (!SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL")) {
            //服务端下发的配置上报位置间隔
            reportIntervalMinuteReall = SpUtils.getInt("workReportInterval", 600);// 默认十分钟，即 600秒
        } else {
            //本地计算出的上报位置间隔
            reportIntervalMinuteReall = SpUtils.getInt("workReportIntervalLocal", 600);// 默认十分钟，即 600秒
        }

        // The chosen base interval is passed through DynamicFrequencyUtil, and its return value is
        // what gets reported as the interval currently in use. The result can therefore differ
        // from both stored keys.
        reportIntervalMinuteReall = DynamicFrequencyUtil.getInstance().getCurrentReportInterval(reportIntervalMinuteReall);

        Logger.debug(TAG, "reportIntervalReal:" + reportIntervalMinuteReall + "即当前工作频率:" + TimeUtil.secondsToTime(reportIntervalMinuteReall));
        return reportIntervalMinuteReall;
    }

    public String getSignalStrong(Context context) {
        // Joins the operator name and the network state with "|". Neither part is cached.
        signalStrong = MyNetWorkInfo.getOperatorName(context) + "|" + MyNetWorkInfo.getNetworkState(context);
        Logger.debug(TAG, "signalStrong:" + signalStrong);
        return signalStrong;
    }

    public long getStartTime() {
        // Simply mirrors the static appStartTime, so it reads 0 until the app sets that field.
        startTime = appStartTime;
        Logger.debug(TAG, "startTime:" + startTime + "即" + DeviceUtil.formatTime(startTime));
        return startTime;
    }

    public String getSystemVersion() {
        // Cached once it is non-empty; an empty result is fetched again on later calls.
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = getSystemVersionReal();
        }
        Logger.debug(TAG, "systemVersion:" + systemVersion);
        return systemVersion;
    }

    public String getTotalMemory(Context context) {
        // Cached like the system version. Available memory and app-used memory, by contrast, are
        // re-read on every call.
        if (TextUtils.isEmpty(totalMemory)) {
            totalMemory = getTotalMemoryReal(context);
        }
        Logger.debug(TAG, "totalMemory:" + totalMemory);
        return totalMemory;
    }

    //工作配置来源 0本地 1云端
    public int getWorkConfigUse() {
        // If the flag is true, the result is 0 (local); otherwise it is 1 (server). The duration
        // and interval "real" getters use the same flag, so the reported source matches what they
        // read.
        if (SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL")) {
            workConfigUse = 0;
            Logger.debug(TAG, "workConfigUse:0本地");
        } else {
            workConfigUse = 1;
            Logger.debug(TAG, "workConfigUse:1云端");
        }
        return workConfigUse;
    }

    //员工上班结束时间
    public String getWorkEnd() {
        // Returns the raw server-configured string without parsing. Compare this with
        // getWorkEndReal, which parses the stored range.
        workEnd = SpUtils.getString("workHourEnd");
        Logger.debug(TAG, "workEnd:" + workEnd);
        return workEnd;
    }

    //实际使用的员工上班结束时间
    // 格式为 "8-0-19-0"
    //8-0：表示工作开始时间为上午8点整
    //19-0：表示工作结束时间为晚上7点整
    public String getWorkEndReal() {
        // Reads WORK_TIME_DURATION2 from a named preference file, with "8-0-19-0" as the default,
        // and splits it on "-". The value is used only if it has exactly four parts; parts 2 and 3
        // form the end time. The default gives "19:0", with no zero padding of the minutes. Any
        // other part count gives "异常".
        String WORK_TIME_DURATION = SpUtils.getString("com.gardevik.glm.sharePrefer", "WORK_TIME_DURATION2", "8-0-19-0");
        String[] parts = WORK_TIME_DURATION.split("-");
        String result;
        if (parts.length == 4) {
            result = parts[2] + ":" + parts[3];
        } else {
            result = "异常";
        }
        Logger.debug(TAG, "workEndReal:" + result);
        return result;
    }

    //员工上班开始时间
    public String getWorkStart() {
        workStart = SpUtils.getString("workHourStart");
        Logger.debug(TAG, "workStart:" + workStart);
        return workStart;
    }

    //实际使用的员工上班开始时间
    // 格式为 "8-0-19-0"
    //8-0：表示工作开始时间为上午8点整
    //19-0：表示工作结束时间为晚上7点整
    public String getWorkStartReal() {
        // Same parsing as getWorkEndReal, but it takes parts 0 and 1, so the default "8-0-19-0"
        // gives "8:0". Both methods read the preference separately, so one call each makes two
        // reads.
        String WORK_TIME_DURATION = SpUtils.getString("com.gardevik.glm.sharePrefer", "WORK_TIME_DURATION2", "8-0-19-0");
        String[] parts = WORK_TIME_DURATION.split("-");
        String result;
        if (parts.length == 4) {
            result = parts[0] + ":" + parts[1];
        } else {
            result = "异常";
        }
        Logger.debug(TAG, "workStartReal:" + result);
        return result;
    }

    /**
     * Read fresh from NAME_WORKER each time, so it reflects the current login.
     */
    public String getWorkerName() {
        workerName = SpUtils.getString("NAME_WORKER");
        Logger.debug(TAG, "workerName:" + workerName);
        return workerName;
    }

    /**
     * Each private *Real method forwards to FactoryInfo. The public getters above decide whether
     * to cache the result, so the choice of source and the caching policy can be changed
     * independently.
     */
    private String getAppUseMemoryReal() {
        return FactoryInfo.getAppUseMemory();
    }

    private String getAvailableMemoryReal(Context context) {
        return FactoryInfo.getAvailableMemory(context);
    }

    private int getBatteryReal(Context context) {
        return FactoryInfo.getBattery(context);
    }

    private int getBleSwitchReal() {
        return FactoryInfo.getBleSwitch();
    }

    private int getBleUploadTodayReal() {
        return FactoryInfo.getBleUploadToday();
    }

    private int getBleWaitPostDataReal() {
        return FactoryInfo.getBleWaitPostData();
    }

    private String getFactoryNameReal() {
        return FactoryInfo.getFactoryName();
    }

    private int getGpsSwitchReal(Context context) {
        return FactoryInfo.getGpsSwitch(context);
    }

    private int getGpsUploadTodayReal() {
        return FactoryInfo.getGpsUploadToday();
    }

    private int getGpsWaitPostDataReal() {
        return FactoryInfo.getGpsWaitPostData();
    }

    /**
     * Called only while the installTime cache is still 0.
     */
    private long getInstallTimeReal(Context context) {
        return FactoryInfo.getInstallTime(context);
    }

    private int getIsOfflineReal() {
        return FactoryInfo.getIsOffline();
    }

    private int getMergeUploadTodayReal() {
        return FactoryInfo.getMergeUploadToday();
    }

    private int getMergeWaitPostDataReal() {
        return FactoryInfo.getMergeWaitPostData();
    }

    private int getNoFeelingBleAuthReal() {
        return FactoryInfo.getNoFeelingBleAuth();
    }

    private int getNoFeelingGpsAuthReal() {
        return FactoryInfo.getNoFeelingGpsAuth();
    }

    private String getSystemVersionReal() {
        return FactoryInfo.getSystemVersion();
    }

    private String getTotalMemoryReal(Context context) {
        return FactoryInfo.getTotalMemory(context);
    }


    // 是否通过卓易通安装，结果缓存后只计算一次
    public boolean isInstalledByZhuoyi(Context context) {
        // The cache is checked before the context, so once a result is stored it is returned even
        // for a null context.
        if (isInstalledByZhuoyiCached != null) {
            return isInstalledByZhuoyiCached;
        }
        // A null context returns false without filling the cache, so a later call with a real
        // context still does the lookup.
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();


            // 获取应用的安装来源
            String installerPackageName = "";
            // From API level 30 (R), the installer is read through getInstallSourceInfo, which
            // replaces the getInstallerPackageName call that was deprecated at that level. Older
            // devices use the older call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerPackageName = packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installerPackageName = packageManager.getInstallerPackageName(packageName);
            }
            Logger.info(TAG, "Installer Package Name: " + installerPackageName);
            // 判断安装来源是否为卓易通应用市场
            isInstalledByZhuoyiCached = "com.zhuoyi.appstore.lite".equals(installerPackageName);
            return isInstalledByZhuoyiCached;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}

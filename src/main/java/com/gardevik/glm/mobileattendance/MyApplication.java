package com.gardevik.glm.mobileattendance;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.utils.CrashManager;
import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.UniqueDeviceFingerprint;
import com.gardevik.glm.mobileattendance.receiver.MyBootReceiver;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;

import org.litepal.LitePal;

import config.LocationConfig;
import logging.Logger;

/**
 * The app's Application: sets up storage and what the app's parts need at start. Device identifiers
 * (model, serial, device uuid) are read only by initSensitiveResources, once privacy is agreed.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static MyApplication instance;

    public static String deviceModel = "";
    public static String serialNumber = "";
    public static int versionCode;
    public static String version = "";
    /** The version text that error log rows carry. */
    public static String errorLogTag = "";
    /** True for a debuggable build; the debug console can then be turned on. */
    public static boolean isDebugPackage;
    public static boolean enabled;
    public static boolean debugMode;
    private static volatile String deviceUuid;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        versionCode = AppUtils.getVersionCode();
        version = AppUtils.getVersionName();
        errorLogTag = version + "(" + versionCode + ")";
        isDebugPackage = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        enabled = isDebugPackage;
        LitePal.initialize(this);
        CrashManager.getInstance().init(errorLogTag);
        MyOpenRequestManager.getInstance().init();
        // Also starts the push stand-in, once the user has agreed to the privacy policy.
        MyNotifyManager.getInstance().createChannel(this);
        if (SpUtils.getBoolean("NO_FEELING_GPS") || SpUtils.getBoolean("NO_FEELING_BLE")) {
            initWorkerManager();
        }
    }

    /**
     * The no-feeling attendance heartbeat: a repeating alarm (MY_ALARM_CLOCK) wakes MyBootReceiver,
     * which hands on to GlmCoreIntentService. Scheduling again replaces the earlier alarm.
     */
    public static void initWorkerManager() {
        Intent intent = new Intent(instance, MyBootReceiver.class);
        intent.setAction("MY_ALARM_CLOCK");
        PendingIntent pending = PendingIntent.getBroadcast(instance, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = LocationConfig.triggerIntervalSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pending);
        Logger.info(TAG, "定时任务已设置, 间隔" + interval + "ms");
    }

    /** Reads the device identifiers; called once the user has agreed to the privacy policy. */
    @SuppressLint("HardwareIds")
    public static void initSensitiveResources() {
        deviceModel = Build.MODEL;
        serialNumber = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceInfoUtils.deviceModel = MyOpenRequestManager.deviceModel = DataModel.deviceModel = deviceModel;
        DeviceInfoUtils.serialNumber = MyOpenRequestManager.serialNumber = DataModel.serialNumber = serialNumber;
        DeviceInfoUtils.vsersionCode = MyOpenRequestManager.vsersionCode = versionCode;
        ensureDeviceUuid();
    }

    public static void ensureDeviceUuid() {
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = UniqueDeviceFingerprint.getSystemInstallTimeIdentifier();
        }
    }

    public static boolean hasDeviceUuid() {
        return !TextUtils.isEmpty(deviceUuid);
    }

    public static void loadDeviceUuidAsync() {
        new Thread(() -> {
            deviceUuid = UniqueDeviceFingerprint.getSystemInstallTimeIdentifier();
        }, "device-uuid").start();
    }
}

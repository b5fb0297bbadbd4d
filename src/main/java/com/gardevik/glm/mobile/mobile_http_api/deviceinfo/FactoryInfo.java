/*
 * Static getters that collect device, app and local-record facts for the device report. Memory
 * comes back as whole-megabyte strings, switches and stored flags as 1 or 0, and record counts
 * from LitePal queries on the three record-check tables by upload state. Nothing is cached: each
 * call reads the system service, the preferences or the database again.
 */
package com.gardevik.glm.mobile.mobile_http_api.deviceinfo;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import org.litepal.LitePal;

import java.util.Calendar;

/**
 * Device, app and record-count facts for the device report (DeviceInfoUtils).
 */
public class FactoryInfo {
    /**
     * The stored uploadstate values that the queries compare against; they must equal exactly what
     * the record tables store.
     */
    private static final String UPLOADED = "已上传";
    private static final String NOT_UPLOADED = "未上传";

    public static String getAppUseMemory() {
        // Heap used by this process (total JVM heap minus its free part), not native or system
        // memory. Example: a 64 MB total with 24 MB free gives "40MB".
        Runtime runtime = Runtime.getRuntime();
        return toMb(runtime.totalMemory() - runtime.freeMemory());
    }

    public static String getAvailableMemory(Context context) {
        // System-wide available RAM; without an ActivityManager the MemoryInfo keeps its zero
        // defaults and this returns "0MB".
        return toMb(memoryInfo(context).availMem);
    }

    public static String getTotalMemory(Context context) {
        return toMb(memoryInfo(context).totalMem);
    }

    public static String getFactoryName() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getBattery(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Battery charge in percent, or 0 when the battery service is missing.
        return batteryManager == null ? 0 : batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static int getGpsSwitch(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 1 only when the GPS provider is on; network-only location counts as 0.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }

    public static int getBleSwitch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // 0 when the device has no Bluetooth adapter or it is switched off.
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }

    public static int getIsOffline() {
        // Stored flags from SpUtils, reported as 1 or 0 like the switches above.
        return SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED") ? 1 : 0;
    }

    public static int getNoFeelingGpsAuth() {
        return SpUtils.getBoolean("NO_FEELING_GPS") ? 1 : 0;
    }

    public static int getNoFeelingBleAuth() {
        return SpUtils.getBoolean("NO_FEELING_BLE") ? 1 : 0;
    }

    public static int getGpsUploadToday() {
        // Records uploaded since local midnight; see countToday.
        return countToday(GPSRecordCheck.class);
    }

    public static int getBleUploadToday() {
        return countToday(BluetoothScanRecordCheck.class);
    }

    public static int getMergeUploadToday() {
        return countToday(DoubleRecordCheck.class);
    }

    public static int getGpsWaitPostData() {
        // Records still waiting to upload, whatever their time.
        return LitePal.where("uploadstate = ?", NOT_UPLOADED).count(GPSRecordCheck.class);
    }

    public static int getBleWaitPostData() {
        return LitePal.where("uploadstate = ?", NOT_UPLOADED).count(BluetoothScanRecordCheck.class);
    }

    public static int getMergeWaitPostData() {
        return LitePal.where("uploadstate = ?", NOT_UPLOADED).count(DoubleRecordCheck.class);
    }

    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime in epoch milliseconds; 0 if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Counts rows of modelClass whose uploadstate is UPLOADED and whose time is at or after
     * today's local midnight in milliseconds. Example: at 14:30 the calendar is reset to
     * 00:00:00.000 of the same day, and that value becomes the lower bound. The bound is passed as
     * a string, so this relies on the time column holding epoch milliseconds.
     */
    private static int countToday(Class<?> modelClass) {
        Calendar calendar = Calendar.getInstance();
        // Zeroing every field below the day gives midnight in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return LitePal.where("uploadstate = ? and time >= ?", UPLOADED, String.valueOf(calendar.getTimeInMillis())).count(modelClass);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the empty MemoryInfo is returned with its fields at zero.
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
        }
        return info;
    }

    private static String toMb(long bytes) {
        // Integer division truncates: 1,572,863 bytes, just under 1.5 MB, gives "1MB".
        return bytes / (1024 * 1024) + "MB";
    }
}

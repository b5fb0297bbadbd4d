/*
 * Robolectric tests drive the console activity and its helper screens against the local backend
 * that setUp starts, clicking buttons and reading what each screen then shows. Console checks go
 * through click, which renders the message list with lines and rows and polls it with waitFor. The
 * Wi-Fi, tag and Bluetooth screens are fed by shadowed system services. setUp stores the backend
 * host before it reinitializes the open API client, and it stores the worker preferences that the
 * console and device-info screens read. Settings tests fill each prompt dialog through answer,
 * then check both the stored SpUtils values and the labels shown.
 */
package com.gardevik.glm.mobileattendance.activity.special_permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.special_setting.SpecialSettingActivity;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.TimeUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.blankj.utilcode.util.Utils;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.bluetooth_scan.BlueToothScanActivity;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The debug console, its device-info, Wi-Fi, tag and Bluetooth scan tools and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    /**
     * Each console test assigns this before it calls click or lines; both read the console's
     * message list through it, so using them first would throw a NullPointerException.
     */
    private SpecialPermissionActivity console;

    @Before
    public void setUp() throws Exception {
        // LitePal is initialized before any test runs, so GPSRecord.save and the console's count
        // of local records have a database to use.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        // Each run stores the base URL of a freshly started local backend as the host, which the
        // server buttons and the cloud settings request call.
        SpUtils.putString("envHost", BackendServer.start().baseUrl());
        // The open API client was built by the Application before the host was stored.
        MyOpenRequestManager.getInstance().init();
        // The device-info test expects this worker id in its text as "workerId:W1001".
        SpUtils.putString("id_worker", "W1001");
        SpUtils.putString("id_number", "110101199003071234");
    }

    /**
     * Clicks the view and then waits up to 15 s until any rendered console row contains
     * expectedLine. On timeout it rethrows with every current row, so a failure shows what the
     * console printed instead.
     */
    private void click(int id, String expectedLine) {
        console.findViewById(id).performClick();
        try {
            waitFor(() -> lines().stream().anyMatch(l -> l.contains(expectedLine)));
        } catch (AssertionError e) {
            throw new AssertionError(expectedLine + " not in " + lines(), e);
        }
    }

    @Test
    public void serverButtonsPrintTheirResult() {
        console = Robolectric.buildActivity(SpecialPermissionActivity.class).setup().get();
        click(R.id.button_init, "接入服务请求成功");
        click(R.id.button_gray_nofeel, "无感考勤功能开启");
        click(R.id.button_gray_ble, "楼层定位功能开启");
        click(R.id.button_upload_info, "数据与云端同步成功");
        click(R.id.button_workSetting, "定位间隔：");
    }

    @Test
    public void grayUpgradeInstallsTheNewerApkForAGrayListedId() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The utility library is initialized with the application before the console is built,
        // because the upgrade path runs through it.
        Utils.init(app);
        console = Robolectric.buildActivity(SpecialPermissionActivity.class).setup().get();
        console.findViewById(R.id.button_upgrade).performClick();
        // The install activity starts after asynchronous work, so the test polls until a start is
        // queued and only then reads its MIME type.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void uploadStatsCountLocalRecords() {
        // Saving exactly one record makes the console's local remaining count 1. The stored upload
        // total of 7 is shown back as the cumulative count.
        GPSRecord record = new GPSRecord();
        record.setTime(1700000000000L);
        record.setLongitude(116.4);
        record.setLatitude(39.9);
        record.save();
        SpUtils.putLong("TOTAL_UPLOAD_GPS_COUNT", 7);
        console = Robolectric.buildActivity(SpecialPermissionActivity.class).setup().get();
        click(R.id.button_gps, "累计上传:7");
        // The test reads the newest row, which it expects to be the GPS report that click just
        // waited for, and checks the local count and the record's longitude in it.
        String line = lines().get(lines().size() - 1);
        assertTrue(line, line.contains("本地剩余GPS总数:1") && line.contains("经度：116.4"));
    }

    @Test
    public void deviceInfoShowsDeviceInfoUtilsText() {
        // The secure id is stored before initSensitiveResources runs, and the assertions expect it
        // shown as the serial number.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MyApplication.initSensitiveResources();
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.deviceInfoTv);
        String shown = info.getText().toString();
        assertTrue(shown, shown.startsWith("设备信息: ") && shown.contains("workerId:W1001"));
        assertTrue(shown, shown.contains("应用型号:" + Build.MODEL) && shown.contains("序列号:a1b2c3") && shown.contains("应用版本:200"));
    }

    @Test
    public void wifiScanListsScanResults() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and the shadow WifiManager is preloaded with a single
        // result, so a successful scan yields exactly one row.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult result = new ScanResult();
        result.SSID = "site-office";
        result.BSSID = "aa:bb:cc:dd:ee:ff";
        result.timestamp = 1000L;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        activity.findViewById(R.id.button_scan).performClick();
        // This advances the main looper clock by 1.5 s so delayed work that the scan button posted
        // can run. waitFor then gives any background work up to 15 s.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView list = activity.findViewById(R.id.scan_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // rows joins each child TextView with a newline, so contains checks one field of the first
        // row.
        assertTrue(rows(list).get(0).contains("SSID: site-office"));
    }

    @Test
    public void settingsLocalModeStoresWhatItShows() {
        SpecialSettingActivity settings = Robolectric.buildActivity(SpecialSettingActivity.class).setup().get();
        // These ids come from the app module's R class, not from the R of the imported app_part
        // package that the console tests use.
        settings.findViewById(com.gardevik.glm.mobileattendance.R.id.btn_config_local).performClick();
        // The period is entered as hour-minute-hour-minute. "7-30-18-0" must come back as 7点30分 到
        // 18点0分 in the label below.
        answer(settings, com.gardevik.glm.mobileattendance.R.id.permission_ask, "7-30-18-0");
        answer(settings, com.gardevik.glm.mobileattendance.R.id.dev_scan_device_test, "300");
        answer(settings, com.gardevik.glm.mobileattendance.R.id.tack_with_existence, "6");
        assertTrue(SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL"));
        assertEquals("7-30-18-0", SpUtils.getString("WORK_TIME_DURATION2"));
        assertEquals(300, SpUtils.getInt("workReportIntervalLocal"));
        assertEquals(6, SpUtils.getInt("workScanDurationTimeLocal"));
        assertEquals("当前工作时段:7点30分 到 18点0分", text(settings, com.gardevik.glm.mobileattendance.R.id.text_work_period));
        // The expected labels use the same TimeUtil.secondsToTime conversion, so 300 and 6 seconds
        // are compared in whatever form that method produces.
        assertEquals("当前工作频率:" + TimeUtil.secondsToTime(300), text(settings, com.gardevik.glm.mobileattendance.R.id.text_frequency));
        assertEquals("当前扫描持续时间:" + TimeUtil.secondsToTime(6), text(settings, com.gardevik.glm.mobileattendance.R.id.text_scan_duration));
    }

    @Test
    public void settingsCloudModeToastsAndShowsTheServersValues() {
        // A project id is stored before the screen is built, for the cloud configuration request.
        SpUtils.putString("projectId", "P001");
        SpecialSettingActivity settings = Robolectric.buildActivity(SpecialSettingActivity.class).setup().get();
        settings.findViewById(com.gardevik.glm.mobileattendance.R.id.btn_config_cloud).performClick();
        // The cloud fetch is asynchronous. The success toast marks its end, and only after it does
        // the test read the period label.
        waitFor(() -> "同步云端工作配置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前工作时段:07点00分 到 18点30分", text(settings, com.gardevik.glm.mobileattendance.R.id.text_work_period));
    }

    @Test
    public void tagScanRunsFourSecondsAndListsNoBeaconOutsideTheFilterKey() {
        // bluetoothOn must run before the activity is built, so the screen finds Bluetooth LE
        // present, permitted and enabled.
        ShadowBluetoothLeScanner le = bluetoothOn();
        TagScanActivity activity = Robolectric.buildActivity(TagScanActivity.class).setup().get();
        activity.findViewById(R.id.button_scan).performClick();
        assertEquals("正在扫描...", text(activity, R.id.scan_status_tv));
        // The beacon goes in while the scan runs; advertiseBeacon asserts that one callback is
        // registered. Idling 4000 ms of looper time then ends the four-second scan.
        advertiseBeacon(le);
        ShadowLooper.idleMainLooper(4000, MILLISECONDS);
        assertEquals("扫描完成，共 0 个标签", text(activity, R.id.scan_status_tv));
        // No registered callbacks remain, which shows that the timed stop unregistered the scan.
        assertTrue(le.getScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothScanStartsCountsAndStops() throws Exception {
        ShadowBluetoothLeScanner le = bluetoothOn();
        BlueToothScanActivity activity = Robolectric.buildActivity(BlueToothScanActivity.class).setup().get();
        activity.findViewById(R.id.btnStartScan).performClick();
        // 500 ms of looper time lets the start work run before the status is read.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals("正在扫描", text(activity, R.id.scan_status));
        advertiseBeacon(le);
        // The loop runs at most 100 rounds of 100 ms looper time plus 20 ms real sleep. The real
        // sleep lets work off the main thread progress until the count label is filled.
        for (int i = 0; i < 100 && text(activity, R.id.tvTotalCount).isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("数量：0", text(activity, R.id.tvTotalCount));

        // Stopping must set the stop status and leave no scan callback registered on the shadow
        // scanner.
        activity.findViewById(R.id.btnStopScan).performClick();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals("停止扫描", text(activity, R.id.scan_status));
        assertTrue(le.getScanCallbacks().isEmpty());
    }

    /**
     * Declares the LE feature, grants scan and connect permissions and enables the default
     * adapter. It returns the shadow of the adapter's LE scanner, through which tests see
     * registered callbacks and feed them results.
     */
    private static ShadowBluetoothLeScanner bluetoothOn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** Hands an iBeacon frame to the running scan as the platform would; BeaconParser's blank (hidden) filterKey matches no UUID. */
    private static void advertiseBeacon(ShadowBluetoothLeScanner le) {
        byte[] frame = new byte[30];
        System.arraycopy(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, frame, 0, 9);
        // The result pairs a fixed remote device with the parsed record, an RSSI of -60 and a
        // timestamp of 0 nanoseconds.
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), ScanRecord.parseFromBytes(frame), -60, 0);
        // Exactly one callback is required, so the frame reaches one running scan. With none
        // registered, the loop below would deliver nothing and the test would pass for the wrong
        // reason.
        assertEquals(1, le.getScanCallbacks().size());
        for (ScanCallback callback : le.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Clicks the button, takes the newest AlertDialog, types the value into the EditText the
     * shadow reports as the dialog's view, and presses the positive button. Idling the main looper
     * afterwards runs any posted work before the caller asserts. The cast fails if the dialog's
     * view is not an EditText.
     */
    private static void answer(android.app.Activity activity, int buttonId, String value) {
        activity.findViewById(buttonId).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- helpers

    private List<String> lines() {
        // Rows of the console's message list, rendered fresh on each call, so the result reflects
        // the adapter's current item count.
        return rows(console.findViewById(R.id.message_recyclerView));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder sb = new StringBuilder();
            android.view.ViewGroup group = (android.view.ViewGroup) holder.itemView;
            for (int c = 0; c < group.getChildCount(); c++) {
                sb.append(((TextView) group.getChildAt(c)).getText()).append('\n');
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs the main-looper tasks that are due and then checks, so a
            // condition already met returns after a single idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep lets background threads finish and post to the main looper
                // before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 15 s");
    }
}

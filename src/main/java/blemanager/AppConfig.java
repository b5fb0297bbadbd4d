/*
 * Owns the single BLE scan over android.bluetooth.le. startScan records the callback, starts a
 * low-latency scan with no filters and posts a timer. Each result becomes a new BleDevice with
 * only RSSI and scan time set, and the raw record is left for the callback to decode. stopScan,
 * whether called by the timer or by a caller, clears the state and fires onScanFinished. A scan
 * failure clears the same state and reports onScanFailed instead.
 */
package blemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import java.util.ArrayList;

import ble.BleDevice;
import blecallback.BleScanCallback;
import logging.Logger;

/**
 * The app's one BLE scan manager over android.bluetooth.le. A scan stops by itself after the
 * stored scan duration (workScanDurationTime seconds, or workScanDurationTimeLocal when the local
 * work config is in use; 4 by default) or the period given to startScan, then fires
 * onScanFinished. Each advertisement is handed on as a BleDevice with its RSSI and raw record.
 */
public class AppConfig<T extends BleDevice> {
    private static final String TAG = "BleScanManager";
    /**
     * One raw instance serves every type parameter; getInstance casts it to the caller's T.
     */
    @SuppressWarnings("rawtypes")
    private static final AppConfig INSTANCE = new AppConfig();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanCallback<T> callback;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    /**
     * Posted by startScan and removed by stopScan or a scan failure, so it ends at most the scan
     * it was posted for.
     */
    private final Runnable timeout = this::stopScan;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            BleScanCallback<T> current = callback;
            // Results that arrive after the callback is cleared, or that have no record, are
            // ignored.
            if (current == null || record == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            T device = (T) new BleDevice();
            device.setRssi(result.getRssi());
            device.setScanTime(System.currentTimeMillis());
            current.onDeviceScanned(device, result.getRssi(), record.getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error(TAG, "扫描失败:" + errorCode);
            BleScanCallback<T> current = callback;
            // State is cleared before the callback runs, so the callback can start a new scan at
            // once.
            scanning = false;
            handler.removeCallbacks(timeout);
            callback = null;
            if (current != null) {
                current.onScanFailed(errorCode);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> AppConfig<T> getInstance() {
        return INSTANCE;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isSupportBle(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleSupported(Context context) {
        return isSupportBle(context);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Scans for the stored scan duration.
     */
    public void scan(BleScanCallback<T> callback) {
        // The stored value is in seconds. With no stored value, 4 gives 4000 ms; a stored 10 gives
        // 10000 ms.
        String key = SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL") ? "workScanDurationTimeLocal" : "workScanDurationTime";
        startScan(callback, SpUtils.getInt(key, 4) * 1000L);
    }

    @SuppressLint("MissingPermission")
    public void startScan(BleScanCallback<T> callback, long periodMillis) {
        if (scanning) {
            // The running scan is ended first, and its callback gets onScanFinished before the new
            // scan starts.
            stopScan();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // With no adapter or LE scanner the failure is reported at once, and callback and
            // scanning stay unchanged.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        this.callback = callback;
        scanning = true;
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(new ArrayList<>(), settings, scanCallback);
        // Fires during startScan, before the timer is posted and before any result arrives.
        callback.onScanStarted();
        handler.postDelayed(timeout, periodMillis);
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        // The timer is removed even when no scan is running, so a stale timer cannot stop a later
        // scan.
        handler.removeCallbacks(timeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                Logger.warn(TAG, "停止扫描异常:" + e.getMessage());
            }
        }
        BleScanCallback<T> finished = callback;
        // The callback is cleared before onScanFinished runs, so a scan started from inside that
        // callback keeps its own callback.
        callback = null;
        if (finished != null) {
            finished.onScanFinished();
        }
    }

    public void cancelScan() {
        stopScan();
    }
}

/*
 * Runs the shared AppConfig scan manager for the scan screen and turns its raw results into tags
 * through BeaconParser. startScan checks BLE support and the adapter state and reports failures at
 * once. The manager's callbacks then update the scanning flag and forward events to this screen's
 * callback.
 */
package ble;

import android.content.Context;

import beacon.BeaconParser;
import blemanager.AppConfig;
import logging.Logger;

/**
 * Live beacon scan for the scan screen: runs the shared BLE scan manager until stopped (at most
 * SCAN_PERIOD_MS) and reports each advertisement that BeaconParser accepts as a tag.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";
    /**
     * Ten minutes (600000 ms); the manager's timer ends the scan then unless stopScan comes first.
     */
    private static final long SCAN_PERIOD_MS = 10 * 60 * 1000L;

    private Context context;
    private BleScanCallback callback;
    private final AppConfig<BleDevice> scanManager = AppConfig.getInstance();
    private final BeaconParser parser = new BeaconParser();
    private boolean scanning;

    public BleScanner(Context context, BleScanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startScan() {
        // Copied to a local so that the early failures below report to the callback seen at entry,
        // even if release runs meanwhile.
        final BleScanCallback cb = callback;
        if (cb == null || context == null) {
            return;
        }
        if (!scanManager.isBleSupported(context)) {
            cb.onBleUnavailable();
            cb.onStartScanFailed("设备不支持BLE");
            return;
        }
        if (!scanManager.isBluetoothEnabled()) {
            cb.onStartScanFailed("蓝牙未开启");
            return;
        }
        try {
            // The manager is a singleton, so starting here ends any scan it is already running,
            // and that scan's own callback gets onScanFinished.
            scanManager.startScan(new blecallback.BleScanCallback<BleDevice>() {
                @Override
                public void onDeviceScanned(BleDevice device, int rssi, byte[] scanRecord) {
                    // The parser returns null for advertisements that are not tags; those are
                    // dropped.
                    BleDevice tag = parser.parse(device, rssi, scanRecord);
                    // The field is read again here because release may have cleared it after the
                    // scan started.
                    if (tag != null && callback != null) {
                        callback.onBleDeviceFound(tag);
                    }
                }

                @Override
                public void onScanStarted() {
                    scanning = true;
                    if (callback != null) {
                        callback.onBeginScan();
                        callback.onStartScanSuccess();
                    }
                }

                @Override
                public void onScanFinished() {
                    scanning = false;
                    if (callback != null) {
                        callback.onEndScan();
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    scanning = false;
                    if (callback != null) {
                        callback.onStartScanFailed(String.valueOf(errorCode));
                    }
                }
            }, SCAN_PERIOD_MS);
        } catch (Exception e) {
            Logger.error(TAG, "开始扫描异常:" + e.getMessage());
            scanning = false;
            cb.onScanException();
        }
    }

    public void stopScan() {
        // Only acts while the manager's start callback has marked a scan as running.
        if (!scanning) {
            return;
        }
        BleScanCallback cb = callback;
        try {
            // The manager fires onScanFinished during this call, which clears scanning and sends
            // onEndScan before onStopScanSuccess.
            scanManager.stopScan();
            if (cb != null) {
                cb.onStopScanSuccess();
            }
        } catch (Exception e) {
            Logger.error(TAG, "停止扫描异常:" + e.getMessage());
            if (cb != null) {
                cb.onStopScanFailed(e.getMessage());
            }
        }
    }

    public void close() {
        scanning = false;
    }

    public void release() {
        // Later manager events are dropped and startScan returns early.
        callback = null;
        context = null;
    }
}

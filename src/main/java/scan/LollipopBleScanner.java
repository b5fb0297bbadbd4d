/*
 * Runs an unfiltered, low-latency BLE scan and passes every result to the listener as raw bytes.
 * When beacon parsing is enabled in AppConfig and the bytes form a beacon, it also passes a
 * BeaconFrame. start reports onStart through the base class, then either reports a scan failure
 * when no LE scanner exists or rebuilds the configuration and starts scanning. stop halts the scan
 * with the same callback before reporting onStop.
 */
package scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

import callback.ScanListener;

import frame.BeaconFrame;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopBleScanner extends BleScanner {


    private List<ScanFilter> filters = new ArrayList<>();

    private ScanSettings settings;

    private BluetoothLeScanner scanner;

    private void resetScanConfig() {
        // One empty ScanFilter matches every advertisement. Clearing the list first stops repeated
        // starts from piling up filters.
        filters.clear();
        ScanFilter.Builder scanFilter = new ScanFilter.Builder();
        filters.add(scanFilter.build());
        ScanSettings.Builder scan = new ScanSettings.Builder();
        scan.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        settings = scan.build();
    }

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // 忽略批量回调
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) {
                listener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result is forwarded raw before any beacon check, so onLeScan also sees devices
            // that are not beacons.
            BluetoothDevice device = result.getDevice();
            ScanRecord scanRecord = result.getScanRecord();
            byte[] advBytes = scanRecord.getBytes();

            if (listener != null) {
                int rssi = result.getRssi();
                listener.onLeScan(device, rssi, advBytes);
            }

            if (AppConfig.getConfig().beaconEnabled) {
                // A null frame means the bytes were not recognized as a beacon, and onBeacon is
                // skipped.
                BeaconFrame beaconFrame = BeaconFrame.fromBytes(advBytes);
                //判断是iBeacon
                if (beaconFrame != null) {
                    if (listener != null) {
                        listener.onBeacon(device, beaconFrame);
                    }

                }
            }
        }
    };

    @Override
    public void start(ScanListener listener) {
        // super.start runs first, so onStart is reported even when the scan then fails.
        super.start(listener);
        if (scanner == null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanner == null) {
            // 蓝牙关闭时没有扫描器，按扫描失败回调
            listener.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        resetScanConfig();
        scanner.startScan(filters, settings, scanCallback);
    }

    @Override
    public void stop() {
        // stopScan must receive the same scanCallback instance that startScan was given, which is
        // why the callback is a single final field.
        if (scanner == null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.stop();
    }
}

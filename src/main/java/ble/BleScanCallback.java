/*
 * Events sent from BleScanner to the scan screen. BleScanner calls only some of them: found
 * devices, scan start and end, start and stop failures, exceptions and BLE being unavailable.
 */
package ble;

/**
 * What BleScanner reports to the beacon scan screen.
 */
public interface BleScanCallback {
    void onBleWarning(String msg);

    void onStopScanFailed(String code);

    void onStopScanSuccess();

    void onBleNotice(String msg);

    void onBleReady();

    void onBleInfo(String msg);

    void onBleDeviceFound(BleDevice deviceEntity);

    void onScanException();

    void onBleConnected();

    void onBeginScan();

    void onStartScanSuccess();

    void onBleIdle();

    void onBleDataReceived(String msg);

    void onEndScan();

    void onStartScanFailed(String code);

    void onBleNotify(String msg);

    void onBleWriteFailed(String msg);

    void onBleUnavailable();

    void onBleStateChanged();
}

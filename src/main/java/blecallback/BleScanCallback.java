package blecallback;

/**
 * Callbacks of one BLE scan run by blemanager.AppConfig. Each callback has two names used by the
 * app's screens and models; the manager calls the first, which hands on to the second.
 */
public abstract class BleScanCallback<T> {

    public void onDeviceScanned(T device, int rssi, byte[] scanRecord) {
        onDeviceFound(device, rssi, scanRecord);
    }

    public void onDeviceFound(T device, int rssi, byte[] scanRecord) {
    }

    public void onScanStarted() {
        onScanStart();
    }

    public void onScanStart() {
    }

    public void onScanFinished() {
        onScanFinish();
    }

    public void onScanFinish() {
    }

    public void onScanFailed(int errorCode) {
    }
}

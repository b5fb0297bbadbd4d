/*
 * Base scanner that exposes one shared instance, a LollipopBleScanner created lazily by the first
 * getInstance call without synchronization. It keeps the listener and default adapter in
 * package-visible fields for the subclass. Its start and stop only store the listener and report
 * onStart or onStop.
 */
package scan;

import android.bluetooth.BluetoothAdapter;

import callback.ScanListener;

public abstract class BleScanner {

    ScanListener listener;

    BluetoothAdapter adapter;

    private static BleScanner instance;

    public static BleScanner getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new LollipopBleScanner();
        return instance;
    }

    public BleScanner() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 启动扫描
     *
     * @param listener 扫描回调
     */
    public void start(ScanListener listener) {
        this.listener = listener;
        listener.onStart();
    }

    /**
     * 停止扫描
     */
    public void stop() {
        if (listener != null) {
            listener.onStop();
        }
    }
}

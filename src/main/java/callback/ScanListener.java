/*
 * Receives the events of a BLE scan: start and stop, failure codes, raw advertisement records and
 * parsed beacon frames.
 */
package callback;

import android.bluetooth.BluetoothDevice;

import frame.BeaconFrame;

public interface ScanListener {
    void onStart();

    void onStop();

    void onScanFailed(int errorCode);

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBeacon(BluetoothDevice device, BeaconFrame frame);
}

package config;

import android.bluetooth.BluetoothAdapter;

/**
 * The app's Bluetooth switches: whether scans also decode iBeacon frames, and whether the adapter
 * is on. getConfig, getSettings and getInstance all give the one instance.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    /** LollipopBleScanner hands iBeacon frames to its listener while this is on. */
    public boolean beaconEnabled = true;

    public static AppConfig getConfig() {
        return INSTANCE;
    }

    public static AppConfig getSettings() {
        return INSTANCE;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBluetoothEnabled() {
        return isBleEnabled();
    }
}

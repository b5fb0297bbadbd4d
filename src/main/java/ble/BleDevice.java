package ble;

/**
 * One iBeacon tag seen in a BLE scan, as BeaconParser reads it from the advertisement: UUID, major,
 * minor, the tag's id (its SN) and battery level, with the RSSI, estimated distance and scan time.
 */
public class BleDevice {
    private String uuid;
    private int major;
    private int minor;
    private String identifier;
    private int level;
    private double distance;
    private int rssi;
    private long scanTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSn() {
        return identifier;
    }

    public String getTagId() {
        return identifier;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPower() {
        return level;
    }

    public int getBattery() {
        return level;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public long getTime() {
        return scanTime;
    }

    public long getTimestamp() {
        return scanTime;
    }
}

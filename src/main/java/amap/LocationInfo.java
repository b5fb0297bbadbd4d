/*
 * Plain holder for one fix's latitude, longitude, accuracy, time and address, filled by
 * AmapLocationClient from an AMap fix. Latitude and longitude are boxed Doubles, so they stay null
 * until set, while accuracy and time default to zero.
 */
package amap;

/**
 * A fix as handed to the H5 page: GCJ-02 coordinates, accuracy, time and address.
 */
public class LocationInfo {
    private Double latitude;
    private Double longitude;
    private float accuracy;
    private long time;
    private String address;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

package com.gardevik.unifyface.mysql.sqlmodel;

/**
 * A worker whose tag was seen near this one (JSON in nearbyWorkersJson; not a table).
 */
public class NearbyWorker {
    private String workerId;
    private double distance;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}

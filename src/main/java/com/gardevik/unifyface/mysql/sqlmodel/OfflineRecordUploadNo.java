package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * An offline check-in kept on the phone until it is uploaded.
 */
public class OfflineRecordUploadNo extends LitePalSupport {
    private String deviceWorkerId;
    private long attendanceTime;

    public String getDeviceWorkerId() {
        return deviceWorkerId;
    }

    public void setDeviceWorkerId(String deviceWorkerId) {
        this.deviceWorkerId = deviceWorkerId;
    }

    public long getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(long attendanceTime) {
        this.attendanceTime = attendanceTime;
    }
}

/*
 * LitePal row that keeps what an offline check-in needs for a later upload: worker, project, time,
 * in/out direction, photo path and coordinates, plus the last upload error. The accessors only
 * store and return values, and LitePalSupport supplies save, query and delete.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * An offline check-in kept on the phone until it is uploaded.
 */
public class OfflineRecordUploadNo extends LitePalSupport {
    private String deviceWorkerId;
    private long attendanceTime;
    private String projectId;
    /** "1" 上班, "0" 下班. */
    private String inOutType;
    /**
     * Only the path is stored in the row; the photo bytes live in that file, outside the database.
     */
    private String photoPath;
    /**
     * Coordinates are kept as strings, stored exactly as set and not checked here for range or
     * number format.
     */
    private String longitude;
    private String latitude;
    /** Why the last upload failed; empty until one has. */
    private String uploadError;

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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getInOutType() {
        return inOutType;
    }

    public void setInOutType(String inOutType) {
        this.inOutType = inOutType;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getUploadError() {
        return uploadError;
    }

    public void setUploadError(String uploadError) {
        this.uploadError = uploadError;
    }
}

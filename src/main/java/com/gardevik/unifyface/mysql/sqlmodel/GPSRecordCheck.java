package com.gardevik.unifyface.mysql.sqlmodel;

/**
 * The upload copy of a GPSRecord: its fields, the readable time and the upload state ("未上传" until published).
 */
public class GPSRecordCheck extends GPSRecord {
    private String timeHuman;
    private String uploadState;

    public String getTimeHuman() {
        return timeHuman;
    }

    public void setTimeHuman(String timeHuman) {
        this.timeHuman = timeHuman;
    }

    public String getUploadState() {
        return uploadState;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }
}

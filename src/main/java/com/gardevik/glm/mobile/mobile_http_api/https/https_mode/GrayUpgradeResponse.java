/*
 * Holds one upgrade record: a version name and numeric code, a file location, force-update and
 * new-version flags, a task id, a device type, a creation time and a deleted marker. Every field
 * has a plain getter and setter, and the class applies no validation, parsing or cross-checks
 * between them.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class GrayUpgradeResponse {

    private String appVersion;
    /**
     * Kept as a raw string; no date parsing or format check happens here.
     */
    private String createTime;
    /**
     * Kept as an int rather than a boolean; this class gives it no range or meaning.
     */
    private int deleted;
    private int deviceTypeId;
    private String fileUrl;
    /**
     * Primitive flags, like the int fields, read false or 0 on an instance where setters were
     * never called, so an absent value cannot be told from an explicit false or zero.
     */
    private boolean forceUpdate;
    private int id;
    private boolean newVersion;
    private String taskId;
    /**
     * Stored separately from the string appVersion; nothing here checks that the two agree.
     */
    private int versionCode;

    public String getAppVersion() {
        return appVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}

/*
 * Holds the data of one liveness check as seven plain String fields with getters and setters and
 * no validation; the score is also a String, so whoever reads it must parse it.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

public class LivenessCheatingParams {

    /**
     * clockPhoto is stored as whatever string the caller sets; no encoding or size check is done
     * here.
     */
    private String clockPhoto;
    private String deviceModel;
    private String faceLivenessScore;
    private String projectId;
    private String serialNumber;
    /**
     * tenantId, projectId and workerId are independent fields; nothing here ties them together.
     */
    private String tenantId;
    private String workerId;

    public String getClockPhoto() {
        return clockPhoto;
    }

    public void setClockPhoto(String clockPhoto) {
        this.clockPhoto = clockPhoto;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getFaceLivenessScore() {
        return faceLivenessScore;
    }

    public void setFaceLivenessScore(String faceLivenessScore) {
        this.faceLivenessScore = faceLivenessScore;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

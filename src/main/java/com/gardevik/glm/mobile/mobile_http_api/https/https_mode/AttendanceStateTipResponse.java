/*
 * Holds the fields of one attendance tip message: its source application, text, success flag,
 * type, project and worker, each behind a plain getter and setter. Nothing here checks or links
 * the values, so every string stays null until set.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class AttendanceStateTipResponse {

    /**
     * 标识该消息来源于哪个应用
     */
    private String appType;
    /**
     * 提示消息内容
     */
    private String messageDesc;
    /**
     * 是否为成功消息
     */
    private boolean messageStatus;
    /**
     * 消息的类型
     */
    private String messageType;
    /**
     * 当前用户所在的项目
     */
    private String projectId;
    /**
     * 用户标识
     */
    private String workerId;

    public String getAppType() {
        return appType;
    }

    public String getMessageDesc() {
        return messageDesc;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWorkerId() {
        return workerId;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style mapping sees the property as
     * messageStatus.
     */
    public boolean isMessageStatus() {
        return messageStatus;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setMessageDesc(String messageDesc) {
        this.messageDesc = messageDesc;
    }

    public void setMessageStatus(boolean messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}

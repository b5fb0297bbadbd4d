/*
 * LitePal row holding the MQTT connection settings handed out by the server, together with this
 * device's code. LitePalSupport supplies save, update and query, and each field is a plain value
 * reached only through its getter and setter. LitePal maps each field name to a column, so
 * renaming a field changes the stored schema.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * The MQTT access settings the server handed out at /glm/iot/app/init, with this device's code.
 */
public class AccessServiceConfig extends LitePalSupport {
    private String deviceCode;
    private String cloud;
    private String endPoint;
    /**
     * This is an int, like qos, keepAlive and connectionTimeout. LitePal's update and updateAll
     * skip fields that hold Java defaults such as 0, so writing a zero through an update needs
     * setToDefault with the column name.
     */
    private int tcpPort;
    private String topic;
    private String sub;
    private String token;
    private int qos;
    /**
     * The same default-value rule applies to false: an update will not turn a stored true into
     * false unless setToDefault names this column.
     */
    private boolean cleanSession;
    private int keepAlive;
    private int connectionTimeout;
    private long currentTime;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}

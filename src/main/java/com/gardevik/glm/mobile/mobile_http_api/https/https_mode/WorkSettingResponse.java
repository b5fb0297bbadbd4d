/*
 * Carries a set of settings as a plain mutable bean: each private field is read through exactly
 * one getter and written through exactly one setter, which copy the value straight in or out with
 * no checks, defaults or conversions. No constructor is declared, so the implicit no-argument one
 * leaves every field at its Java default until a setter runs. No field depends on another, so
 * setters may be called in any order. toString reports only the first nine fields.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import java.util.List;

public class WorkSettingResponse {

    /**
     * Kept as one raw String; nothing here parses or validates it, so any structure inside it is
     * left to the code that reads it.
     */
    private String geoLocationClients;
    /**
     * Boxed Integer, unlike the int fields further down, so it stays null until set and lets a
     * reader tell "never set" apart from 0.
     */
    private Integer gpsReportInterval;
    private Integer bleReportInterval;
    /**
     * Same boxed rule as the two intervals above: null until its setter runs.
     */
    private Integer bleDurationTime;
    /**
     * Work-hour bounds stay unparsed Strings; nothing here checks that start comes before end or
     * that either one is non-null.
     */
    private String workHourStart;
    private String workHourEnd;
    /**
     * From here the flags are primitive booleans, so a flag whose setter never ran reads as false
     * rather than as unknown.
     */
    private boolean noFeelingGpsAvailable;
    private boolean noFeelingBleAvailable;
    private boolean mixLocationLogEnabled;
    private boolean getShakeInfoEnabled;
    private boolean getHighInfoEnabled;
    private boolean noFeelingForegroundService;
    private boolean cloudComputingEnabled;
    private boolean cloudComputingRawEnabled;
    private boolean cloudComputingCacheEnabled;
    private boolean nonWorkHourKeepAlive;
    /**
     * A String that is null until set; its allowed values are not checked anywhere in this class.
     */
    private String livenessCheckLevel;
    private boolean localFaceCompareCollectionEnable;
    private boolean localFaceCompareEnable;
    /**
     * Primitive double that is 0.0 until set; no range is enforced, so the setter keeps any value
     * passed to it.
     */
    private double localFaceCompareScore;
    /**
     * Primitive int that is 0 until set, which cannot be told apart from an explicit setter call
     * with 0.
     */
    private int assistLocationReportInterval;
    private boolean initiativeAmapConfigGPSFirst;
    private boolean illegalAppCheckEnabled;
    /**
     * Primitive double that is 0.0 until set, with no sign or range check.
     */
    private double nearbyDeviceCheckDistance;
    private boolean nearbyDeviceCheckEnabled;
    private boolean cloudComputingAmapGpsFirst;
    private boolean cloudComputingAmapEnabled;
    private boolean wifiListScanEnabled;
    private boolean deviceLoginUserCheckEnabled;
    /**
     * Primitive int that is 0 when unset; no minimum is enforced.
     */
    private int noFeelingLocationTimeout;
    private boolean assistLocationEnabled;
    private boolean assistLocationGPSFirst;
    private int noFeelingLocationExpectMaxAccuracy;
    private int initiativeOriginalConfigTimeOut;
    private boolean dynamicFrequencyEnabled;
    /**
     * The element type is nested inside WorkConfigResponse, so this class depends on that one. The
     * field is null until set and may also hold an empty list.
     */
    private List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> dynamicFrequencyConfig;

    /**
     * Returns 0, not null, when the setter was never called.
     */
    public int getAssistLocationReportInterval() {
        return assistLocationReportInterval;
    }

    /**
     * Returns the boxed value as stored, which may be null; unboxing it into an int at the call
     * site then throws NullPointerException.
     */
    public Integer getBleDurationTime() {
        return bleDurationTime;
    }

    /**
     * Can return null in the same way as getBleDurationTime.
     */
    public Integer getBleReportInterval() {
        return bleReportInterval;
    }

    /**
     * Returns the same list reference the setter stored, so any change a caller makes to it is
     * seen by this object and by every other holder of that reference.
     */
    public List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> getDynamicFrequencyConfig() {
        return dynamicFrequencyConfig;
    }

    public String getGeoLocationClients() {
        return geoLocationClients;
    }

    /**
     * Can return null in the same way as the other boxed getters.
     */
    public Integer getGpsReportInterval() {
        return gpsReportInterval;
    }

    public int getInitiativeOriginalConfigTimeOut() {
        return initiativeOriginalConfigTimeOut;
    }

    public String getLivenessCheckLevel() {
        return livenessCheckLevel;
    }

    public double getLocalFaceCompareScore() {
        return localFaceCompareScore;
    }

    public double getNearbyDeviceCheckDistance() {
        return nearbyDeviceCheckDistance;
    }

    public int getNoFeelingLocationExpectMaxAccuracy() {
        return noFeelingLocationExpectMaxAccuracy;
    }

    public int getNoFeelingLocationTimeout() {
        return noFeelingLocationTimeout;
    }

    public String getWorkHourEnd() {
        return workHourEnd;
    }

    public String getWorkHourStart() {
        return workHourStart;
    }

    public boolean isAssistLocationEnabled() {
        return assistLocationEnabled;
    }

    public boolean isAssistLocationGPSFirst() {
        return assistLocationGPSFirst;
    }

    public boolean isCloudComputingAmapEnabled() {
        return cloudComputingAmapEnabled;
    }

    public boolean isCloudComputingAmapGpsFirst() {
        return cloudComputingAmapGpsFirst;
    }

    public boolean isCloudComputingCacheEnabled() {
        return cloudComputingCacheEnabled;
    }

    public boolean isCloudComputingEnabled() {
        return cloudComputingEnabled;
    }

    public boolean isCloudComputingRawEnabled() {
        return cloudComputingRawEnabled;
    }

    public boolean isDeviceLoginUserCheckEnabled() {
        return deviceLoginUserCheckEnabled;
    }

    public boolean isDynamicFrequencyEnabled() {
        return dynamicFrequencyEnabled;
    }

    /**
     * The field name keeps its "get" prefix, so the accessor becomes isGetHighInfoEnabled and the
     * setter becomes setGetHighInfoEnabled.
     */
    public boolean isGetHighInfoEnabled() {
        return getHighInfoEnabled;
    }

    public boolean isGetShakeInfoEnabled() {
        return getShakeInfoEnabled;
    }

    public boolean isIllegalAppCheckEnabled() {
        return illegalAppCheckEnabled;
    }

    public boolean isInitiativeAmapConfigGPSFirst() {
        return initiativeAmapConfigGPSFirst;
    }

    public boolean isLocalFaceCompareCollectionEnable() {
        return localFaceCompareCollectionEnable;
    }

    public boolean isLocalFaceCompareEnable() {
        return localFaceCompareEnable;
    }

    public boolean isMixLocationLogEnabled() {
        return mixLocationLogEnabled;
    }

    public boolean isNearbyDeviceCheckEnabled() {
        return nearbyDeviceCheckEnabled;
    }

    public boolean isNoFeelingBleAvailable() {
        return noFeelingBleAvailable;
    }

    public boolean isNoFeelingForegroundService() {
        return noFeelingForegroundService;
    }

    public boolean isNoFeelingGpsAvailable() {
        return noFeelingGpsAvailable;
    }

    public boolean isNonWorkHourKeepAlive() {
        return nonWorkHourKeepAlive;
    }

    public boolean isWifiListScanEnabled() {
        return wifiListScanEnabled;
    }

    public void setAssistLocationEnabled(boolean assistLocationEnabled) {
        this.assistLocationEnabled = assistLocationEnabled;
    }

    public void setAssistLocationGPSFirst(boolean assistLocationGPSFirst) {
        this.assistLocationGPSFirst = assistLocationGPSFirst;
    }

    public void setAssistLocationReportInterval(int assistLocationReportInterval) {
        this.assistLocationReportInterval = assistLocationReportInterval;
    }

    /**
     * Accepts null, which puts the value back into the unset state.
     */
    public void setBleDurationTime(Integer bleDurationTime) {
        this.bleDurationTime = bleDurationTime;
    }

    public void setBleReportInterval(Integer bleReportInterval) {
        this.bleReportInterval = bleReportInterval;
    }

    public void setCloudComputingAmapEnabled(boolean cloudComputingAmapEnabled) {
        this.cloudComputingAmapEnabled = cloudComputingAmapEnabled;
    }

    public void setCloudComputingAmapGpsFirst(boolean cloudComputingAmapGpsFirst) {
        this.cloudComputingAmapGpsFirst = cloudComputingAmapGpsFirst;
    }

    public void setCloudComputingCacheEnabled(boolean cloudComputingCacheEnabled) {
        this.cloudComputingCacheEnabled = cloudComputingCacheEnabled;
    }

    public void setCloudComputingEnabled(boolean cloudComputingEnabled) {
        this.cloudComputingEnabled = cloudComputingEnabled;
    }

    public void setCloudComputingRawEnabled(boolean cloudComputingRawEnabled) {
        this.cloudComputingRawEnabled = cloudComputingRawEnabled;
    }

    public void setDeviceLoginUserCheckEnabled(boolean deviceLoginUserCheckEnabled) {
        this.deviceLoginUserCheckEnabled = deviceLoginUserCheckEnabled;
    }

    /**
     * Stores the given reference without copying it; passing null makes the getter return null
     * again.
     */
    public void setDynamicFrequencyConfig(List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> dynamicFrequencyConfig) {
        this.dynamicFrequencyConfig = dynamicFrequencyConfig;
    }

    public void setDynamicFrequencyEnabled(boolean dynamicFrequencyEnabled) {
        this.dynamicFrequencyEnabled = dynamicFrequencyEnabled;
    }

    public void setGeoLocationClients(String geoLocationClients) {
        this.geoLocationClients = geoLocationClients;
    }

    public void setGetHighInfoEnabled(boolean getHighInfoEnabled) {
        this.getHighInfoEnabled = getHighInfoEnabled;
    }

    public void setGetShakeInfoEnabled(boolean getShakeInfoEnabled) {
        this.getShakeInfoEnabled = getShakeInfoEnabled;
    }

    /**
     * Accepts null, in the same way as the other boxed setters.
     */
    public void setGpsReportInterval(Integer gpsReportInterval) {
        this.gpsReportInterval = gpsReportInterval;
    }

    public void setIllegalAppCheckEnabled(boolean illegalAppCheckEnabled) {
        this.illegalAppCheckEnabled = illegalAppCheckEnabled;
    }

    public void setInitiativeAmapConfigGPSFirst(boolean initiativeAmapConfigGPSFirst) {
        this.initiativeAmapConfigGPSFirst = initiativeAmapConfigGPSFirst;
    }

    public void setInitiativeOriginalConfigTimeOut(int initiativeOriginalConfigTimeOut) {
        this.initiativeOriginalConfigTimeOut = initiativeOriginalConfigTimeOut;
    }

    public void setLivenessCheckLevel(String livenessCheckLevel) {
        this.livenessCheckLevel = livenessCheckLevel;
    }

    public void setLocalFaceCompareCollectionEnable(boolean localFaceCompareCollectionEnable) {
        this.localFaceCompareCollectionEnable = localFaceCompareCollectionEnable;
    }

    public void setLocalFaceCompareEnable(boolean localFaceCompareEnable) {
        this.localFaceCompareEnable = localFaceCompareEnable;
    }

    public void setLocalFaceCompareScore(double localFaceCompareScore) {
        this.localFaceCompareScore = localFaceCompareScore;
    }

    public void setMixLocationLogEnabled(boolean mixLocationLogEnabled) {
        this.mixLocationLogEnabled = mixLocationLogEnabled;
    }

    public void setNearbyDeviceCheckDistance(double nearbyDeviceCheckDistance) {
        this.nearbyDeviceCheckDistance = nearbyDeviceCheckDistance;
    }

    public void setNearbyDeviceCheckEnabled(boolean nearbyDeviceCheckEnabled) {
        this.nearbyDeviceCheckEnabled = nearbyDeviceCheckEnabled;
    }

    public void setNoFeelingBleAvailable(boolean noFeelingBleAvailable) {
        this.noFeelingBleAvailable = noFeelingBleAvailable;
    }

    public void setNoFeelingForegroundService(boolean noFeelingForegroundService) {
        this.noFeelingForegroundService = noFeelingForegroundService;
    }

    public void setNoFeelingGpsAvailable(boolean noFeelingGpsAvailable) {
        this.noFeelingGpsAvailable = noFeelingGpsAvailable;
    }

    public void setNoFeelingLocationExpectMaxAccuracy(int noFeelingLocationExpectMaxAccuracy) {
        this.noFeelingLocationExpectMaxAccuracy = noFeelingLocationExpectMaxAccuracy;
    }

    public void setNoFeelingLocationTimeout(int noFeelingLocationTimeout) {
        this.noFeelingLocationTimeout = noFeelingLocationTimeout;
    }

    public void setNonWorkHourKeepAlive(boolean nonWorkHourKeepAlive) {
        this.nonWorkHourKeepAlive = nonWorkHourKeepAlive;
    }

    public void setWifiListScanEnabled(boolean wifiListScanEnabled) {
        this.wifiListScanEnabled = wifiListScanEnabled;
    }

    public void setWorkHourEnd(String workHourEnd) {
        this.workHourEnd = workHourEnd;
    }

    public void setWorkHourStart(String workHourStart) {
        this.workHourStart = workHourStart;
    }

    /**
     * Prints only the first nine fields, so the remaining settings never appear in this text. Null
     * Strings print inside quotes. For example, a fresh instance starts with
     * geoLocationClients='null', gpsReportInterval=null and noFeelingGpsAvailable=false.
     */
    @Override
    public String toString() {
        return "WorkSettingResponse{" +
                "geoLocationClients='" + geoLocationClients + '\'' +
                ", gpsReportInterval=" + gpsReportInterval +
                ", bleReportInterval=" + bleReportInterval +
                ", bleDurationTime=" + bleDurationTime +
                ", workHourStart='" + workHourStart + '\'' +
                ", workHourEnd='" + workHourEnd + '\'' +
                ", noFeelingGpsAvailable=" + noFeelingGpsAvailable +
                ", noFeelingBleAvailable=" + noFeelingBleAvailable +
                ", noFeelingForegroundService=" + noFeelingForegroundService +
                '}';
    }
}

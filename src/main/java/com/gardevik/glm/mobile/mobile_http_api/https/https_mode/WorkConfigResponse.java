/*
 * Holds a work-configuration reply as a tree of plain objects with getters and setters, split into
 * an active-location branch and a "no feeling" location branch plus a few top-level flags. No
 * method validates, converts or combines values: each setter stores its argument unchanged, and
 * each getter returns exactly what was stored. Most nested types are non-static inner classes, so
 * building one needs an enclosing instance, which can chain across several levels. Anything never
 * set keeps Java's default: null for objects and wrappers, false for booleans, 0 for numbers.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import java.util.List;

/**
 * Root of the tree: the two branch objects hang off activeLocationConfig and
 * noFeelingLocationConfig, and either may be null if never set.
 */
public class WorkConfigResponse {

    private ActiveLocationConfig activeLocationConfig;
    /**
     * A Boolean wrapper, unlike the primitive flags beside it, so it has three states: true,
     * false, or null when never set.
     */
    private Boolean noFeelingForegroundService;
    private NoFeelingLocationConfig noFeelingLocationConfig;
    private String projectId;
    /**
     * Primitive, so an unset value reads as false rather than null; callers cannot tell "off" from
     * "never supplied".
     */
    private boolean deviceLoginUserCheckEnabled;
    private boolean noFeelingLocationEnabled;

    public ActiveLocationConfig getActiveLocationConfig() {
        return activeLocationConfig;
    }

    /**
     * Returns the wrapper as stored; assigning it straight to a boolean throws
     * NullPointerException when the value was never set.
     */
    public Boolean getNoFeelingForegroundService() {
        return noFeelingForegroundService;
    }

    public NoFeelingLocationConfig getNoFeelingLocationConfig() {
        return noFeelingLocationConfig;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isDeviceLoginUserCheckEnabled() {
        return deviceLoginUserCheckEnabled;
    }

    public boolean isNoFeelingLocationEnabled() {
        return noFeelingLocationEnabled;
    }

    public void setActiveLocationConfig(ActiveLocationConfig activeLocationConfig) {
        this.activeLocationConfig = activeLocationConfig;
    }

    public void setDeviceLoginUserCheckEnabled(boolean deviceLoginUserCheckEnabled) {
        this.deviceLoginUserCheckEnabled = deviceLoginUserCheckEnabled;
    }

    public void setNoFeelingForegroundService(Boolean noFeelingForegroundService) {
        this.noFeelingForegroundService = noFeelingForegroundService;
    }

    public void setNoFeelingLocationConfig(NoFeelingLocationConfig noFeelingLocationConfig) {
        this.noFeelingLocationConfig = noFeelingLocationConfig;
    }

    public void setNoFeelingLocationEnabled(boolean noFeelingLocationEnabled) {
        this.noFeelingLocationEnabled = noFeelingLocationEnabled;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }


    /**
     * Non-static inner class: each instance keeps a hidden reference to a WorkConfigResponse and
     * must be created as outer.new ActiveLocationConfig(). It does not need to be the instance it
     * is later attached to with setActiveLocationConfig.
     */
    public class ActiveLocationConfig {

        private GeoConfig geoConfig;
        /**
         * The list reference is kept as given, with no copy, so the setter's caller and every
         * getter caller share one list; it is null until set.
         */
        private List<String> geoLocationClients;
        private LocalFaceCompareConfig localFaceCompareConfig;
        /**
         * Stored apart from localFaceCompareConfig; nothing here keeps the flag and the config
         * object consistent, so either may be set without the other.
         */
        private boolean localFaceCompareEnable;
        private boolean mixLocationLogEnabled;
        private PreventCheatConfig preventCheatConfig;

        public GeoConfig getGeoConfig() {
            return geoConfig;
        }

        /**
         * Hands out the same list object the setter received, so edits through the returned list
         * change this config.
         */
        public List<String> getGeoLocationClients() {
            return geoLocationClients;
        }

        public LocalFaceCompareConfig getLocalFaceCompareConfig() {
            return localFaceCompareConfig;
        }

        public PreventCheatConfig getPreventCheatConfig() {
            return preventCheatConfig;
        }

        public boolean isLocalFaceCompareEnable() {
            return localFaceCompareEnable;
        }

        public boolean isMixLocationLogEnabled() {
            return mixLocationLogEnabled;
        }

        public void setGeoConfig(GeoConfig geoConfig) {
            this.geoConfig = geoConfig;
        }

        public void setGeoLocationClients(List<String> geoLocationClients) {
            this.geoLocationClients = geoLocationClients;
        }

        public void setLocalFaceCompareConfig(LocalFaceCompareConfig localFaceCompareConfig) {
            this.localFaceCompareConfig = localFaceCompareConfig;
        }

        public void setLocalFaceCompareEnable(boolean localFaceCompareEnable) {
            this.localFaceCompareEnable = localFaceCompareEnable;
        }

        public void setMixLocationLogEnabled(boolean mixLocationLogEnabled) {
            this.mixLocationLogEnabled = mixLocationLogEnabled;
        }

        public void setPreventCheatConfig(PreventCheatConfig preventCheatConfig) {
            this.preventCheatConfig = preventCheatConfig;
        }


        /**
         * Inner class of an inner class: creating one needs an ActiveLocationConfig instance,
         * which itself needs a WorkConfigResponse.
         */
        public class PreventCheatConfig {

            /**
             * Kept separate from illegalApps; an enabled check with a null or empty list is not
             * rejected here.
             */
            private boolean illegalAppCheckEnabled;
            private List<IllegalApp> illegalApps;
            /**
             * Free-form string with no set of allowed levels enforced here; null until set.
             */
            private String livenessCheckLevel;

            public List<IllegalApp> getIllegalApps() {
                return illegalApps;
            }

            public String getLivenessCheckLevel() {
                return livenessCheckLevel;
            }

            public boolean isIllegalAppCheckEnabled() {
                return illegalAppCheckEnabled;
            }

            public void setIllegalAppCheckEnabled(boolean illegalAppCheckEnabled) {
                this.illegalAppCheckEnabled = illegalAppCheckEnabled;
            }

            public void setIllegalApps(List<IllegalApp> illegalApps) {
                this.illegalApps = illegalApps;
            }

            public void setLivenessCheckLevel(String livenessCheckLevel) {
                this.livenessCheckLevel = livenessCheckLevel;
            }


            /**
             * Third level of inner nesting, so construction runs through WorkConfigResponse,
             * ActiveLocationConfig and PreventCheatConfig instances in turn.
             */
            public class IllegalApp {


                private String name;
                /**
                 * Any string is accepted, including null or duplicates of other entries in the
                 * list.
                 */
                private String packageName;


                public String getName() {
                    return name;
                }

                public String getPackageName() {
                    return packageName;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }

            }


        }

        public class LocalFaceCompareConfig {

            private boolean localFaceCompareCollectionEnable;
            /**
             * A primitive double with no range check; left unset it reads as 0.0, so a caller
             * using it as a threshold sees 0.0, not "absent".
             */
            private double localFaceCompareScore;

            public double getLocalFaceCompareScore() {
                return localFaceCompareScore;
            }

            public boolean isLocalFaceCompareCollectionEnable() {
                return localFaceCompareCollectionEnable;
            }

            public void setLocalFaceCompareCollectionEnable(boolean localFaceCompareCollectionEnable) {
                this.localFaceCompareCollectionEnable = localFaceCompareCollectionEnable;
            }

            public void setLocalFaceCompareScore(double localFaceCompareScore) {
                this.localFaceCompareScore = localFaceCompareScore;
            }


        }

        /**
         * Package-private, and distinct from NoFeelingLocationConfig.GeoConfig despite the shared
         * simple name; code must qualify the name when both are in scope.
         */
        class GeoConfig {

            private AmapConfig amapConfig;
            private RawConfig rawConfig;

            public AmapConfig getAmapConfig() {
                return amapConfig;
            }

            public RawConfig getRawConfig() {
                return rawConfig;
            }

            /**
             * Replaces the whole sub-object; fields of the previous AmapConfig are not merged.
             */
            public void setAmapConfig(AmapConfig amapConfig) {
                this.amapConfig = amapConfig;
            }

            public void setRawConfig(RawConfig rawConfig) {
                this.rawConfig = rawConfig;
            }


            /**
             * Holds a single flag; as a package-private inner class of GeoConfig, an instance
             * needs a GeoConfig instance to exist.
             */
            class AmapConfig {

                private boolean gpsFirst;

                public boolean isGpsFirst() {
                    return gpsFirst;
                }

                public void setGpsFirst(boolean gpsFirst) {
                    this.gpsFirst = gpsFirst;
                }


            }

            class RawConfig {

                /**
                 * Package-private field, so code in this package can read or write it directly,
                 * bypassing the accessors; no unit is stated, and it defaults to 0.
                 */
                int timeout;

                public int getTimeout() {
                    return timeout;
                }

                public void setTimeout(int timeout) {
                    this.timeout = timeout;
                }

            }

        }

    }


    /**
     * Static nested class, so unlike ActiveLocationConfig it can be created without a
     * WorkConfigResponse; its AssistConfig, BleConfig and GeoConfig members are still inner
     * classes and need an instance of this class.
     */
    public static class NoFeelingLocationConfig {

        private AssistConfig assistConfig;
        private boolean assistLocationEnabled;
        private BleConfig bleConfig;

        /**
         * This field, nearbyDeviceCheckDistance and nearbyDeviceCheckEnabled lack the private
         * modifier, so code in this package can change them without the setters.
         */
        boolean bleLocationEnabled;
        private CloudComputingConfig cloudComputingConfig;
        private boolean cloudComputingEnabled;
        /**
         * One entry per time window; entries keep list order as given, and nothing here checks
         * dynamicFrequencyEnabled against whether the list is present.
         */
        private List<DynamicFrequencyConfig> dynamicFrequencyConfig;
        private boolean dynamicFrequencyEnabled;
        private GeoConfig geoConfig;
        private boolean geoLocationEnabled;
        /**
         * The leading "get" is part of the field name, which is why the accessors read
         * isGetHighInfoEnabled and setGetHighInfoEnabled.
         */
        private boolean getHighInfoEnabled;
        private boolean getShakeInfoEnabled;
        /**
         * Primitive double with no unit or range stated; unset it reads as 0.0.
         */
        double nearbyDeviceCheckDistance;
        boolean nearbyDeviceCheckEnabled;
        private boolean nonWorkHourKeepAlive;
        private boolean wifiListScanEnabled;
        /**
         * Kept as raw strings: no format, parsing or start-before-end check happens here, and both
         * are null until set.
         */
        private String workHourEnd;
        private String workHourStart;

        public AssistConfig getAssistConfig() {
            return assistConfig;
        }

        public BleConfig getBleConfig() {
            return bleConfig;
        }

        public CloudComputingConfig getCloudComputingConfig() {
            return cloudComputingConfig;
        }

        public List<DynamicFrequencyConfig> getDynamicFrequencyConfig() {
            return dynamicFrequencyConfig;
        }

        public GeoConfig getGeoConfig() {
            return geoConfig;
        }

        /**
         * Returns the package-visible field, which may have been written directly rather than
         * through the setter.
         */
        public double getNearbyDeviceCheckDistance() {
            return nearbyDeviceCheckDistance;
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

        public boolean isBleLocationEnabled() {
            return bleLocationEnabled;
        }

        public boolean isCloudComputingEnabled() {
            return cloudComputingEnabled;
        }

        public boolean isDynamicFrequencyEnabled() {
            return dynamicFrequencyEnabled;
        }

        public boolean isGeoLocationEnabled() {
            return geoLocationEnabled;
        }

        public boolean isGetHighInfoEnabled() {
            return getHighInfoEnabled;
        }

        public boolean isGetShakeInfoEnabled() {
            return getShakeInfoEnabled;
        }

        public boolean isNearbyDeviceCheckEnabled() {
            return nearbyDeviceCheckEnabled;
        }

        public boolean isNonWorkHourKeepAlive() {
            return nonWorkHourKeepAlive;
        }

        public boolean isWifiListScanEnabled() {
            return wifiListScanEnabled;
        }

        public void setAssistConfig(AssistConfig assistConfig) {
            this.assistConfig = assistConfig;
        }

        public void setAssistLocationEnabled(boolean assistLocationEnabled) {
            this.assistLocationEnabled = assistLocationEnabled;
        }

        public void setBleConfig(BleConfig bleConfig) {
            this.bleConfig = bleConfig;
        }

        public void setBleLocationEnabled(boolean bleLocationEnabled) {
            this.bleLocationEnabled = bleLocationEnabled;
        }

        public void setCloudComputingConfig(CloudComputingConfig cloudComputingConfig) {
            this.cloudComputingConfig = cloudComputingConfig;
        }

        public void setCloudComputingEnabled(boolean cloudComputingEnabled) {
            this.cloudComputingEnabled = cloudComputingEnabled;
        }

        public void setDynamicFrequencyConfig(List<DynamicFrequencyConfig> dynamicFrequencyConfig) {
            this.dynamicFrequencyConfig = dynamicFrequencyConfig;
        }

        public void setDynamicFrequencyEnabled(boolean dynamicFrequencyEnabled) {
            this.dynamicFrequencyEnabled = dynamicFrequencyEnabled;
        }

        public void setGeoConfig(GeoConfig geoConfig) {
            this.geoConfig = geoConfig;
        }

        public void setGeoLocationEnabled(boolean geoLocationEnabled) {
            this.geoLocationEnabled = geoLocationEnabled;
        }

        public void setGetHighInfoEnabled(boolean getHighInfoEnabled) {
            this.getHighInfoEnabled = getHighInfoEnabled;
        }

        public void setGetShakeInfoEnabled(boolean getShakeInfoEnabled) {
            this.getShakeInfoEnabled = getShakeInfoEnabled;
        }

        public void setNearbyDeviceCheckDistance(double nearbyDeviceCheckDistance) {
            this.nearbyDeviceCheckDistance = nearbyDeviceCheckDistance;
        }

        public void setNearbyDeviceCheckEnabled(boolean nearbyDeviceCheckEnabled) {
            this.nearbyDeviceCheckEnabled = nearbyDeviceCheckEnabled;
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
         * Inner class, so an instance needs a NoFeelingLocationConfig; both fields are
         * package-private and default to false and 0.
         */
        class AssistConfig {

            boolean gpsFirst;
            int reportInterval;

            public int getReportInterval() {
                return reportInterval;
            }

            public boolean isGpsFirst() {
                return gpsFirst;
            }

            public void setGpsFirst(boolean gpsFirst) {
                this.gpsFirst = gpsFirst;
            }

            public void setReportInterval(int reportInterval) {
                this.reportInterval = reportInterval;
            }

        }

        /**
         * Static and package-private: it needs no enclosing instance, but its type cannot be named
         * from outside this package even though getCloudComputingConfig is public.
         */
        static class CloudComputingConfig {

            /**
             * Four independent flags; nothing here makes amapGpsFirst depend on amapEnabled.
             */
            private boolean amapEnabled;
            private boolean amapGpsFirst;
            private boolean cacheEnabled;
            private boolean rawEnabled;

            public boolean isAmapEnabled() {
                return amapEnabled;
            }

            public boolean isAmapGpsFirst() {
                return amapGpsFirst;
            }

            public boolean isCacheEnabled() {
                return cacheEnabled;
            }

            public boolean isRawEnabled() {
                return rawEnabled;
            }

            public void setAmapEnabled(boolean amapEnabled) {
                this.amapEnabled = amapEnabled;
            }

            public void setAmapGpsFirst(boolean amapGpsFirst) {
                this.amapGpsFirst = amapGpsFirst;
            }

            public void setCacheEnabled(boolean cacheEnabled) {
                this.cacheEnabled = cacheEnabled;
            }

            public void setRawEnabled(boolean rawEnabled) {
                this.rawEnabled = rawEnabled;
            }

        }

        /**
         * One of two public static nested types here, so any package can create it directly with
         * new.
         */
        public static class DynamicFrequencyConfig {

            /**
             * Times are plain strings; nothing checks their format, their order, or overlap with
             * other windows in the list.
             */
            private String endTime;
            /**
             * Defaults to 0 when absent; this class gives no unit and checks no range.
             */
            private int reportInterval;
            private String startTime;

            public String getEndTime() {
                return endTime;
            }

            public int getReportInterval() {
                return reportInterval;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setReportInterval(int reportInterval) {
                this.reportInterval = reportInterval;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

        }

        /**
         * Inner class with package-private fields; both intervals default to 0 and no unit is
         * stated here.
         */
        class BleConfig {

            int reportInterval;
            int scanDurationTime;

            public int getReportInterval() {
                return reportInterval;
            }

            public int getScanDurationTime() {
                return scanDurationTime;
            }

            public void setReportInterval(int reportInterval) {
                this.reportInterval = reportInterval;
            }

            public void setScanDurationTime(int scanDurationTime) {
                this.scanDurationTime = scanDurationTime;
            }

        }

        /**
         * Separate type from ActiveLocationConfig.GeoConfig: it carries accuracy, interval and
         * timeout values, where the other holds Amap and raw sub-configs.
         */
        class GeoConfig {

            /**
             * An int accepted as given, with no unit or range enforced; unset it reads as 0.
             */
            int expectMaxAccuracy;
            int reportInterval;
            int timeout;

            public int getExpectMaxAccuracy() {
                return expectMaxAccuracy;
            }

            public int getReportInterval() {
                return reportInterval;
            }

            public int getTimeout() {
                return timeout;
            }

            public void setExpectMaxAccuracy(int expectMaxAccuracy) {
                this.expectMaxAccuracy = expectMaxAccuracy;
            }

            public void setReportInterval(int reportInterval) {
                this.reportInterval = reportInterval;
            }

            public void setTimeout(int timeout) {
                this.timeout = timeout;
            }

        }


    }


}

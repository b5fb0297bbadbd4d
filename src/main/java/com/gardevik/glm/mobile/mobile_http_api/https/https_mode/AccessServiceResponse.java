/*
 * Carries one reply describing how the app should open an MQTT connection: shared settings at the
 * top level, then one block per cloud variant. The outer class and its three static nested classes
 * are mutable beans. Each private field has a public getter and setter that store or return the
 * reference as is, with no copying or conversion. The only logic is toString, which joins the
 * top-level values and the nested block references into one string. Which block to read is left to
 * the caller; cloud and cloudName travel alongside, but nothing here ties either string to a
 * block.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import java.util.List;

/**
 * Holder for the access-service reply: MQTT connection settings plus one block each for the Ali,
 * HuaWei and Zl variants. No field is checked, and a missing one stays null, 0 or false. Any
 * nested block can be null, so callers check the one they use.
 */
public class AccessServiceResponse {

    /**
     * The getter is isAutomaticReconnect rather than getAutomaticReconnect, following the usual
     * boolean bean naming, as cleanSession does in the Ali and HuaWei blocks.
     */
    private boolean automaticReconnect;

    /**
     * connectionTimeout and keepAlive are stored as given, with no unit conversion or range check,
     * so zero or negative values pass through unchanged to whoever configures the connection.
     */
    private int connectionTimeout;
    private int keepAlive;
    private int maxInflight;
    /**
     * mqttVersion is a bare int that is not compared against any list of known versions here.
     */
    private int mqttVersion;
    /**
     * Kept as long; the int fields above would overflow past Integer.MAX_VALUE.
     */
    private long currentTime;

    /**
     * cloud and cloudName are free strings; no code here reads them to pick one of the three
     * blocks.
     */
    private String cloud;
    private String cloudName;
    private String deviceCode;

    /**
     * All three blocks can be set at the same time; nothing enforces that exactly one is present.
     */
    private AliBaseInfoBean aliBaseInfo;
    private HuaWeiBaseInfo huaWeiBaseInfo;
    private ZlBaseInfoDTO zlBaseInfo;

    /**
     * The getters for the blocks return the live nested object, so calling its setters changes
     * this response as well.
     */
    public AliBaseInfoBean getAliBaseInfo() {
        return aliBaseInfo;
    }

    public String getCloud() {
        return cloud;
    }

    public String getCloudName() {
        return cloudName;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Assigning this result to an int would truncate it, which undoes the reason the field is a
     * long.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public HuaWeiBaseInfo getHuaWeiBaseInfo() {
        return huaWeiBaseInfo;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public int getMaxInflight() {
        return maxInflight;
    }

    public int getMqttVersion() {
        return mqttVersion;
    }

    public ZlBaseInfoDTO getZlBaseInfo() {
        return zlBaseInfo;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    /**
     * Replaces the block reference outright; null is accepted and simply clears it.
     */
    public void setAliBaseInfo(AliBaseInfoBean aliBaseInfo) {
        this.aliBaseInfo = aliBaseInfo;
    }

    public void setAutomaticReconnect(boolean automaticReconnect) {
        this.automaticReconnect = automaticReconnect;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setHuaWeiBaseInfo(HuaWeiBaseInfo huaWeiBaseInfo) {
        this.huaWeiBaseInfo = huaWeiBaseInfo;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setMaxInflight(int maxInflight) {
        this.maxInflight = maxInflight;
    }

    public void setMqttVersion(int mqttVersion) {
        this.mqttVersion = mqttVersion;
    }

    public void setZlBaseInfo(ZlBaseInfoDTO zlBaseInfo) {
        this.zlBaseInfo = zlBaseInfo;
    }

    /**
     * Strings are wrapped in quotes even when null, so a null cloud prints as cloud='null', the
     * same text as the literal string "null". The output order also differs from the field
     * declaration order.
     */
    @Override
    public String toString() {
        // None of the nested classes overrides toString. Their fields therefore don't appear here,
        // only Object's default text for each block, or "null".
        return "AccessServiceResponse{" +
                "automaticReconnect=" + automaticReconnect +
                ", cloud='" + cloud + '\'' +
                ", cloudName='" + cloudName + '\'' +
                ", connectionTimeout=" + connectionTimeout +
                ", currentTime=" + currentTime +
                ", deviceCode='" + deviceCode + '\'' +
                ", keepAlive=" + keepAlive +
                ", maxInflight=" + maxInflight +
                ", mqttVersion=" + mqttVersion +
                ", aliBaseInfo=" + aliBaseInfo +
                ", huaWeiBaseInfo=" + huaWeiBaseInfo +
                ", zlBaseInfo=" + zlBaseInfo +
                '}';
    }

    /**
     * Ali block. It holds both sslPort and tcpPort and leaves the choice to the caller; mqttTokens
     * may be null or empty.
     */
    public static class AliBaseInfoBean {
        private String accessKeyID;
        private String accessKeySecret;
        private String base;
        private boolean cleanSession;
        private String endPoint;
        private String groupId;
        private String instanceId;
        /**
         * mqttTokenExpire is a long, while each MqttTokensDTO carries its own expireTime as a
         * String. Nothing here ties the two together.
         */
        private long mqttTokenExpire;
        /**
         * getMqttTokens hands back this same list, so adding or removing entries through it
         * changes the stored reply. Nothing here picks an entry by action, so callers must scan
         * the list for the one they need.
         */
        private List<MqttTokensDTO> mqttTokens;
        /**
         * qos is a plain int with no range check; whatever value arrives is stored.
         */
        private int qos;
        /**
         * Both ports are plain ints with no range check, so a value outside 0 to 65535 is stored
         * as given and only fails when a connection is attempted.
         */
        private int sslPort;
        private String sub;
        private int tcpPort;
        private String token;
        private String topic;

        public String getAccessKeyID() {
            return accessKeyID;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getBase() {
            return base;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getInstanceId() {
            return instanceId;
        }

        /**
         * The caller compares this value against its own clock; the class itself never reads it or
         * expires anything.
         */
        public long getMqttTokenExpire() {
            return mqttTokenExpire;
        }

        /**
         * The getter returns the stored list without a copy or a null check.
         */
        public List<MqttTokensDTO> getMqttTokens() {
            return mqttTokens;
        }

        public int getQos() {
            return qos;
        }

        public int getSslPort() {
            return sslPort;
        }

        public String getSub() {
            return sub;
        }

        public int getTcpPort() {
            return tcpPort;
        }

        public String getToken() {
            return token;
        }

        public String getTopic() {
            return topic;
        }

        public boolean isCleanSession() {
            return cleanSession;
        }

        public void setAccessKeyID(String accessKeyID) {
            this.accessKeyID = accessKeyID;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public void setBase(String base) {
            this.base = base;
        }

        public void setCleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
        }

        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public void setMqttTokenExpire(long mqttTokenExpire) {
            this.mqttTokenExpire = mqttTokenExpire;
        }

        public void setMqttTokens(List<MqttTokensDTO> mqttTokens) {
            this.mqttTokens = mqttTokens;
        }

        public void setQos(int qos) {
            this.qos = qos;
        }

        public void setSslPort(int sslPort) {
            this.sslPort = sslPort;
        }

        public void setSub(String sub) {
            this.sub = sub;
        }

        public void setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        /**
         * Each entry pairs an action with a token and its expireTime, which stays an unparsed
         * String.
         */
        public static class MqttTokensDTO {
            /**
             * action is free text; no constant or enum restricts which values appear, so matching
             * is up to the caller.
             */
            private String action;
            private String expireTime;
            private String token;

            public String getAction() {
                return action;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public String getToken() {
                return token;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public void setExpireTime(String expireTime) {
                this.expireTime = expireTime;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }

    /**
     * HuaWei block: the same connection fields as the Ali block, without the keys, group, instance
     * and token fields.
     */
    public static class HuaWeiBaseInfo {
        /**
         * The HuaWei block has no token or key fields, so anything it needs for authentication
         * must come from elsewhere.
         */
        private String base;
        private boolean cleanSession;
        private String endPoint;
        /**
         * qos is stored as given, with no range check.
         */
        private int qos;
        /**
         * Like the Ali ports, these ints are stored unchecked and both are kept, leaving the
         * caller to choose between them.
         */
        private int sslPort;
        private int tcpPort;
        private String topic;

        public String getBase() {
            return base;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public int getQos() {
            return qos;
        }

        public int getSslPort() {
            return sslPort;
        }

        public int getTcpPort() {
            return tcpPort;
        }

        public String getTopic() {
            return topic;
        }

        /**
         * isCleanSession follows the same boolean getter naming as the outer isAutomaticReconnect.
         */
        public boolean isCleanSession() {
            return cleanSession;
        }

        public void setBase(String base) {
            this.base = base;
        }

        public void setCleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
        }

        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        public void setQos(int qos) {
            this.qos = qos;
        }

        public void setSslPort(int sslPort) {
            this.sslPort = sslPort;
        }

        public void setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    /**
     * Zl block: every field is a String, the port included.
     */
    public static class ZlBaseInfoDTO {
        /**
         * Every field here is a String, so nothing in this block defaults to 0 or false; an absent
         * value stays null.
         */
        private String base;
        private String deviceId;
        private String deviceToken;
        /**
         * host and mqttServer are separate strings, and nothing in this class relates one to the
         * other.
         */
        private String host;
        private String modelId;
        /**
         * Unlike the int ports of the other blocks, this must be parsed before use, and parsing
         * can fail on bad input.
         */
        private String mqttPort;
        private String mqttServer;
        private String orgId;
        private String projectId;

        public String getBase() {
            return base;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public String getHost() {
            return host;
        }

        public String getModelId() {
            return modelId;
        }

        /**
         * The raw text comes back unparsed. Integer.parseInt on "1883" gives 1883, while " 1883"
         * with a leading space, an empty string or null makes it throw, so callers should guard
         * the conversion.
         */
        public String getMqttPort() {
            return mqttPort;
        }

        public String getMqttServer() {
            return mqttServer;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getProjectId() {
            return projectId;
        }

        public void setBase(String base) {
            this.base = base;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        /**
         * Stores any string, including an empty or non-numeric one, because no parsing happens at
         * set time.
         */
        public void setMqttPort(String mqttPort) {
            this.mqttPort = mqttPort;
        }

        public void setMqttServer(String mqttServer) {
            this.mqttServer = mqttServer;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        /**
         * projectId, orgId and modelId are opaque identifiers stored exactly as received.
         */
        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }
    }
}

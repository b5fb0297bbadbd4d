package com.gardevik.glm.mobile.mobile_http_api.environment;

import java.io.Serializable;

/**
 * One server environment: its host and display name. The app ids and secrets of the open service
 * are the owner's and are not in the tree; they stay blank here.
 */
public class ReleaseEnvironment implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String host;
    private final String name;
    private String app_id = "";
    private String secret = "";
    private String appId_open = "";
    private String appSecret_open = "";

    public ReleaseEnvironment(String host, String name) {
        this.host = host;
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public String getAPI_HOST_NAME() {
        return name;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getSecret() {
        return secret;
    }

    public String getAppId_open() {
        return appId_open;
    }

    public String getAppSecret_open() {
        return appSecret_open;
    }
}

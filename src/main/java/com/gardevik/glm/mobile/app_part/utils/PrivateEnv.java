/*
 * Immutable value holder for one private environment. The constructor sets the fields once, and
 * they are read only through the getters.
 */
package com.gardevik.glm.mobile.app_part.utils;

/**
 * One private (customer) environment: its code, display name and host.
 */
public class PrivateEnv {
    private final String code;
    private final String name;
    private final String host;

    /**
     * Nothing is checked, so null or empty values are stored as given.
     */
    public PrivateEnv(String code, String name, String host) {
        this.code = code;
        this.name = name;
        this.host = host;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }
}

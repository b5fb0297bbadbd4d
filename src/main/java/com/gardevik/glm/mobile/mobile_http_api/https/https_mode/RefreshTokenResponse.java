/*
 * One token entry of a refresh reply: the action it belongs to, the token, and its expiry as a
 * long.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * One refreshed MQTT token.
 */
@Data
public class RefreshTokenResponse {
    private String action;
    private String token;
    private long expireTime;
}

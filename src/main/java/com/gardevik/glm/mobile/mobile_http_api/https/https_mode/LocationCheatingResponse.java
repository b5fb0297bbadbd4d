/*
 * Reply of the location-cheating check: a success flag and a server message, read through Lombok
 * getters.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import lombok.Data;

/**
 * Location-cheating check reply.
 */
@Data
public class LocationCheatingResponse {
    private boolean success;
    private String message;
}

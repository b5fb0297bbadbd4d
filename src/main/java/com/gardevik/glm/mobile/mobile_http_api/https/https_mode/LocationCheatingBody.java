package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

/**
 * Location-cheating check body (sent empty).
 */
public class LocationCheatingBody {
}

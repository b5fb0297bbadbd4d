package com.gardevik.glm.mobile.mobile_http_api.common;

/**
 * The app's package name, for broadcasts kept inside the app.
 */
public class Info {
    public static String appPackageName = "com.gardevik.glm.mobileattendance";
}

/*
 * Holds a static path prefix, empty by default, shared by request methods.
 */
package com.gardevik.glm.mobile.mobile_http_api.https;

public class HttpConfig {
    public static String URI_PREFIX = "";
}

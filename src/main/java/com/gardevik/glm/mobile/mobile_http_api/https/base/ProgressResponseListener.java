/*
 * Callback contract that receives a running byte count, the total length and a completion flag.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.base;

/**
 * 回调方法
 */
public interface ProgressResponseListener {
    void onResponseProgress( long bytesRead, long contentLength, boolean done);
}

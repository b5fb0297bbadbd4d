package com.gardevik.glm.mobile.mobile_http_api.https.base;

import com.gardevik.glm.mobile.mobile_http_api.net.Result;

/**
 * The open-service server's reply envelope: the same fields as the worker-app server's Result.
 */
public class GardevikResult<T> extends Result<T> {
}

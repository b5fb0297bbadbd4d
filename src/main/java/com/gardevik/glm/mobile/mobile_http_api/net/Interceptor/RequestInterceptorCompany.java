/*
 * Stamps every request with the company-side device code, access token and project id read from
 * stored settings, logs them with the token masked, and forwards the changed request.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.Interceptor;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import logging.Logger;

public class RequestInterceptorCompany implements Interceptor {

    private static final String TAG = "netlog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Unlike RequestInterceptor there is no login check: all three headers are set on every
        // request, and each replaces any same-named header already present.
        builder.header("deviceCode", SpUtils.getString("DEVICE_CODE_COMPANY"));
        builder.header("x-glm-access-token", SpUtils.getString("ACCESS_TOKEN_COMPANY"));
        builder.header("x-project-id", SpUtils.getString("PROJECT_ID_COMPANY"));

        StringBuilder sb = new StringBuilder();
        sb.append("\ndeviceCode:\n");
        sb.append(SpUtils.getString("DEVICE_CODE_COMPANY"));

        sb.append("\nx-glm-access-token:\n");
        // token不写入日志
        sb.append("******");

        sb.append("\nx-project-id:\n");
        sb.append(SpUtils.getString("PROJECT_ID_COMPANY"));

        Logger.d(TAG, sb.toString());
        return chain.proceed(builder.build());
    }
}

/*
 * Rewrites each outgoing request to carry three company-scoped headers read from SpUtils: device
 * code, access token and project id. It logs the values with the token masked, then passes the
 * rebuilt request down the chain.
 */
package com.gardevik.glm.mobileattendance.net.Interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import logging.Logger;

public class RequestInterceptorCompany implements Interceptor {


    private static final String TAG = "netlog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Request.Builder requestBuilder = oldRequest.newBuilder();

        // header() replaces any existing value with the same name rather than adding a second one,
        // so a deviceCode set by the caller is overwritten.
        requestBuilder.header("deviceCode", SpUtils.getString("DEVICE_CODE_COMPANY"));

        requestBuilder.header("x-glm-access-token", SpUtils.getString("ACCESS_TOKEN_COMPANY"));
        requestBuilder.header("x-project-id", SpUtils.getString("PROJECT_ID_COMPANY"));

        Logger.info(TAG, "\n" + "deviceCode:\n"
                + SpUtils.getString("DEVICE_CODE_COMPANY")
                + "\n" + "x-glm-access-token:\n"
                + "******"
                + "\n" + "x-project-id:\n"
                + SpUtils.getString("PROJECT_ID_COMPANY"));
        Request newRequest = requestBuilder.build();
        Response response = chain.proceed(newRequest);
        return response;
    }

}

/*
 * Adds the access token and project id headers to each outgoing request, logs them with the token
 * masked, and passes the changed request down the OkHttp chain.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.Interceptor;

import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import logging.Logger;

/**
 * 请求拦截器，添加token和项目id请求头
 */
public class RequestInterceptor implements Interceptor {

    private static final String TAG = "netlog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        StringBuilder sb = new StringBuilder();
        // The token header is sent only while a user is logged in, but the project id below is
        // sent either way.
        if (UserManager.getInstance().isLogin()) {
            builder.header("x-glm-access-token", UserManager.getInstance().getToken());
            sb.append("\nx-glm-access-token:\n");
            // token不写入日志
            sb.append("******");
        }
        // header() replaces any value the caller already set under this name.
        builder.header("x-project-id", SpUtils.getString("projectId"));
        sb.append("\nx-project-id:\n");
        sb.append(SpUtils.getString("projectId"));

        Logger.d(TAG, sb.toString());
        return chain.proceed(builder.build());
    }


}

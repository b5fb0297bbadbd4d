/*
 * Watches responses for HTTP 401. When one arrives, it clears the stored login data and broadcasts
 * a notice inside the app. The request is never altered, and the response is returned as received
 * either way.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.Interceptor;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gardevik.glm.mobile.mobile_http_api.common.Info;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import app.AppManager;
import logging.Logger;

public class TokenInterceptor implements Interceptor {

    private static final String TAG = "netlog";
    private Toast errorToast;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request runs first, and only the finished response's status code is inspected.
        Response response = chain.proceed(request);
        Logger.e(TAG, "tokenInterceptor0");
        if (null != response) {
            Logger.e(TAG, "tokenInterceptor1");
            int code = response.code();



            if (code == 401) {
                Logger.e(TAG, "tokenInterceptor2");
                // The 401 response is still returned below, so the caller's own error handling
                // also sees it.
                goTo401();
            }
        }
        return response;
    }

    private void goTo401() {
        // Any exception while clearing settings or sending the broadcast is logged and swallowed,
        // so intercept still returns the response.
        try {
            SpUtils.remove("cookies");//Cookie
            SpUtils.putBoolean("need_show_token_invalidation_msg", true);
            SpUtils.remove("id_worker");
            SpUtils.remove("recent_login_time");
            SpUtils.remove("NO_FEELING_GPS");
            SpUtils.remove("NO_FEELING_BLE");

            SpUtils.remove("uid");
            SpUtils.remove("userId");

            SpUtils.remove("allAuthenticated");

            SpUtils.remove("LOGIN_FACE_URL");

            Context context = AppManager.getInstance().getContext();
            if (context != null) {
                // setPackage limits delivery to receivers in this app's package, and the
                // MY_NOTIFY_TYPE extra tells the receiver which source raised the notice.
                Intent intent = new Intent("MY_SELF_NOTIFY");
                intent.setPackage(Info.appPackageName);
                intent.putExtra("MY_NOTIFY_TYPE", "TokenInterceptor_NOTIFY");
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, "" + e.getMessage());
        }
    }

}

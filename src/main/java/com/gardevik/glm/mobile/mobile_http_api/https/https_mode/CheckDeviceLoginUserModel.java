/*
 * Runs a device-login-user check request away from the calling thread. The task stops early unless
 * the stored cookies are non-empty and the DEVICE_LOGIN_USER_CHECK_ENABLED flag is on. Otherwise
 * it sends the device fingerprint and the stored recent_login_time through
 * DataModel.checkDeviceLoginUser. A successful result is ignored and errors go to HttpCallback's
 * own handling, so the caller gets no result.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.bean.params.CheckDeviceLoginUserParams;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.HttpCallback;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.UniqueDeviceFingerprint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

public class CheckDeviceLoginUserModel {

    private static final String TAG = "CheckDeviceLoginUserMod";

    /**
     * Shared by all calls. A cached pool reuses idle threads and creates new ones when none are
     * free, so overlapping calls run in parallel instead of queueing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns at once; the preference reads, the fingerprint lookup and the subscription all
     * happen on a pool thread.
     */
    public static void checkDeviceLoginUser() {

        // Catches only failures in handing the task to the executor. Exceptions inside the task
        // end in the inner catch and are logged there.
        try {
            // 在后台线程中异步检查用户登录状态
            executor.execute(() -> {
                try {

                    // 校验是否存在cookies，如果不存在，则不进行检查
                    if (TextUtils.isEmpty(SpUtils.getString("cookies"))) {
                        return;
                    }

                    // 校验是否开启设备登录用户检查
                    if(SpUtils.getBoolean("DEVICE_LOGIN_USER_CHECK_ENABLED") == false){
                        return;
                    }

                    Logger.info(TAG, "请求checkDeviceLoginUser");

                    CheckDeviceLoginUserParams params = new CheckDeviceLoginUserParams();
                    String deviceFingerprint = UniqueDeviceFingerprint.getSystemInstallTimeIdentifier();

                    params.setDeviceFingerprint(deviceFingerprint);
                    params.setLoginTime(SpUtils.getLong("recent_login_time"));

                    // onSuccess discards the Result, so the server's answer has no effect here;
                    // onError only passes on to HttpCallback's default.
                    DataModel.checkDeviceLoginUser(params).subscribe(new HttpCallback<Result>() {

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onSuccess(Result result) {

                        }
                    });

                } catch (Exception e) {
                    // Catches exceptions raised while reading preferences, getting the fingerprint
                    // or subscribing; a null message is logged as the text "null".
                    Logger.error(TAG, "checkDeviceLoginUser task error: " + e.getMessage());
                }

            });

        } catch (Exception e) {
            Logger.error(TAG, "checkDeviceLoginUser error: " + e.getMessage());
        }
    }
}

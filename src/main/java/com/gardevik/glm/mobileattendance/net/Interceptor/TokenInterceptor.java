/*
 * Passes each request through unchanged and inspects the response. On HTTP 401 it removes the
 * stored cookies, then, on the UI thread of the top activity from ActivityStack, shows a centered
 * toast, marks the session invalid and opens LaunchActivity. The response is returned in every
 * case, so the caller still receives the 401.
 */
package com.gardevik.glm.mobileattendance.net.Interceptor;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import cn.jiguang.demo.R;

import com.gardevik.glm.mobileattendance.activity.launch_activiy.LaunchActivity;

import java.io.IOException;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import logging.Logger;
import common.ActivityStack;

public class TokenInterceptor implements Interceptor {

    private static final String TAG = "netlog";
    /**
     * Created the first time a 401 is handled and reused afterwards; only its view is replaced on
     * each later 401.
     */
    private Toast errorToast;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // Only the status code is examined, after the full round trip.
        Response response = chain.proceed(oldRequest);
        Logger.debug(TAG,"tokenInterceptor0");
        if (response != null) {
            Logger.debug(TAG,"tokenInterceptor1");
            if (response.code() == 401) {
                Logger.debug(TAG,"tokenInterceptor2");
                goTo401();
            }
        }
        return response;
    }

    private void goTo401() {
        try {
            SpUtils.remove("cookies");
            final Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                // intercept may run off the main thread, so inflating the view, showing the toast
                // and starting the activity are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View customView = activity.getLayoutInflater().inflate(R.layout.toast,
                                null);
                        TextView tvTip = (TextView) customView.findViewById(R.id.tv_tip);
                        tvTip.setText("身份信息失效，请重新登录!");

                        if (errorToast == null) {
                            errorToast = new Toast(activity);
                            errorToast.setGravity(Gravity.CENTER, 12, 20);
                            errorToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        errorToast.setView(customView);
                        errorToast.show();
                        ActivityStack.getInstance().setSessionValid(false);//会话失效标识
                        Intent intent = new Intent(activity, LaunchActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            Logger.debug(TAG,""+e.getMessage());
        }


    }
}

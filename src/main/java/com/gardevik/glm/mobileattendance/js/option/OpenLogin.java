/*
 * Resets the session from a command by removing the stored cookies, worker id and device code. It
 * then stops the core service, opens the card-ID authentication screen and finishes the current
 * activity. Only action(Object) does work, and its argument must be a BaseActivity.
 */
package com.gardevik.glm.mobileattendance.js.option;

import app.service.core.ActivityTracker;

import android.app.Activity;
import android.content.Intent;

import com.gardevik.glm.mobile.app_part.BaseActivity;
import com.gardevik.glm.mobile.app_part.js.BaseJSTask;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;

public class OpenLogin extends BaseJSTask<String> {

    private static final String TAG = "OpenLogin";

    public static final String KEY = "openLogin";

    @Override
    public void action(Object activity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        SpUtils.remove("cookies");
        SpUtils.remove("id_worker");
        SpUtils.remove("DEVICE_CODE");
        ActivityTracker.stopCoreService(baseActivity, TAG);
        baseActivity.startActivity(new Intent(baseActivity, OAuthCardIdActivity.class));
        // finish() runs after startActivity, so the authentication screen replaces this one rather
        // than sitting above it.
        baseActivity.finish();

    }

    @Override
    public void actionNew(Activity activity, boolean isNeedFace) {

    }
}

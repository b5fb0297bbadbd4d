package com.gardevik.glm.mobile.app_part.js.option;

import android.app.Activity;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;

import logging.Logger;

/**
 * "openCamera": the shell answers it itself with its photo chooser; the task only logs.
 */
public class OpenCamera extends BaseJSTask<String> {
    private static final String KEY = "openCamera";

    public static String getKey() {
        return KEY;
    }

    @Override
    public void action(Object context) {
        Logger.i(KEY, "openCamera: " + getJsData().getData());
    }

    @Override
    public void actionNew(Activity activity, boolean isFirst) {
        action(activity);
    }
}

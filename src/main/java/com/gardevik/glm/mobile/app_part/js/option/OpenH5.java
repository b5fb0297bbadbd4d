/*
 * Task registered under the key "openH5". actionNew is empty, and action ignores its context and
 * only logs the data string carried by the task's JS payload.
 */
package com.gardevik.glm.mobile.app_part.js.option;

import android.app.Activity;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;

import logging.Logger;

/******************
 * 打开H5 任务
 */
public class OpenH5 extends BaseJSTask<String> {
    public final static String KEY = "openH5";
    private static final String TAG = "OpenH5";

    @Override
    public void actionNew(Activity context, boolean isFirst) {
    }

    @Override
    public void action(Object context) {
        Logger.info(TAG, getJsData().getData());
    }
}

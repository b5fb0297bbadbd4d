/*
 * Logs the project id sent with a projectId message and saves it under the "projectId" key through
 * SpUtils.
 */
package com.gardevik.glm.mobile.app_part.js.option;

import android.app.Activity;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import logging.Logger;

/**
 * "projectId": stores the project the page switched to.
 */
public class ProjectId extends BaseJSTask<String> {
    public static final String KEY = "projectId";

    @Override
    public void action(Object context) {
        Logger.i(KEY, "项目id为：" + getJsData().getData());
        // Saved as received. When the message had no "data", the value passed is null.
        SpUtils.putString("projectId", getJsData().getData());
    }

    @Override
    public void actionNew(Activity activity, boolean isFirst) {
        action(activity);
    }
}

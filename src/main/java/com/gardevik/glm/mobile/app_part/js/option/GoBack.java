/*
 * Finishes the Activity given as context. actionNew does the same, whatever isFirst is.
 */
package com.gardevik.glm.mobile.app_part.js.option;

import android.app.Activity;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;

/**
 * "goBack": closes the page's screen.
 */
public class GoBack extends BaseJSTask<String> {
    public static final String KEY = "goBack";

    @Override
    public void action(Object context) {
        ((Activity) context).finish();
    }

    @Override
    public void actionNew(Activity activity, boolean isFirst) {
        action(activity);
    }
}

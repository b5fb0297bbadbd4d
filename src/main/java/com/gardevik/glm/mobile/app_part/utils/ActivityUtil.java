package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;

public class ActivityUtil {

    /** True when the activity is gone or on its way out, so no UI work may start on it. */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

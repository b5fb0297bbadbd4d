/*
 * Static helpers that change an activity window's status bar: one switches to dark icons, the
 * other sets the bar's background colour.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UIStatusBarHelper {

    /** Dark status bar icons, for light backgrounds. */
    public static void setStatusBarLightMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; on older versions the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The flag is ORed in, so other system UI flags already set stay in place.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Paints the status bar in the given colour (-1 is white). */
    public static void setImmersionStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the window must draw bar backgrounds, or
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        window.setStatusBarColor(color);
    }
}

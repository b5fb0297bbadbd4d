/*
 * Sends the user to the system application-details page for this app, where its permissions can be
 * changed.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page with this app's permissions.
 */
public class PermissionPageManager {

    public static void GoToSetting(Activity activity) {
        // The package URI names this app, so settings opens on its own entry rather than on a
        // list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

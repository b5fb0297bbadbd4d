/*
 * Opening screen of the permission guide: it sets its layout and starts the base class's
 * permission check, and when the base class calls realDoGetCurrentPermission it opens the
 * foreground-location step and closes.
 */
package com.gardevik.glm.mobileattendance.activity.permission_integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.front_location.FrontLocationActivity;

/**
 * Start of the permission guide for no-feeling attendance users: location, background location,
 * Bluetooth, battery, wake lock, notifications, auto-start, then the access service.
 */
public class PermissionIntegrationActivity extends PermissionBaseActivity {

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionIntegrationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_integration);
        firstDoGetCurrentPermission();
    }

    @Override
    public void realDoGetCurrentPermission() {
        // The base behavior runs before the hand-off; this screen then finishes, so Back from the
        // location step does not land here again.
        super.realDoGetCurrentPermission();
        FrontLocationActivity.actionActivity(this);
        finish();
    }
}

package com.gardevik.glm.mobileattendance.activity.permission_activity.notify_permission;

import android.app.Activity;
import android.content.Intent;

/**
 * The notification step opened from the debug console: it asks the same way, then only reports
 * the grant and closes instead of going on with the guide.
 */
public class NotifyPermissionActivityTest extends NotifyPermissionActivity {

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NotifyPermissionActivityTest.class));
    }

    @Override
    protected void onNotifyPermissionGranted() {
        showToastSuccess("通知权限已开启");
        finish();
    }
}

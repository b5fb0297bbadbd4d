/*
 * Uses PowerManager to check whether the app is already exempt from battery optimisation. If not,
 * it opens the system request dialog for this package. realDoGetCurrentPermission either moves on
 * at once or launches that request. onActivityResult reads the exemption again: a grant sets
 * isSuccessGetPermission for the following onResume, and a refusal shows a toast and calls
 * doGetCurrentPermission.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.ignore_battery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.wake_lock.WakeLockActivity;

import logging.Logger;

/**
 * Battery-optimisation step (after BluetoothPermissionActivity): asks the system to leave the app
 * out of battery optimisation, then moves on to WakeLockActivity.
 */
public class IgnoreBatteryActivity extends PermissionBaseActivity {

    private static final int REQUEST_IGNORE_BATTERY = 200;

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, IgnoreBatteryActivity.class));
    }

    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt, so the request is shown.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    private void goToWakeLock() {
        Logger.info("IgnoreBatteryActivity", "忽略电池优化获取成功");
        startActivity(new Intent(this, WakeLockActivity.class));
        // finish keeps this step off the back stack, so Back from WakeLockActivity doesn't return
        // to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_battery);
        firstDoGetCurrentPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSuccessGetPermission) {
            goToWakeLock();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IGNORE_BATTERY) {
            // The dialog's resultCode is not used; the exemption is read again from PowerManager
            // instead.
            if (isIgnoringBatteryOptimizations()) {
                // onResume, which follows, goes on to WakeLockActivity.
                isSuccessGetPermission = true;
            } else {
                showToastError("您拒绝了\n<忽略电池优化权限>\n");
                // The refusal goes back through doGetCurrentPermission instead of moving on to
                // WakeLockActivity.
                doGetCurrentPermission();
            }
        }
    }

    @SuppressLint("BatteryLife")
    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();
        if (isIgnoringBatteryOptimizations()) {
            isSuccessGetPermission = true;
            goToWakeLock();
        } else {
            // The package: URI tells the system dialog which app the exemption is for.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_IGNORE_BATTERY);
        }
    }
}

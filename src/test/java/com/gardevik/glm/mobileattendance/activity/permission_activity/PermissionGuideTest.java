/*
 * Walks the permission guide step by step. Each step screen is built with its permissions already
 * granted. It must then open the next step, finish itself, and store its granted flag if it has
 * one. The main test chains every step from the integration screen to the auto-start step. Two
 * further tests cover the battery step returning from the system setting, which must open the next
 * step exactly once, and a denied location request, which must warn, ask again and stay on the
 * step.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.auto_start.AutoStartActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.back_location.BackgroudLocationActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.bluetooth_permission.BluetoothPermissionActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.font_location_2.FrontLocationActivity2;
import com.gardevik.glm.mobileattendance.activity.permission_activity.front_location.FrontLocationActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.ignore_battery.IgnoreBatteryActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.notify_permission.NotifyPermissionActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.wake_lock.WakeLockActivity;
import com.gardevik.glm.mobileattendance.activity.permission_integration.PermissionIntegrationActivity;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.permissionx.guolindev.base_model.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the step with its permissions held; it must store its flag and open the next one. */
    private void assertStepGoesOn(Class<? extends Activity> step, Class<? extends Activity> next, String flag,
                                  String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        Activity page = Robolectric.buildActivity(step).setup().get();
        // Running the looper lets callbacks the step posts during setup run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The step's simple name is the failure message, so a broken link in the chain names its
        // step.
        assertEquals(step.getSimpleName(), next.getName(), started.getComponent().getClassName());
        // Each step closes as it hands on, so Back from the next one does not land on it again.
        assertTrue(step.getSimpleName(), page.isFinishing());
        // Drains later starts so that the next call's getNextStartedActivity sees only what its
        // own step started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // onResume goes on again once the grant is known; only the first start matters
        }
        if (flag != null) {
            assertTrue(flag, SpUtils.getBoolean(flag));
        }
    }

    @Test
    public void eachGrantedStepStoresItsFlagAndOpensTheNextStep() {
        // The battery step below is given no permissions, so the exemption set here is what it
        // finds when it runs in the chain; the Bluetooth flag and enabled adapter are set for the
        // Bluetooth step in the same way.
        SpUtils.putBoolean("NO_FEELING_BLE", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);

        assertStepGoesOn(PermissionIntegrationActivity.class, FrontLocationActivity.class, null);
        // The two location screens store the same flag but lead to different places: this one to
        // the web shell, the other to the background-location step.
        assertStepGoesOn(FrontLocationActivity2.class, WebViewActivity.class, "HAS_FRONT_LOCATION_PERMISSION",
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertStepGoesOn(FrontLocationActivity.class, BackgroudLocationActivity.class, "HAS_FRONT_LOCATION_PERMISSION",
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertStepGoesOn(BackgroudLocationActivity.class, BluetoothPermissionActivity.class,
                "HAS_BACKGROUND_LOCATION_PERMISSION", Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertStepGoesOn(BluetoothPermissionActivity.class, IgnoreBatteryActivity.class, "HAS_BLUETOOTH_PERMISSION",
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        assertStepGoesOn(IgnoreBatteryActivity.class, WakeLockActivity.class, null);
        assertStepGoesOn(WakeLockActivity.class, NotifyPermissionActivity.class, null, Manifest.permission.WAKE_LOCK);
        assertStepGoesOn(NotifyPermissionActivity.class, AutoStartActivity.class, "HAS_NOTIFYCATION_PERMISSION",
                Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void batteryStepGoesOnOnceAfterTheSystemSetting() {
        ActivityController<IgnoreBatteryActivity> step = Robolectric.buildActivity(IgnoreBatteryActivity.class).setup();
        // Without the exemption, setup opens the system setting for result.
        ShadowActivity.IntentForResult setting = shadowOf(step.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, setting.intent.getAction());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Pause, result, then resume is the order of returning from the setting. With the
        // exemption already set, both the result and the resume could move the step on.
        step.pause();
        shadowOf(step.get()).receiveResult(setting.intent, Activity.RESULT_OK, null);
        step.resume();
        shadowOf(Looper.getMainLooper()).idle();
        int wakeLockStarts = 0;
        // Counts every start aimed at the wake-lock step; the null check on the component skips
        // implicit intents such as the setting.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            if (started.getComponent() != null && WakeLockActivity.class.getName().equals(started.getComponent().getClassName())) {
                wakeLockStarts++;
            }
        }
        // The count must be exactly one, so the step must not open the next screen twice.
        assertEquals(1, wakeLockStarts);
    }

    @Test
    public void aDenialAsksAgainAndStaysOnTheStep() {
        Robolectric.buildActivity(FrontLocationActivity.class).setup();
        // The step explains itself in a PermissionDialog before it asks.
        PermissionDialog explain = (PermissionDialog) ShadowDialog.getLatestDialog();

        explain.getNegativeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("您拒绝了"));
        assertFalse(SpUtils.getBoolean("HAS_FRONT_LOCATION_PERMISSION"));
        // A new dialog, rather than the same one still open, shows that the request was raised
        // again.
        assertNotSame(explain, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

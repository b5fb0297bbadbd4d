/*
 * Exercises the guide's entry points against a local BackendServer. It covers how the
 * gray-permission screen routes a worker to the guide (or, with no worker ID, to login), the
 * auto-start step's dialog, and the access-service screen with the server both reachable and
 * unreachable. It also covers the five-tap debug entry on the permission state screen. setUp
 * points the stored host at the server, initialises the request manager and stores a worker ID
 * that single tests may override. Replies arrive on other threads, so helpers poll by alternating
 * main-looper runs with sleeps, then read the activity starts and toasts Robolectric recorded.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;
import com.gardevik.glm.mobileattendance.activity.access_service.AccessServiceActivity;
import com.gardevik.glm.mobileattendance.activity.gray_permission.GrayPermissionActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.auto_start.AutoStartActivity;
import com.gardevik.glm.mobileattendance.activity.permission_integration.PermissionIntegrationActivity;
import com.gardevik.glm.mobileattendance.activity.permission_state.PermissionStateActivity;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The guide's entry and exit screens, the auto-start step and the permission state screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionEntryTest {
    static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        SpUtils.putString("envHost", server.baseUrl());
        MyOpenRequestManager.getInstance().init();
        // This is the default worker; the login test clears it.
        SpUtils.putString("id_worker", "W1001");
    }

    /** Runs the main looper until a screen is started (replies arrive on other threads). */
    private Intent awaitStarted() throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s. It returns null on timeout, which makes
        // started() throw in the caller.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static String started(Intent intent) {
        // Only explicit intents have a component; an implicit one here would throw.
        return intent.getComponent().getClassName();
    }

    @Test
    public void grayPermissionOpensTheGuideForANoFeelingWorker() throws Exception {
        Robolectric.buildActivity(GrayPermissionActivity.class).setup();

        assertEquals(PermissionIntegrationActivity.class.getName(), started(awaitStarted()));
        assertTrue(SpUtils.getBoolean("NO_FEELING_GPS"));
    }

    @Test
    public void grayPermissionWithoutAWorkerOnlyOpensTheLogin() throws Exception {
        SpUtils.putString("id_worker", "");
        Robolectric.buildActivity(GrayPermissionActivity.class).setup();

        assertEquals(OAuthCardIdActivity.class.getName(), started(awaitStarted()));
        // A further real-time wait and looper run give any late reply the chance to start another
        // screen, and none may appear.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoStartSendsToTheSettingThenGoesOnToAccessService() throws Exception {
        // HAS_USED is cleared first, and the test expects the step to show its dialog during
        // setup. Confirming the dialog sets the flag again below.
        SpUtils.putBoolean("HAS_USED", false);
        ActivityController<AutoStartActivity> controller = Robolectric.buildActivity(AutoStartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iquit_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("自启动权限"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.isure_rl).performClick();
        assertTrue(SpUtils.getBoolean("HAS_USED"));
        // Any started intent counts here, because the setting screen's target is not checked.
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // Pausing and resuming models the return from the setting. The 2 s idle then runs anything
        // posted with a delay, after which the access-service screen must be next.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AccessServiceActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void accessServiceStoresTheDeviceCodeAndOpensTheH5Shell() throws Exception {
        Robolectric.buildActivity(AccessServiceActivity.class).setup();

        assertEquals(WebViewActivity.class.getName(), started(awaitStarted()));
        assertFalse(SpUtils.getString("DEVICE_CODE").isEmpty());
    }

    @Test
    public void accessServiceWithTheServerDownShowsItsErrorAndRetries() throws Exception {
        // The host is set to port 1 on the loopback address, and the manager is initialised again
        // after the change, as in setUp.
        SpUtils.putString("envHost", "http://127.0.0.1:1");
        MyOpenRequestManager.getInstance().init();
        Robolectric.buildActivity(AccessServiceActivity.class).setup();
        awaitToasts(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("接入服务请求异常"));

        // Advancing the looper clock by 3 s lets a delayed retry run. A second error toast must
        // follow, and no screen is ever started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitToasts(2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void awaitToasts(int count) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and sleeps 100 ms of real time, for up to
        // 100 rounds. The final assertion is exact, so too many toasts fail as well as too few.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(count, ShadowToast.shownToastCount());
    }

    @Test
    public void fiveTapsOnPermissionStateOpenTheDebugConsole() {
        Activity activity = Robolectric.buildActivity(PermissionStateActivity.class).setup().get();
        View debug = activity.findViewById(R.id.debug_button);
        // Four taps must start nothing; the fifth opens the screen, which is named by a string.
        for (int i = 0; i < 4; i++) {
            debug.performClick();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        debug.performClick();
        assertEquals("com.gardevik.glm.mobileattendance.activity.special_permission.SpecialPermissionActivity",
                started(shadowOf(app).getNextStartedActivity()));
    }
}

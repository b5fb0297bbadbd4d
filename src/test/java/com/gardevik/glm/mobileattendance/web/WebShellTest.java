/*
 * Robolectric tests of the launcher, the H5 shell activity and its JavaScript bridge. The three
 * package-level helpers, which WebPartsTest also uses, open the shell on a fixed URL, fetch the
 * object registered under "Android", and read the last JavaScript the shell evaluated. Tests call
 * bridge methods directly, as the page would. They then check started intents, stored SpUtils
 * values and the JavaScript sent back to the page.
 */
package com.gardevik.glm.mobileattendance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;
import com.gardevik.glm.mobileattendance.activity.launch_activiy.LaunchActivity;
import com.gardevik.glm.mobileattendance.activity.permission_state.PermissionStateActivity;
import com.gardevik.glm.mobileattendance.activity.qr_activity.QRActivityFirst;
import com.gardevik.glm.mobileattendance.activity.salary_activity.SaralyVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import backend.BackendServer;
import config.AppConstants;
import config.WebUrls;

/** The start and the H5 shell: launcher, error page, JS bridge, jumpPage, getLocation. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * A loopback address on port 1. The shadow WebView records the URL instead of fetching it, and
     * the reload test compares against this exact string.
     */
    private static final String URL = "http://127.0.0.1:1/glm/worker/#/index";

    /**
     * Builds the shell with this URL through setup and idles the main looper, so work posted
     * during creation has run before the caller acts.
     */
    static WebViewActivity openShell() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", URL);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static AndroidInterface bridge(WebViewActivity shell) {
        // Returns the object the shell registered with addJavascriptInterface under the name
        // "Android".
        return (AndroidInterface) shadowOf((WebView) shell.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    static String lastJs(WebViewActivity shell) {
        // Null before any evaluation. Otherwise it holds the latest string, which replaces earlier
        // ones, so the tests read only the newest push.
        return shadowOf((WebView) shell.findViewById(R.id.webview)).getLastEvaluatedJavascript();
    }

    @Test
    public void tokenWarningIsConfirmedThenTheShellOpens() {
        // With the token-invalidation flag set, the launcher must show a dialog first. Confirming
        // it clears the flag and starts the shell with the start URL.
        SpUtils.putBoolean("need_show_token_invalidation_msg", true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.isure_rl).performClick();
        assertFalse(SpUtils.getBoolean("need_show_token_invalidation_msg"));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WebUrls.getStartUrl(), next.getStringExtra("web_url"));
    }

    @Test
    public void offlineShowsTheErrorPageAndReloadLoadsTheUrl() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shell see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity shell = openShell();
        // The error page is debounced on a background thread, which then posts to the UI thread.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The loop runs at most 20 rounds of 100 ms real sleep plus 100 ms looper time until the
        // error layout shows.
        for (int i = 0; i < 20 && shell.findViewById(R.id.error_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100); // real time: the debounce thread runs on its own
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, shell.findViewById(R.id.error_layout).getVisibility());

        // The network comes back as a connected Wi-Fi before the reload, so the reload button
        // loads the original URL again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shell.findViewById(R.id.one_button_reload).performClick();
        assertEquals(URL, shadowOf((WebView) shell.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bridgeSavesLoginInfoAndReturnsTheNativeEnv() {
        SpUtils.putString("envCode", "glm-test-pre-register");
        SpUtils.putString("envName", "测试");
        SpUtils.putString("envHost", "http://127.0.0.1:1");
        AndroidInterface bridge = bridge(openShell());
        // Login info from the page is stored: the worker id under id_worker and the access token
        // under cookies. The device code must end with "_" plus the worker id, here "_42".
        bridge.saveNativeLoginInfo("{\"workerId\":\"42\",\"accessToken\":\"tok\",\"phone\":\"138\"}");
        assertEquals("42", SpUtils.getString("id_worker"));
        assertEquals("tok", SpUtils.getString("cookies"));
        assertTrue(SpUtils.getString("DEVICE_CODE").endsWith("_42"));
        // getNativeEnv returns the stored code, name and host as one JSON object in that order.
        assertEquals("{\"code\":\"glm-test-pre-register\",\"name\":\"测试\",\"host\":\"http://127.0.0.1:1\"}", bridge.getNativeEnv());
    }

    @Test
    public void savedNativeEnvPointsTheOpenApiAtItsHost() throws Exception {
        // The client is first pointed at the unreachable port 1. The upload can only reach the
        // second server if saveNativeEnv re-points the open API client at its host.
        SpUtils.putString("envHost", "http://127.0.0.1:1");
        MyOpenRequestManager.getInstance().init();
        BackendServer second = BackendServer.start();
        try {
            bridge(openShell()).saveNativeEnv("{\"code\":\"local\",\"name\":\"本机环境\",\"host\":\"" + second.baseUrl() + "\"}");
            SpUtils.putString("id_worker", "W1001");
            MyOpenRequestManager.getInstance().uploadInfo(DeviceInfoUtils.getInstance()
                    .buildPostUploadInfoBody(AppConstants.WORKER_TYPE, RuntimeEnvironment.getApplication())).blockingFirst();
            assertFalse(second.state().uploads("permission").isEmpty());
        } finally {
            BackendServer.stop();
        }
    }

    @Test
    public void jumpPageOpensScreensAndTheirResultsReachThePage() {
        WebViewActivity shell = openShell();
        AndroidInterface bridge = bridge(shell);
        // Each case pairs a jumpPage option with the activity it must start, checked one by one
        // against the next started intent.
        Object[][] cases = {
                {"{\"option\":\"goPermissionState\"}", PermissionStateActivity.class},
                {"{\"option\":\"goSalaryVerify\",\"data\":\"x\"}", SaralyVerifyActivity.class},
                {"{\"option\":\"goToQRScanPage\"}", QRActivityFirst.class},
                {"{\"option\":\"openFaceDetect\",\"data\":{\"type\":\"1\"}}", FaceLivenessDetectActivity.class},
        };
        for (Object[] c : cases) {
            bridge.jumpPage((String) c[0]);
            ShadowLooper.idleMainLooper();
            assertEquals(((Class<?>) c[1]).getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        }
        // Results are delivered back as the salary and QR screens would return them, and each must
        // produce its own page callback carrying the result.
        shadowOf(shell).receiveResult(new Intent(shell, SaralyVerifyActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("SALARY_VERIFY_RESULT", true).putExtra("SALARY_VERIFY_RESULT_MSG", "成功"));
        ShadowLooper.idleMainLooper();
        assertTrue(lastJs(shell), lastJs(shell).startsWith("javascript:receiveSalaryVerifyMsg("));
        shadowOf(shell).receiveResult(new Intent(shell, QRActivityFirst.class), Activity.RESULT_OK,
                new Intent().putExtra("QR_SCAN_RESULT", true).putExtra("QR_SCAN_MSG", "abc"));
        ShadowLooper.idleMainLooper();
        assertTrue(lastJs(shell), lastJs(shell).contains("receiveQRScanMsg(") && lastJs(shell).contains("abc"));
    }

    /** Location granted and the provider on, with a last fix and no fresh one. */
    private static void lastFixOnly(String provider) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The fix is stamped with the current time, so it counts as recent when the shell answers.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(provider, fix);
    }

    @Test
    public void getLocationAnswersWithTheDevicesFix() {
        lastFixOnly(LocationManager.NETWORK_PROVIDER);
        WebViewActivity shell = openShell();
        // The second argument names the page function that the shell must call with the result,
        // here onFix.
        bridge(shell).getLocation("{}", "onFix");
        ShadowLooper.idleMainLooper();
        String js = lastJs(shell);
        assertTrue(js, js.startsWith("javascript:onFix(") && js.contains("\"success\":true") && js.contains("\"latitude\":31."));
    }

    @Test
    public void positionsKeepReachingThePageWhileOnlyAmapAnswers() throws InterruptedException {
        // AMap answers at once from the last fix; no raw fix comes, and raw gives up after 15 s.
        lastFixOnly(LocationManager.GPS_PROVIDER);
        // The raw location wait is limited to 15 s, matching the comment above.
        SpUtils.putInt("INITIATIVE_ORIGINAL_CONFIG_TIME_OUT", 15);
        WebViewActivity shell = openShell();
        WebView web = shell.findViewById(R.id.webview);
        // The vuefinish option marks the page as ready, after which positions are pushed to it.
        bridge(shell).jumpPage("{\"option\":\"vuefinish\"}");

        int pushes = 0;
        for (int i = 0; i < 70; i++) { // 35 s of the page's 10 s polling; real time keeps the 1 s push limit apart
            // Each round sleeps 60 ms of real time and runs 500 ms of looper time, so 70 rounds
            // cover 35 s of looper time in about 4.2 s of real time.
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (lastJs(shell) != null && lastJs(shell).startsWith("javascript:receivePositionInfo(")) {
                pushes++;
                // Evaluating a marker replaces the last JavaScript, so a later round counts a push
                // only when a new one has arrived.
                web.evaluateJavascript("seen", null);
            }
        }
        assertTrue("pushes: " + pushes, pushes >= 3);
    }
}

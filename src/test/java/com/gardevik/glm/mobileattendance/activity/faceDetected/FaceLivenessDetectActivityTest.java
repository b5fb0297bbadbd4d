/*
 * Runs the face liveness screen under Robolectric with the camera permission granted, feeding one
 * synthetic NV21 preview frame to the shadow camera. It checks the outcomes against a local
 * backend server: face login storing the session and opening WebViewActivity, an outside check-in
 * recorded or refused, and a local photo comparison whose result popup is read by reflection.
 * Before each test, LitePal is initialized, both the API host and FaceVerifyApi's host setting
 * point at the server, and ServiceManager's cache is cleared. Check-in tests call login first,
 * which gets a token through DataModel.faceLogin and stores the worker and the current time as
 * systime.
 */
package com.gardevik.glm.mobileattendance.activity.faceDetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.dorlanor.LocalComparePhotoCache;
import backend.BackendServer;
import io.reactivex.observers.TestObserver;
import verify.FaceVerifyApi;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessDetectActivityTest {
    static final String ID_NUMBER = "110101199003071234";
    static BackendServer server;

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
        LitePal.initialize(RuntimeEnvironment.getApplication());
        SpUtils.putString("envHost", server.baseUrl());
        SpUtils.putString(FaceVerifyApi.HOST_SETTING, server.baseUrl());
        ServiceManager.cleanCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void faceLoginStoresTheSessionAndOpensTheH5Shell() throws Exception {
        // The intent carries only the ID card number, as the login screen sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceLivenessDetectActivity.class)
                .putExtra("cardId", ID_NUMBER);
        FaceLivenessDetectActivity activity = showFace(intent);

        // Once the screen finishes, the token must be non-empty, id_worker must be W1001, and
        // DEVICE_CODE must end with _W1001.
        awaitTrue(() -> activity.isFinishing());
        assertFalse(UserManager.getInstance().getToken().isEmpty());
        assertEquals("W1001", SpUtils.getString("id_worker"));
        assertTrue(SpUtils.getString("DEVICE_CODE").endsWith("_W1001"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void outWorkCheckInIsRecordedAndReturnsTheResult() throws Exception {
        login();
        // Counting check-ins first lets the test check that exactly one row is added, at index
        // before.
        int before = server.state().checkIns().size();
        FaceLivenessDetectActivity activity = showFace(checkInIntent(null));

        awaitTrue(() -> activity.isFinishing());
        assertEquals(before + 1, server.state().checkIns().size());
        assertEquals("W1001", server.state().checkIns().get(before).get("workerKey").getAsString());
        // On success, the screen returns RESULT_OK with FACE_ATTENDANCE_RESULT set to "success".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("FACE_ATTENDANCE_RESULT"));
    }

    @Test
    public void outOfDateServerTimeRefusesTheCheckIn() throws Exception {
        login();
        // systime is stored raw at eleven minutes before now (11 * 60 * 1000 = 660000 ms earlier).
        // The screen still finishes, but the server's check-in count must stay unchanged.
        SpUtils.putLongRaw("systime", System.currentTimeMillis() - 11 * 60 * 1000L);
        int before = server.state().checkIns().size();
        FaceLivenessDetectActivity activity = showFace(checkInIntent(true));

        awaitTrue(() -> activity.isFinishing());
        assertEquals(before, server.state().checkIns().size());
    }

    @Test
    public void aStoredPhotoIsComparedOnThePhoneAndTheEntryIsShown() throws Exception {
        login();
        // Both local-compare switches are on, and the recent-photo URL points at the server.
        SpUtils.putBoolean("LOCAL_FACE_COMPARE_ENABLE", true);
        SpUtils.putBoolean("LOCAL_FACE_COMPARE_COLLECTION_ENABLE", true);
        SpUtils.putString("LOCAL_COMPARE_RECENT_PHOTO", server.baseUrl() + "/files/photo/W1001.jpg");
        // The worker's stored photo: grey, as the camera frame below.
        Bitmap grey = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // The cache's photo file is written directly as a 32x32 grey JPEG at quality 90, so the
        // screen reads it from the phone.
        File photo = LocalComparePhotoCache.getInstance().getRecentPhotoFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = checkInIntent(true);
        ((OpenFaceDetectData) intent.getSerializableExtra("OpenFaceDetectData")).setType("enter");
        FaceLivenessDetectActivity activity = showFace(intent, (byte) 128);

        // resultPopup is private, so reflection reads it. Once it is set, the last
        // localFaceCompare upload must report compareSuccess true, and the popup's hint must show
        // the entry-success text.
        Field popup = FaceLivenessDetectActivity.class.getDeclaredField("resultPopup");
        popup.setAccessible(true);
        awaitTrue(() -> popup.get(activity) != null);
        List<JsonObject> compares = server.state().uploads("localFaceCompare");
        assertTrue(compares.get(compares.size() - 1).get("compareSuccess").getAsBoolean());
        TextView hint = ((PopupWindow) popup.get(activity)).getContentView().findViewById(R.id.tv_in_out_hint);
        assertEquals("进场考勤成功", hint.getText().toString());
    }

    private static void login() throws Exception {
        // test() subscribes at once; awaitTrue waits for the first value rather than for
        // completion.
        TestObserver<FaceLoginResult> login = DataModel.faceLogin(false, ID_NUMBER, "/9j/AQID").test();
        awaitTrue(() -> login.valueCount() > 0);
        UserManager.getInstance().setToken(login.values().get(0).getAccessToken());
        SpUtils.putString("id_worker", "W1001");
        // systime is set to now, so later check-ins see a current server time.
        SpUtils.putLongRaw("systime", System.currentTimeMillis());
    }

    /** Outside check-in; lowCheck null asks the remote liveness check first. */
    private static Intent checkInIntent(Boolean lowCheck) {
        // Project P001 and role WORKER. lowCheck is boxed so it can be passed as null.
        OpenFaceDetectData data = new OpenFaceDetectData();
        data.setProjectId("P001");
        data.setRoles("WORKER");
        data.setAddress("示例工地");
        data.setLowCheck(lowCheck);
        return new Intent(RuntimeEnvironment.getApplication(), FaceLivenessDetectActivity.class)
                .putExtra("OpenFaceDetectData", data);
    }

    /** Opens the screen, lets the preview start and hands it one camera frame. */
    private static FaceLivenessDetectActivity showFace(Intent intent) throws Exception {
        return showFace(intent, (byte) 0);
    }

    /** As above, with every byte of the NV21 frame set to level (0 is black, 128 grey). */
    private static FaceLivenessDetectActivity showFace(Intent intent, byte level) throws Exception {
        // setup brings the activity to resumed; the main looper is then idled through 1.5 s of
        // clock time so the preview can start before mCamera is read.
        FaceLivenessDetectActivity activity = Robolectric.buildActivity(FaceLivenessDetectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // mCamera is a private field of the parent FaceLivenessActivity, so it is read by
        // reflection.
        Field field = FaceLivenessActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes plus half that again for chroma, so the array is 1.5
        // times the pixel count; a 640x480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, level);
        // The frame is passed to the preview callback the screen registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
        return activity;
    }

    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // Same polling as the other awaitTrue: at most 1000 rounds of idle plus 10 ms sleep, then
        // a final check that fails on timeout.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}

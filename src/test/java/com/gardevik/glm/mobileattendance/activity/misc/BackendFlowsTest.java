/*
 * Runs three app flows against a local BackendServer that is started once for the class: the
 * gray-release update check, the PDF viewer's download and cache, and offline check-in with a
 * later upload. Before each test, the database and utility library are bound to the fresh
 * Application, and the stored host is pointed at the server before the request manager is
 * initialised. Background replies are awaited with idleUntil, which alternates main-looper runs
 * with short sleeps. Assertions follow it because it returns quietly on timeout.
 */
package com.gardevik.glm.mobileattendance.activity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.update_app.UpdateAppBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineHomeActivity;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineRecordActivity;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineRecordUploader;
import com.gardevik.glm.mobileattendance.activity.pdf_activity.PDFViewerActivity;
import com.gardevik.unifyface.mysql.sqlmodel.OfflineRecordUploadNo;
import com.blankj.utilcode.util.Utils;
import com.github.barteksc.pdfviewer.PDFView;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;

import backend.BackendServer;
import config.AppConstants;

/** In-app update, PDF viewer and offline attendance against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendFlowsTest {
    static BackendServer server;
    private Application app;

    /** The update flow's end, as a screen built on UpdateAppBaseActivity sees it. */
    public static class UpdateScreen extends UpdateAppBaseActivity {
        /**
         * Stays null until the update flow reports an end without installing; checkUpdate polls
         * it.
         */
        String finishMessage;

        @Override
        public void onUpdateAppFinish(String message) {
            finishMessage = message;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        // utilcode keeps the Application in a static; each test has a new one.
        Utils.init(app);
        // envHost is written before the request manager is initialised; PermissionEntryTest
        // repeats this pair when it switches hosts.
        SpUtils.putString("envHost", server.baseUrl());
        MyOpenRequestManager.getInstance().init();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s. It ends as soon as the condition holds, and
        // returns without failing if it never does.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private UpdateScreen checkUpdate(String idNumber) throws InterruptedException {
        // id_number decides the outcome: the test number gets an install, while an empty one gets
        // a finish message.
        SpUtils.putString("id_number", idNumber);
        UpdateScreen screen = Robolectric.buildActivity(UpdateScreen.class).setup().get();
        screen.doGrayUpgrade(AppConstants.deviceId);
        // The flow ends either with a started activity, the installer, or with a finish message;
        // waiting for either one serves both tests.
        idleUntil(() -> screen.finishMessage != null || shadowOf(app).peekNextStartedActivity() != null);
        return screen;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        checkUpdate("110101199003071234");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must resolve through the content resolver to a file with bytes in it, so
        // the APK really was downloaded.
        assertTrue(app.getContentResolver().openInputStream(install.getData()).available() > 0);
    }

    @Test
    public void equalVersionReportsNoUpdate() throws Exception {
        // The stand-in offers everyone else 200, the manifest's own versionCode.
        assertEquals("乐工宝已是最新版本", checkUpdate("").finishMessage);
    }

    private PDFView openPdf(String url) {
        Intent intent = new Intent(app, PDFViewerActivity.class).putExtra("FILE_URL", url);
        Activity screen = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        return screen.findViewById(R.id.pdfView);
    }

    @Test
    public void pdfIsDownloadedCachedAndCounted() throws Exception {
        String url = server.baseUrl() + "/files/pdf/contract.pdf";
        PDFView downloaded = openPdf(url);
        // The first opening has to download, so its pages appear only after the background fetch.
        // The second opening below is checked with no waiting at all.
        idleUntil(() -> downloaded.getPageCount() > 0);
        assertEquals(1, downloaded.getPageCount());
        // The second opening is served from the cache: its pages are there before any network call.
        assertEquals(1, openPdf(url).getPageCount());
    }

    @Test
    public void nonPdfBodyIsRefused() throws Exception {
        File dir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS);
        PDFView view = openPdf(server.baseUrl() + "/files/app/210.apk");
        // list() is null while the documents/pdf folder does not exist, hence the null check
        // before length. A file appearing there marks the body as written.
        idleUntil(() -> new File(dir, "pdf").list() != null && new File(dir, "pdf").list().length > 0);
        // One more looper run lets whatever the viewer posts after writing the file take effect
        // before the page count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, view.getPageCount());
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Receivers registered for connectivity changes learn of the new state through this
        // broadcast, which the following looper run delivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineCheckInIsStoredListedAndUploadedWhenNetworkReturns() throws Exception {
        // Five fixed bytes, Base64-encoded without line breaks; the same bytes are written later
        // as the camera photo.
        String face = Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, Base64.NO_WRAP);
        // Logs in through the face endpoint so later requests carry a token. idleUntil waits for
        // the observer to complete or fail, and values().get(0) then takes the first result.
        TestObserver<FaceLoginResult> login = DataModel.faceLogin(false, "110101199003071234", face).test();
        idleUntil(login::isTerminated);
        UserManager.getInstance().setToken(login.values().get(0).getAccessToken());
        SpUtils.putString("id_worker", "W1001");
        SpUtils.putString("projectId", "P001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With no active network, the check-in below is kept as a local row, which the count
        // assertion confirms.
        setNetwork(false);

        OfflineHomeActivity home = Robolectric.buildActivity(OfflineHomeActivity.class).setup().get();
        home.findViewById(R.id.offline_check_in).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo where the intent tells it to.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Base64.decode(face, Base64.NO_WRAP));
        }
        // The result data is null because the photo reaches the app through the output URI, not
        // through the result intent.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, LitePal.count(OfflineRecordUploadNo.class));

        OfflineRecordActivity records = Robolectric.buildActivity(OfflineRecordActivity.class).setup().get();
        TextView count = records.findViewById(R.id.offline_record_count);
        assertEquals("未上传记录(1)", count.getText().toString());

        // An upload that another screen started is held at the server while these screens ask for theirs.
        synchronized (server.state()) {
            OfflineRecordUploader.uploadAll(null);
            Thread.sleep(300);
            setNetwork(true);
        }
        // The count reaching zero means the record screen refreshed after the upload. The local
        // row count and the server's last check-in are checked after that.
        idleUntil(() -> "未上传记录(0)".equals(count.getText().toString()));
        assertEquals("未上传记录(0)", count.getText().toString());
        assertEquals(0, LitePal.count(OfflineRecordUploadNo.class));
        List<JsonObject> checkIns = server.state().checkIns();
        assertEquals("1", checkIns.get(checkIns.size() - 1).get("inOutType").getAsString());
    }
}

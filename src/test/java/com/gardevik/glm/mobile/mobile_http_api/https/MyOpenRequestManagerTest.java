/*
 * Runs the HTTP request manager under Robolectric against a local backend server. It checks two
 * things: a device-info upload is stored by the server with the stored worker ID, and fetching
 * work settings copies them into shared preferences. The server is started once for the class and
 * stopped once. Before each test, LitePal is initialized and the host, worker and project
 * preference keys are written. Only then is the manager's init called, so it sees the server's
 * base URL.
 */
package com.gardevik.glm.mobile.mobile_http_api.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyOpenRequestManagerTest {
    /**
     * Shared by every test: set in startServer, then read for its base URL and for the requests it
     * has recorded.
     */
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
    public void pointAtServer() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        SpUtils.putString("envHost", server.baseUrl());
        SpUtils.putString("id_worker", "W1001");
        SpUtils.putString("projectId", "P001");
        MyOpenRequestManager.getInstance().init();
    }

    @Test
    public void uploadInfoIsStored() {
        // blockingFirst waits on the calling thread for the first emitted result, so this test
        // needs no looper stepping, unlike the listener-based test below.
        GardevikResult<UploadInfoResponse> result = MyOpenRequestManager.getInstance()
                .uploadInfo(DeviceInfoUtils.getInstance().buildPostUploadInfoBody("lgb", RuntimeEnvironment.getApplication()))
                .blockingFirst();

        // The server keeps uploads by kind. The last "permission" entry is the one this call made,
        // because earlier tests on the same server may have added entries before it.
        List<JsonObject> uploads = server.state().uploads("permission");
        JsonObject stored = uploads.get(uploads.size() - 1);
        assertEquals(stored.get("id").getAsString(), result.getData().getId());
        // "W1001" matches the id_worker written in pointAtServer, so the stored upload carries the
        // worker taken from preferences.
        assertEquals("W1001", stored.get("workerId").getAsString());
    }

    @Test
    public void workSettingsAreCopiedIntoPreferences() throws Exception {
        // The listener is called asynchronously, and the latch blocks for up to 10 seconds.
        // onError does nothing, so a failed request shows only as await returning false and the
        // assertion failing.
        CountDownLatch done = new CountDownLatch(1);
        new WorkSettingRequestModel().getWorkSetting("W1001", new WorkSettingRequestModel.GetWorkSettingListener() {
            @Override
            public void onSuccess(WorkSettingResponse response) {
                done.countDown();
            }

            @Override
            public void onError(String error) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // After success, each expected setting is read back under its own preference key; the
        // float is read from the SP_NAME file with a default of 0, so a missing key would fail
        // against 3.5.
        assertTrue(SpUtils.getBoolean("NO_FEELING_GPS"));
        assertEquals("07-00-18-30", SpUtils.getString("WORK_TIME_DURATION2"));
        assertEquals(3.5f, SpUtils.getFloat(SpUtils.SP_NAME, "NEARBY_DEVICE_CHECK_DISTANCE", 0f), 0f);
        assertEquals("L1", SpUtils.getString("LIVENESS_CHECK_LEVEL"));
    }
}

/*
 * Drives DataModel's RxJava calls against a local backend server: an ID check, a face login
 * followed by a check-in, the environment list, and a token check that fails. Each call is
 * subscribed through await, which steps the Robolectric main looper so results delivered on the
 * main thread reach the observer. Before each test, LitePal is initialized, envHost is pointed at
 * the server, and ServiceManager.cleanCache is called after the host is written.
 */
package com.gardevik.glm.mobile.mobile_http_api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceAttendanceResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.launch_activiy.LaunchActivity;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.BackendServer;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    static final String ID_NUMBER = "110101199003071234";
    /**
     * The face image sent in requests, as a short Base64 string; NO_WRAP keeps it free of line
     * breaks.
     */
    static final String FACE = Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, Base64.NO_WRAP);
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
        ServiceManager.cleanCache();
    }

    /** Subscribes and runs the main looper until the result reaches the main thread. */
    static <T> TestObserver<T> await(Observable<T> observable) throws InterruptedException {
        // test() subscribes at once. The loop then idles the main looper and sleeps 10 ms per
        // round, for at most 1000 rounds, stopping as soon as the observer completes or errors.
        // The observer is returned either way, so a timeout surfaces in the caller as an empty
        // values list and an index failure on get(0).
        TestObserver<T> observer = observable.test();
        for (int i = 0; i < 1000 && !observer.isTerminated(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return observer;
    }

    @Test
    public void idCheckThenFaceLoginTokenRecordsCheckIn() throws Exception {
        // values().get(0) is the single emitted result; the valid ID must pass and the all-zero ID
        // must be refused.
        assertTrue(await(DataModel.checkIdCard(ID_NUMBER)).values().get(0).isSuccess());
        assertFalse(await(DataModel.checkIdCard("000000000000000000")).values().get(0).isSuccess());

        FaceLoginResult login = await(DataModel.faceLogin(false, ID_NUMBER, FACE)).values().get(0);
        // The check-in follows the login, and the login's access token is stored in UserManager
        // before the check-in call is made.
        UserManager.getInstance().setToken(login.getAccessToken());
        FaceAttendanceResult result = await(DataModel.faceCheckIn(false, FACE, "1", login.getWorkerId(), null, "-1", false)).values().get(0);

        assertEquals("张三", result.getName());
        // The server's last recorded check-in is the one just made; its workerKey and inOutType
        // must match the logged-in worker and the "1" passed to faceCheckIn.
        List<JsonObject> checkIns = server.state().checkIns();
        assertEquals("W1001", checkIns.get(checkIns.size() - 1).get("workerKey").getAsString());
        assertEquals("1", checkIns.get(checkIns.size() - 1).get("inOutType").getAsString());
    }

    @Test
    public void envListComesFromTheServer() throws Exception {
        ChangeEnvResponse envs = await(DataModel.getEnvList()).values().get(0);
        // The first environment in the list must name the server's own base URL as its host.
        assertEquals(server.baseUrl(), envs.getData().get(0).getHost());
    }

    @Test
    public void staleTokenClearsSessionAndBroadcasts() throws Exception {
        UserManager.getInstance().setToken("stale-token");
        SpUtils.putString("id_worker", "W1001");

        // assertError accepts any Throwable; the rest of the test checks the session side effects
        // of the refused token.
        await(DataModel.checkToken()).assertError(Throwable.class);

        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", SpUtils.getString("id_worker"));
        assertTrue(SpUtils.getBoolean("need_show_token_invalidation_msg"));
        // Scans every broadcast sent so far for one with the MY_SELF_NOTIFY action and the
        // TokenInterceptor_NOTIFY type extra; |= keeps the flag true once any intent matches.
        boolean sent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "MY_SELF_NOTIFY".equals(intent.getAction())
                    && "TokenInterceptor_NOTIFY".equals(intent.getStringExtra("MY_NOTIFY_TYPE"));
        }
        assertTrue(sent);
        // MyNotifyReceiver (manifest) takes the broadcast and ends on the launcher, which shows the warning.
        ShadowLooper.idleMainLooper();
        // The main looper is idled twice so the receiver's follow-up work has run before the next
        // started activity is read.
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
    }
}

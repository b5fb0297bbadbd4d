/*
 * Exercises the ID-card login screen and the environment picker with Robolectric against a local
 * backend server. Tests drive real views by ID: typing an ID, pressing the keyboard's Go or the
 * next button, clicking through the privacy dialog and policy page, and tapping a list row. They
 * then check the agreement flag, the started activities or the stored environment in SpUtils.
 * Before each test, LitePal is initialized, envHost is pointed at the server and ServiceManager's
 * cache is cleared; awaitTrue steps the main looper while network replies arrive.
 */
package com.gardevik.glm.mobileattendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.PrivacyPolicyActivity;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** ID-card login (privacy dialog, ID check) and the environment list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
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
        ServiceManager.cleanCache();
    }

    @Test
    public void privacyDialogStoresTheAgreeFlag() {
        // The flag is cleared so the screen asks for agreement; setupActivity brings the activity
        // to resumed, and the dialog it shows on opening is dismissed before input.
        SpUtils.putBoolean("agreePrivacyPolicy", false);
        OAuthCardIdActivity activity = Robolectric.setupActivity(OAuthCardIdActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        // The keyboard's Go, like the next button, asks for the agreement before the ID goes out.
        EditText idInput = activity.findViewById(R.id.et_login_account);
        idInput.setText("11010119900307");
        idInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the check icon and then the agree button must leave the stored flag true.
        dialog.findViewById(R.id.chooseIcon_ll).performClick();
        dialog.findViewById(R.id.agree_ll_blue).performClick();

        assertTrue(SpUtils.getBoolean("agreePrivacyPolicy"));
    }

    @Test
    public void privacyLinkOpensThePolicyWhoseAgreeClosesItAndStoresTheFlag() {
        SpUtils.putBoolean("agreePrivacyPolicy", false);
        OAuthCardIdActivity login = Robolectric.setupActivity(OAuthCardIdActivity.class);
        // The privacy link starts the policy screen for a result; the captured intent is used to
        // build that screen.
        login.findViewById(R.id.privacy_read_ll).performClick();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
        WebView page = policy.findViewById(R.id.web_view);
        // The policy WebView's last loaded URL must end with the policy page path, and the agree
        // button must be visible.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/privacyProtocol.html"));
        View agree = policy.findViewById(R.id.tv_agreed);
        assertEquals(View.VISIBLE, agree.getVisibility());

        agree.performClick();
        assertTrue(policy.isFinishing());
        // The policy screen's result code is handed back to the login screen with receiveResult,
        // and the flag is checked only after that.
        shadowOf(login).receiveResult(open, shadowOf(policy).getResultCode(), null);
        assertTrue(SpUtils.getBoolean("agreePrivacyPolicy"));
    }

    @Test
    public void shortIdIsRefusedAndAValidOneReachesFaceLogin() throws Exception {
        SpUtils.putBoolean("agreePrivacyPolicy", true);
        OAuthCardIdActivity activity = Robolectric.setupActivity(OAuthCardIdActivity.class);
        EditText idInput = activity.findViewById(R.id.et_login_account);

        // A 14-digit ID: after the click and a looper idle, no activity has been started.
        idInput.setText("11010119900307");
        activity.findViewById(R.id.layout_next).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        idInput.setText("110101199003071234");
        activity.findViewById(R.id.layout_next).performClick();
        // A one-element array holds the match, because the lambda can capture only effectively
        // final locals.
        Intent[] next = new Intent[1];
        // The 18-digit ID goes to the server for checking. awaitTrue polls the started activities,
        // skipping any that are not FaceLivenessDetectActivity, until one is found and kept.
        awaitTrue(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(FaceLivenessDetectActivity.class.getName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        assertEquals("110101199003071234", next[0].getStringExtra("cardId"));
    }

    @Test
    public void environmentListShowsTheServersAndATapStoresTheChoice() throws Exception {
        ChangeEnvActivity activity = Robolectric.setupActivity(ChangeEnvActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview_change_env);
        // The adapter is set only once the environment list has arrived, so the test waits for it
        // before counting items.
        awaitTrue(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount()); // backend-data.json holds one environment

        // Measuring and laying out at 1080x1920 makes the RecyclerView create its first view
        // holder; without a layout, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap stores the environment code "local" and the string "true" under ifchange_env.
        assertEquals("local", SpUtils.getString("envCode"));
        assertEquals("true", SpUtils.getString("ifchange_env"));
    }

    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of looper idle plus 10 ms sleep. The final assertTrue calls the
        // condition again, so a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}

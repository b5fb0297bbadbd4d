/*
 * Drives a launch from end to end. It starts BackendServer, stores an environment code and points
 * EnvironmentManager at the server's base URL. It then follows the launcher intent through at most
 * five activities, each built with setup() and given a second of main-looper time, printing the
 * visible texts of each. When a WebViewActivity is reached, the page-load callbacks are fired by
 * hand and the window's decor view is drawn into a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.environment.ReleaseEnvironment;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Starts the app as a phone does, under Robolectric: the backend stand-in and its broker run, the
 * stored environment host points at them, and the manifest's launcher opens. Prints every screen
 * reached and saves the H5 shell's native frame as target/app-start.png.
 * Run: mvn -B test -Dtest=AppStart (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.out.println("后端: " + server.baseUrl() + "  MQTT端口: " + server.mqttPort());
        // Both settings are made before the launch loop, so every activity it builds starts with
        // this environment already in place.
        SpUtils.putString("envCode", "glm-test-pre-register");
        EnvironmentManager.INSTANCE().setEnvironment(new ReleaseEnvironment(server.baseUrl(), "本机后端"));

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop ends after five hops, when an activity starts nothing further
        // (getNextStartedActivity gives null), or when the H5 shell is reached.
        for (int i = 0; intent != null && i < 5; i++) {
            // The class named by the intent's component is loaded by reflection, so any Activity
            // subclass can be built with the same intent it was started with.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs main-thread work posted within the next second, so redirects and late text
            // updates happen before the screen is printed.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            print(screen);
            if (screen instanceof WebViewActivity) {
                break;
            }
            // Robolectric records startActivity calls instead of performing them. The latest one
            // becomes the activity built on the next pass.
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (screen instanceof WebViewActivity) {
            WebView web = screen.findViewById(com.gardevik.glm.mobile.app_part.R.id.webview);
            System.out.println("H5 已加载: " + shadowOf(web).getLastLoadedUrl());
            // Robolectric has no browser engine: report the page as loaded, as the phone's WebView would.
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            // Lets work posted from the page-finished callback run before the screen is printed
            // and drawn.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            print(screen);
            View root = screen.getWindow().getDecorView();
            // Math.max(1, ...) keeps the size legal when the decor view has not been laid out and
            // reports 0, because createBitmap rejects zero width or height.
            Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame));
            File png = new File("target", "app-start.png");
            // Creates the target directory if it does not exist yet.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("截图: " + png.getAbsolutePath());
        }
        BackendServer.stop();
    }

    /**
     * Prints the activity's class name and the texts of its visible TextViews, in depth-first
     * layout order.
     */
    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("页面: " + screen.getClass().getName() + "  文字: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so text inside
        // hidden containers is not reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

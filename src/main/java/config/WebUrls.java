package config;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.MyApplication;

/**
 * The H5 pages the app opens, all on the stored environment host (EnvironmentManager).
 */
public class WebUrls {

    /** The H5 app's entry page (the worker login, which moves on by itself when logged in). */
    public static String getHomeUrl() {
        return EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL();
    }

    /** Where the launcher opens the H5 shell. */
    public static String getStartUrl() {
        return getHomeUrl();
    }

    /** Where a face login started from H5 returns to. */
    public static String getH5Url() {
        return getHomeUrl();
    }

    /** The H5 environment page, which saves the choice through Android.saveNativeEnv. */
    public static String envUrl() {
        String host = EnvironmentManager.INSTANCE().getHost();
        return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + "/glm/worker/#/env";
    }

    /** Debuggable builds start on the test environment. */
    public static boolean isTestEnvironment() {
        return MyApplication.isDebugPackage;
    }
}

/*
 * Answers whether the active network is connected, by default for the application context.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardevik.glm.mobileattendance.MyApplication;

/**
 * Whether the device has a connected network.
 */
public class NetworkUtil {

    public static boolean isConnected() {
        // Uses the application instance, so it can be called without an activity.
        return isNetworkAvailable(MyApplication.getInstance());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Process-wide singleton that supplies the application context through AppUtils and keeps weak
 * references to activities that register. The weak references do not keep a finished activity in
 * memory, and registration is synchronized.
 */
package app;

import android.app.Activity;
import android.content.Context;

import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's context for code without one, and the activities that registered themselves.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppUtils.getApp();
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}

/*
 * Keeps a synchronized list of open activities without duplicates and can finish them all; exit
 * can also end the process. A volatile running flag is cleared just before the process is killed.
 */
package lifecycle;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities (every BaseActivity adds itself), so they can all be closed at once.
 */
public class ActivityLifecycleRegistry {

    private static final ActivityLifecycleRegistry INSTANCE = new ActivityLifecycleRegistry();
    private final List<Activity> activities = new ArrayList<>();
    private volatile boolean running = true;

    public static ActivityLifecycleRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAll() {
        // Loops over a copy, so changes to the list while activities are being finished, such as
        // remove calls, do not disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied right away, without waiting for the activities to remove themselves.
        activities.clear();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Closes every activity; with killProcess the process ends too.
     */
    public void exit(boolean killProcess) {
        finishAll();
        if (killProcess) {
            running = false;
            Process.killProcess(Process.myPid());
        }
    }
}

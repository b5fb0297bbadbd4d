package app.service.core;

import android.content.Context;

import core.CoreServiceStarter;

/**
 * What screens do to the core service: start it, stop it, restart it after the settings it runs
 * on changed (track), or stop it where it is no longer wanted (pop, finishOthers on logout).
 */
public class ActivityTracker {

    public static void startCoreService(Context context, String fromWhere) {
        CoreServiceStarter.start(context, fromWhere);
    }

    public static void stopCoreService(Context context, String fromWhere) {
        CoreServiceStarter.stop(context, fromWhere);
    }

    /**
     * The access service or work settings were just stored: restart the core service on them.
     */
    public static void track(Context context, String fromWhere) {
        CoreServiceStarter.start(context, fromWhere, true);
    }

    /**
     * No-feeling attendance is off: the core service is not needed.
     */
    public static void pop(Context context, String fromWhere) {
        CoreServiceStarter.stop(context, fromWhere);
    }

    /**
     * Logged out: the core service stops with the session.
     */
    public static void finishOthers(Context context, String fromWhere) {
        CoreServiceStarter.stop(context, fromWhere);
    }
}

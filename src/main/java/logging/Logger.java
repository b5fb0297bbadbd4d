/*
 * Static facade over android.util.Log with long and short method names that delegate to the same
 * four levels. log and write are info-level aliases. Debug output is gated by a flag that starts
 * off and can only be turned on.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger over android.util.Log, for every tag/message pair the code writes.
 * Debug lines are written only after enableDebug() (the debug console's switch).
 */
public final class Logger {
    /**
     * Volatile, so a switch flipped on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debugEnabled = false;

    private Logger() {
    }

    public static void enableDebug() {
        debugEnabled = true;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void write(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}

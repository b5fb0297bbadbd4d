package com.gardevik.glm.mobile.app_part.utils;

/**
 * Whether the offline-attendance dialog is on screen; the shell keeps its low-signal banner away
 * while it is.
 */
public class OfflineAttendanceDialogUtil {
    private static volatile boolean dialogShowing;

    public static boolean isOfflineAttendanceDialogIsShow() {
        return dialogShowing;
    }
}

/*
 * Static entry points for the sure/quit and I-know dialogs. Every call goes to one shared
 * DialogSlot, so a show and a hide made from different places in the process act on the same slot.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;

/**
 * DialogUtil's dialogs for the H5 shell, held apart so they never replace another screen's.
 */
public class DialogUtil2 extends DialogUtil {

    /**
     * Created once when the class loads and used by every method below.
     */
    private static final DialogSlot SLOT = new DialogSlot();

    public static void showISureQuitDialog(Activity activity, String title, String content, String quitText,
                                           String sureText, ISureQuitDialogClickListener listener) {
        SLOT.showSureQuit(activity, title, content, quitText, sureText, listener);
    }

    public static void hideISureQuitDialog() {
        SLOT.hideSureQuit();
    }

    public static void showIKnownDialog(Activity activity, String title, String content, String buttonText,
                                        IknownDialogClickListener listener) {
        SLOT.showIKnown(activity, title, content, buttonText, listener);
    }

    public static void hideIKnownDialog() {
        SLOT.hideIKnown();
    }

    /**
     * Answers from the same slot that the show and hide methods use.
     */
    public static boolean isIKnownDialogIsShow() {
        return SLOT.isIKnownShowing();
    }
}

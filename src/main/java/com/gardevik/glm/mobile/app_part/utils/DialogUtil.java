/*
 * A static facade over one DialogSlot, which holds at most one sure/quit dialog and one I-know
 * dialog. Each show first dismisses the earlier dialog of its kind, then inflates that kind's
 * layout and wires its buttons to the listener. build then fills the shared title, content and
 * sure views, and shows the dialog untitled and not cancelable. Each hide dismisses its dialog and
 * clears the reference, so the next show starts fresh.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

/**
 * One "sure / quit" dialog and one "I know" dialog at a time. Neither closes itself: the listener
 * calls the hide method.
 */
public class DialogUtil {

    /**
     * Static, so the dialogs outlive any one caller. The Activity a dialog was built with stays
     * referenced until its hide runs.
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

    public static boolean isIKnownDialogIsShow() {
        return SLOT.isIKnownShowing();
    }

    public interface ISureQuitDialogClickListener {
        void onSure();

        void onQuit();
    }

    public interface IknownDialogClickListener {
        void onSure();
    }

    /**
     * The dialogs of one util class.
     */
    static class DialogSlot {
        private Dialog sureQuitDialog;
        private Dialog iKnownDialog;

        void showSureQuit(Activity activity, String title, String content, String quitText, String sureText,
                          final ISureQuitDialogClickListener listener) {
            // Dismissing first keeps an earlier dialog from staying on screen with no reference
            // left to close it.
            hideSureQuit();
            View view = LayoutInflater.from(activity).inflate(R.layout.isure_quit_dialog, null);
            ((TextView) view.findViewById(R.id.tv_quit)).setText(quitText);
            // Only this layout has a quit button, so it is wired here; build wires the sure button
            // that both layouts share.
            view.findViewById(R.id.iquit_rl).setOnClickListener(v -> listener.onQuit());
            // listener::onSure captures this listener now, so a later show with a different
            // listener cannot change this dialog's button.
            sureQuitDialog = build(activity, view, title, content, sureText, listener::onSure);
        }

        void hideSureQuit() {
            sureQuitDialog = dismiss(sureQuitDialog);
        }

        void showIKnown(Activity activity, String title, String content, String buttonText,
                        final IknownDialogClickListener listener) {
            hideIKnown();
            View view = LayoutInflater.from(activity).inflate(R.layout.iknown_dialog, null);
            iKnownDialog = build(activity, view, title, content, buttonText, listener::onSure);
        }

        void hideIKnown() {
            iKnownDialog = dismiss(iKnownDialog);
        }

        boolean isIKnownShowing() {
            // False after hideIKnown, because the reference is then null.
            return iKnownDialog != null && iKnownDialog.isShowing();
        }

        private static Dialog build(Activity activity, View view, String title, String content, String sureText,
                                    Runnable onSure) {
            ((TextView) view.findViewById(R.id.tip_title)).setText(title);
            ((TextView) view.findViewById(R.id.tip_content)).setText(content);
            ((TextView) view.findViewById(R.id.tv_sure)).setText(sureText);
            view.findViewById(R.id.isure_rl).setOnClickListener(v -> onSure.run());
            Dialog dialog = new Dialog(activity, R.style.mydialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Not cancelable: back and outside taps do nothing, so the dialog closes only through
            // a hide call.
            dialog.setCancelable(false);
            // show throws if the activity's window is already gone, so callers pass an activity
            // that is still alive.
            dialog.show();
            return dialog;
        }

        /**
         * Returns null every time, so the caller clears its field in the same assignment whether
         * or not the dismiss succeeded.
         */
        private static Dialog dismiss(Dialog dialog) {
            try {
                // isShowing skips dialogs that are already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window may already be gone with its activity
            }
            return null;
        }
    }
}

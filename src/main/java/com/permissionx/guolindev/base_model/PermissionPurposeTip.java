/*
 * Keeps at most one purpose tip on screen. show closes any earlier tip, builds a new dialog from
 * the permission_purpose_tip layout, pins it full width at the top without dimming what is behind,
 * and stores it in a static field that dismiss clears.
 */
package com.permissionx.guolindev.base_model;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

/**
 * The permission-purpose tip shown at the top of the screen while the system asks the user.
 */
public class PermissionPurposeTip {

    /**
     * Static, so it holds the current dialog, and through it that dialog's activity, until dismiss
     * or the next show.
     */
    private static Dialog tipDialog;

    public static void show(Activity activity, String title, String content) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_purpose_tip, null);
        ((TextView) view.findViewById(R.id.tip_title)).setText(title);
        ((TextView) view.findViewById(R.id.tip_content)).setText(content);
        tipDialog = new Dialog(activity, R.style.mydialog);
        // Must come before setContentView, as the platform requires for window features.
        tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tipDialog.setContentView(view);
        Window window = tipDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        tipDialog.show();
    }

    public static void dismiss() {
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        } catch (Exception e) {
            // its activity may already be gone
        }
        // Cleared even when dismissing failed, so a dialog is not kept after this call.
        tipDialog = null;
    }
}

package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

/**
 * The dialog that sends the user to the phone's auto-start setting. Like BatteryPermissionDialogUtil
 * it holds one dialog and leaves closing it to the listener.
 */
public class AutoStartPermissionDialogUtil {

    private static Dialog mAutoStartSureQuitDialog;

    public static void hideAutoStartISureQuitDialog() {
        try {
            if (mAutoStartSureQuitDialog != null && mAutoStartSureQuitDialog.isShowing()) {
                mAutoStartSureQuitDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param force      hides the quit button, so the user can only go to the setting
     * @param cancelable whether back closes the dialog
     */
    public static void showAutoStartISureQuitDialog(boolean force, boolean cancelable, Activity activity,
                                                    String quitReason, String sureReason,
                                                    IAutoStartSureQuitDialogClickListener listener) {
        hideAutoStartISureQuitDialog();
        mAutoStartSureQuitDialog = new Dialog(activity, R.style.mydialog);
        mAutoStartSureQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.isure_quit_dialog, null);
        ((TextView) contentView.findViewById(R.id.tip_title)).setText("自启动权限");
        ((TextView) contentView.findViewById(R.id.tip_content)).setText("为保证无感考勤在后台正常运行，请在设置中允许本应用自启动");
        ((TextView) contentView.findViewById(R.id.tv_quit)).setText(quitReason);
        ((TextView) contentView.findViewById(R.id.tv_sure)).setText(sureReason);
        View quit = contentView.findViewById(R.id.iquit_rl);
        quit.setVisibility(force ? View.GONE : View.VISIBLE);
        quit.setOnClickListener(v -> listener.onQuit());
        contentView.findViewById(R.id.isure_rl).setOnClickListener(v -> listener.onSure());
        mAutoStartSureQuitDialog.setContentView(contentView);
        mAutoStartSureQuitDialog.setCancelable(cancelable);
        mAutoStartSureQuitDialog.show();
    }

    public interface IAutoStartSureQuitDialogClickListener {
        void onQuit();

        void onSure();
    }
}

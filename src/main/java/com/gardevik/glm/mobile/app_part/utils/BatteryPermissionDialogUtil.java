/*
 * Shows one full-screen, non-cancelable dialog about the battery optimisation setting, with a hint
 * and animated image only when the manufacturer is "xiaomi", and fades it in after a delay. A
 * static field keeps the current dialog: showing dismisses the previous one first,
 * hideBatteryISureQuitDialog closes it, and the two buttons only report taps to the caller's
 * listener.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardevik.glm.mobile.app_part.R;

public class BatteryPermissionDialogUtil {

    /**
     * Single shared reference, replaced on each show, so at most one of these dialogs is tracked
     * at a time.
     */
    private static Dialog mBatteryPermissionSureQuitDialog;
    static String brand;
    static ObjectAnimator fadeInAnimator;

    /**
     * Returns the pixel height of the activity's visible display frame; a result of 0 makes the
     * dialog fall back to MATCH_PARENT.
     */
    private static int getContextRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * No-op when the dialog is null or hidden; exceptions from dismiss are caught and dropped.
     */
    public static void hideBatteryISureQuitDialog() {

        try {
            if (mBatteryPermissionSureQuitDialog != null && mBatteryPermissionSureQuitDialog.isShowing()) {
                mBatteryPermissionSureQuitDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public static void showBatteryISureQuitDialog(Activity activity, String quitReason, String sureReason, IBatterySureQuitDialogClickListener mISureQuitDialogClickListener) {
        // Dismissing first keeps an earlier dialog from staying on screen once the field points at
        // the new one.
        hideBatteryISureQuitDialog();
        mBatteryPermissionSureQuitDialog = new Dialog(activity, R.style.mydialog);
        mBatteryPermissionSureQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.notify_isure_quit_hint_dialog, null);

        ImageView gif_iv = contentView.findViewById(R.id.gif_iv);
        TextView tip_title = contentView.findViewById(R.id.tip_title);
        tip_title.setText("电池优化权限");
        TextView tip_content = contentView.findViewById(R.id.tip_content);


        // Lowercasing lets "Xiaomi" and "XIAOMI" both reach the case below; a missing manufacturer
        // becomes "" because switching on a null String throws NullPointerException.
        brand = Build.MANUFACTURER;//手机品牌
        if (TextUtils.isEmpty(brand)) {

            brand = "";

        } else {
            brand = brand.toLowerCase();
        }


        switch (brand) {
            case "xiaomi":
                SpannableString spannableString = new SpannableString("跳转后选择 " + "无限制");
                // The text is 9 characters: 0 to 4 is the five-character prompt in gray, 5 is the
                // unstyled space, and 6 to 8 is the three-character option in blue and bold.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.my_text_tip_gray)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.my_text_tip_blue)), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tip_content.setText(spannableString);
                Glide.with(activity).load(R.drawable.battery_xiaomi).into(gif_iv);
                break;
        }


        TextView tv_quit = contentView.findViewById(R.id.tv_quit);
        tv_quit.setText(quitReason);

        TextView tv_sure = contentView.findViewById(R.id.tv_sure);
        tv_sure.setText(sureReason);

        contentView.findViewById(R.id.iquit_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mISureQuitDialogClickListener.onQuit();
            }
        });

        // Neither button closes the dialog itself; onSure and onQuit are only forwarded, so the
        // listener must hide it.
        contentView.findViewById(R.id.isure_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mISureQuitDialogClickListener.onSure();
            }
        });

        mBatteryPermissionSureQuitDialog.setContentView(contentView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window dialogWindow = mBatteryPermissionSureQuitDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Copying the current attributes before changing width and height keeps the theme's other
        // window settings.
        params.copyFrom(dialogWindow.getAttributes());
        int height = getContextRect(activity);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = height == 0 ? LinearLayout.LayoutParams.MATCH_PARENT : height;
        dialogWindow.setAttributes(params);
        // Not cancelable, so Back and outside taps leave it open.
        mBatteryPermissionSureQuitDialog.setCancelable(false);
        mBatteryPermissionSureQuitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Set initial alpha to 0 for fade-in effect
        View dialogView = mBatteryPermissionSureQuitDialog.findViewById(android.R.id.content);
        // Starts fully transparent; after a 500 ms delay, alpha rises to 1 over 300 ms.
        dialogView.setAlpha(0f);

        // Create ObjectAnimator for fade-in effect
        fadeInAnimator = ObjectAnimator.ofFloat(dialogView, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(300); // Set the duration of the animation in milliseconds

        fadeInAnimator.setStartDelay(500);
        // Start the fade-in animation
        fadeInAnimator.start();

        mBatteryPermissionSureQuitDialog.show();


    }

    /**
     * Callback for the two buttons: onQuit for the quit row and onSure for the confirm row.
     */
    public interface IBatterySureQuitDialogClickListener {
        void onQuit(); //退出原因

        void onSure(); //去设置原因
    }


}

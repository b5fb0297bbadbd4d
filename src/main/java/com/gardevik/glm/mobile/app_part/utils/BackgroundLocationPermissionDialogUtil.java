/*
 * Shows one full-screen, non-cancelable dialog asking the user to always allow location, with a
 * hint and animated image only when the manufacturer is "oppo", and fades it in after a short
 * delay. A static field keeps the dialog: each show first dismisses the previous one, and
 * hideBackgroundLocationISureQuitDialog closes it. Button taps are only forwarded to the caller's
 * listener, which decides whether to hide the dialog.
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

/**
 * 定位权限
 */

public class BackgroundLocationPermissionDialogUtil {

    /**
     * Only the most recently shown dialog is referenced, and it keeps the Activity it was built
     * with until it is replaced.
     */
    private static Dialog mBackgroundLocationPermissionSureQuitDialog;
    static String brand;
    static ObjectAnimator fadeInAnimator;

    /**
     * Pixel height of the activity window's visible display frame, used as the dialog height; the
     * caller treats 0 as full height.
     */
    private static int getContextRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Does nothing when no dialog exists or it is not showing; any exception from dismiss is
     * swallowed, so callers never see it.
     */
    public static void hideBackgroundLocationISureQuitDialog() {

        try {
            if (mBackgroundLocationPermissionSureQuitDialog != null && mBackgroundLocationPermissionSureQuitDialog.isShowing()) {
                mBackgroundLocationPermissionSureQuitDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public static void showBackgroundLocationISureQuitDialog(Activity activity, String quitReason, String sureReason, IBackgroundLocationSureQuitDialogClickListener mISureQuitDialogClickListener) {
        hideBackgroundLocationISureQuitDialog();
        mBackgroundLocationPermissionSureQuitDialog = new Dialog(activity, R.style.mydialog);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        mBackgroundLocationPermissionSureQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.background_location_isure_quit_hint_dialog, null);

        ImageView gif_iv = contentView.findViewById(R.id.gif_iv);
        TextView tip_title = contentView.findViewById(R.id.tip_title);
        tip_title.setText("始终允许位置权限");
        TextView tip_content = contentView.findViewById(R.id.tip_content);


        // The manufacturer is lowercased, or replaced by an empty string when missing, so the
        // switch below never receives null and matches regardless of case.
        brand = Build.MANUFACTURER;//手机品牌
        if (TextUtils.isEmpty(brand)) {

            brand = "";

        } else {
            brand = brand.toLowerCase();
        }


        // Only the "oppo" case customises the hint and loads an animated image with Glide; for
        // other manufacturers tip_content and gif_iv keep what the layout inflated.
        switch (brand) {
            case "oppo":
                SpannableString spannableString = new SpannableString("跳转后选择 " + "始终允许");
                // The text is 10 characters: indices 0 to 4 hold the five-character prompt in
                // gray, index 5 is an unstyled space, and 6 to 9 hold the four-character option in
                // blue and bold.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.my_text_tip_gray)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.my_text_tip_blue)), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tip_content.setText(spannableString);
                Glide.with(activity).load(R.drawable.bg_location_oppo).into(gif_iv);
                break;
        }


        TextView tv_quit = contentView.findViewById(R.id.tv_quit);
        tv_quit.setText(quitReason);

        TextView tv_sure = contentView.findViewById(R.id.tv_sure);
        tv_sure.setText(sureReason);

        // Taps do not dismiss the dialog, and it is not cancelable, so the listener must call
        // hideBackgroundLocationISureQuitDialog to close it.
        contentView.findViewById(R.id.iquit_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mISureQuitDialogClickListener.onQuit();
            }
        });

        contentView.findViewById(R.id.isure_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mISureQuitDialogClickListener.onSure();
            }
        });

        mBackgroundLocationPermissionSureQuitDialog.setContentView(contentView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window dialogWindow = mBackgroundLocationPermissionSureQuitDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        params.copyFrom(dialogWindow.getAttributes());
        int height = getContextRect(activity);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // A visible height of 0 falls back to MATCH_PARENT, so the dialog still covers the screen.
        params.height = height == 0 ? LinearLayout.LayoutParams.MATCH_PARENT : height;
        dialogWindow.setAttributes(params);
        mBackgroundLocationPermissionSureQuitDialog.setCancelable(false);
        mBackgroundLocationPermissionSureQuitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Set initial alpha to 0 for fade-in effect
        View dialogView = mBackgroundLocationPermissionSureQuitDialog.findViewById(android.R.id.content);
        // Content starts invisible; the animator waits 500 ms and then raises alpha to 1 over 300
        // ms, so the dialog is fully visible 800 ms after start.
        dialogView.setAlpha(0f);

        // Create ObjectAnimator for fade-in effect
        fadeInAnimator = ObjectAnimator.ofFloat(dialogView, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(300); // Set the duration of the animation in milliseconds

        fadeInAnimator.setStartDelay(500);
        // Start the fade-in animation
        fadeInAnimator.start();

        mBackgroundLocationPermissionSureQuitDialog.show();


    }

    public interface IBackgroundLocationSureQuitDialogClickListener {
        void onQuit(); //退出原因

        void onSure(); //去设置原因
    }


}

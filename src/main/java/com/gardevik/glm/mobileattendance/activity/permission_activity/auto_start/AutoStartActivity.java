/*
 * One step in a permission flow: it makes sure the user has been sent once to the system
 * auto-start settings, then forwards to AccessServiceActivity. The preference flag "HAS_USED"
 * records that the settings screen was opened. When the flag is set, onCreate forwards at once,
 * and onResume schedules a forward after two seconds that onPause cancels. When it is not set,
 * onResume starts the base class permission check, and the realDoGetCurrentPermission override
 * shows the guidance dialog.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.auto_start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.AutoStartPermissionDialogUtil;
import com.gardevik.glm.mobile.app_part.utils.StartUpUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.access_service.AccessServiceActivity;

import permission.PermissionHelper;
import logging.Logger;

public class AutoStartActivity extends PermissionBaseActivity {

    /**
     * Created on the UI thread, so delayed work posted here runs on it; it only carries the
     * delayed forward from onResume.
     */
    private final Handler mHandler = new Handler();

    /**
     * Finishing after starting the next screen keeps this step out of the back stack.
     */
    private void openAccessService() {
        AccessServiceActivity.actionActivity(this);
        finish();
    }

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AutoStartActivity.class));
    }

    // 已跳转过自启动设置则直接成功，否则弹窗引导用户去设置
    private void checkAutoStartPermission(final AppCompatActivity activity, final PermissionHelper.Callback callback) {
        if (SpUtils.getBoolean("HAS_USED")) {
            callback.onSuccess();
        }else {
            AutoStartPermissionDialogUtil.showAutoStartISureQuitDialog(
                    false,
                    false,
                    activity,
                    "取消",
                    "跳转授权",
                    new AutoStartPermissionDialogUtil.IAutoStartSureQuitDialogClickListener() {
                        @Override
                        public void onSure() {
                            AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                            // The flag is set before the settings screen opens, so when the user
                            // comes back, onResume takes the delayed-forward branch.
                            SpUtils.putBoolean("HAS_USED", true);
                            StartUpUtil.startToAutoStartSetting(activity);
                        }

                        @Override
                        public void onQuit() {
                            AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                            // Cancelling writes false and reports an error, which makes
                            // realDoGetCurrentPermission show a toast and ask again.
                            SpUtils.putBoolean("HAS_USED", false);
                            callback.onError("自启动权限获取");
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start);
        if(SpUtils.getBoolean("HAS_USED")){
            openAccessService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("AutoStartActivity", "我的测试0");
        if(!SpUtils.getBoolean("HAS_USED")){
            Logger.d("AutoStartActivity", "我的测试2");
            firstDoGetCurrentPermission();
        } else {
            Logger.d("AutoStartActivity", "我的测试1");
            // Waits 2000 ms before forwarding, for example after returning from the settings
            // screen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAccessService();
                }
            }, 2000);
        }
    }

    @Override
    public void onPause() {
        // Removing every pending message cancels the delayed forward if the user leaves within the
        // two seconds.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void realDoGetCurrentPermission(){
        super.realDoGetCurrentPermission();
        // Success goes on to the next screen; an error shows the message and starts the permission
        // check again.
        checkAutoStartPermission(this, new PermissionHelper.Callback() {
            @Override
            public void onError(String error) {
                showToastError(error);
                doGetCurrentPermission();
            }

            @Override
            public void onSuccess() {
                openAccessService();
            }
        });
    }
}

/*
 * Asks for the notification permission where it is a runtime permission and records the outcome
 * under HAS_NOTIFYCATION_PERMISSION. Once it is granted, the screen opens AutoStartActivity and
 * finishes. requestNotifyPermission reports through a ResponseCallback. realDoGetCurrentPermission
 * turns success into isSuccessGetPermission plus the next step, and a refusal into a toast and a
 * call to doGetCurrentPermission. onResume also moves on when the flag is already set.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.notify_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.auto_start.AutoStartActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
import logging.Logger;

/**
 * Notification permission step (after WakeLockActivity). On grant it stores
 * HAS_NOTIFYCATION_PERMISSION and moves on to AutoStartActivity.
 */
public class NotifyPermissionActivity extends PermissionBaseActivity {

    /**
     * Reused for each request and cleared first, so repeated requests don't list the permission
     * twice.
     */
    private List<String> notifyPermissions = new ArrayList<>();

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NotifyPermissionActivity.class));
    }

    //获取【通知栏权限】
    private void requestNotifyPermission(AppCompatActivity activity, final ResponseCallback responseCallback) {
        notifyPermissions.clear();
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            notifyPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            basePermissionModel.requestDIYPermission(false, activity, notifyPermissions,
                    "通知权限使用说明", "为及时收到考勤通知，请务必允许通知权限",
                    "由于您拒绝通知权限，导致无法收到考勤通知，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
                        @Override
                        public void onSuccess() {
                            SpUtils.putBoolean("HAS_NOTIFYCATION_PERMISSION", true);
                            responseCallback.onSuccess();
                        }

                        @Override
                        public void onFailure(String failMessage) {
                            // A refusal stores false, so the flag reflects the latest answer
                            // rather than an earlier grant.
                            SpUtils.putBoolean("HAS_NOTIFYCATION_PERMISSION", false);
                            responseCallback.onError("您拒绝了\n<通知权限>\n");
                        }
                    });
        } else {
            // Android 13 以下视为已授权
            SpUtils.putBoolean("HAS_NOTIFYCATION_PERMISSION", true);
            // Below API 33 the success path runs synchronously inside realDoGetCurrentPermission,
            // so the screen moves on without showing any dialog.
            responseCallback.onSuccess();
        }
    }

    /**
     * The step after a grant: the auto-start step.
     */
    protected void onNotifyPermissionGranted() {
        Logger.info("NotifyPermissionActivity", "通知权限获取成功");
        AutoStartActivity.actionActivity(this);
        // finish keeps this step off the back stack once AutoStartActivity is open.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_permission);
        firstDoGetCurrentPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        //已获取通知权限则进入下一步
        if (isSuccessGetPermission) {
            onNotifyPermissionGranted();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();
        requestNotifyPermission(this, new ResponseCallback() {
            @Override
            public void onError(String errorContent) {
                showToastError(errorContent);
                // Calls doGetCurrentPermission, so a refusal does not move on to
                // AutoStartActivity.
                doGetCurrentPermission();
            }

            @Override
            public void onSuccess() {
                isSuccessGetPermission = true;
                onNotifyPermissionGranted();
            }
        });
    }
}

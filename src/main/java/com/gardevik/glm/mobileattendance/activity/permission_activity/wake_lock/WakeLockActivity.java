/*
 * Requests the WAKE_LOCK permission once onCreate starts the inherited permission flow, then moves
 * on to NotifyPermissionActivity and closes itself. realDoGetCurrentPermission asks through
 * basePermissionModel, with an explanation built from two stored flags. Success sets the inherited
 * isSuccessGetPermission and navigates on. Denial shows a toast and hands back to
 * doGetCurrentPermission. onResume checks the same flag, so returning to this screen after the
 * permission was granted also advances.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.wake_lock;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.notify_permission.NotifyPermissionActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
import logging.Logger;

public class WakeLockActivity extends PermissionBaseActivity {
    private List<String> wakeLockPermissions = new ArrayList<>();

    //获取【锁屏"休眠"权限】
    private void requestWakeLockPermission(AppCompatActivity activity, final ResponseCallback responseCallback) {
        // The list is a field reused across requests, so it is cleared first to make each request
        // carry WAKE_LOCK exactly once.
        wakeLockPermissions.clear();
        wakeLockPermissions.add(Manifest.permission.WAKE_LOCK);

        // The explanation grows with the enabled features. With both flags true it reads prefix,
        // GPS phrase, BLE phrase, then suffix; with neither flag set it is only prefix and suffix.
        StringBuilder permissionText = new StringBuilder();
        permissionText.append("为实现");
        if (SpUtils.getBoolean("NO_FEELING_GPS")) {
            permissionText.append(" 无感考勤 ");
        }
        if (SpUtils.getBoolean("NO_FEELING_BLE")) {
            permissionText.append(" 楼层定位 ");
        }
        permissionText.append("请务必允许休眠权限");
        boolean isShow = false;
        Logger.info("WakeLockActivity", "权限设置" + isShow);
        basePermissionModel.requestDIYPermission(false, activity, wakeLockPermissions,
                "休眠权限使用说明", permissionText.toString(),
                "由于您拒绝休眠权限，导致软件无法正常使用，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("WakeLockActivity", "位置权限获取成功");
                        responseCallback.onSuccess();
                    }

                    @Override
                    public void onFailure(String failMessage) {
                        // failMessage is not used, so the caller always gets the same fixed text
                        // naming the permission.
                        String msg = "您拒绝了\n" + "<" + "休眠权限" + ">" + "\n" ;
                        responseCallback.onError(msg);
                    }
                });
    }

    private void gotoNotifyPermission() {
        Logger.info("WakeLockActivity", "休眠锁获取成功");

        //进入通知栏权限获取界面
        NotifyPermissionActivity.actionActivity(this);
        // Finishing removes this screen from the back stack, so going back from the notification
        // step does not return here.
        this.finish();
    }

    //判断权限缺失，引导用户去获取权限
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wake_lock);

        firstDoGetCurrentPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        //已获取休眠权限则进入下一步
        if(isSuccessGetPermission) {
            gotoNotifyPermission();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        //申请【锁屏继续运行的权限】
        requestWakeLockPermission(this, new ResponseCallback() {
            @Override
            public void onError(String errorContent) {
                showToastError(errorContent);
                // A denial does not end the flow: after the toast, control returns to the
                // inherited doGetCurrentPermission.
                doGetCurrentPermission();
            }
            @Override
            public void onSuccess() {
                isSuccessGetPermission = true;
                gotoNotifyPermission();
            }
        });
    }
}

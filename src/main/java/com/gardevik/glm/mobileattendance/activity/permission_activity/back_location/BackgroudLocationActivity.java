/*
 * One step in a permission flow: it asks for ACCESS_BACKGROUND_LOCATION on Android 10 and newer,
 * then hands over to BluetoothPermissionActivity. The result is written to the preference
 * "HAS_BACKGROUND_LOCATION_PERMISSION"; below Android 10 it is recorded as granted without asking.
 * On denial, the screen asks again if both foreground location permissions are already granted.
 * Otherwise it sends the user back to FrontLocationActivity, because Android grants background
 * location only on top of foreground location.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.back_location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.bluetooth_permission.BluetoothPermissionActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.front_location.FrontLocationActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import callback.ResultCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class BackgroudLocationActivity extends PermissionBaseActivity {

    // 后台定位
    private List<String> permissionList = new ArrayList<>();

    private void requestBackgroundPermission(
            final AppCompatActivity activity, final ResultCallback callback) {
        permissionList.clear();
        // Build.VERSION_CODES.Q is API 29, the first level where background location is a separate
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // The explanation text depends on two preference flags: "NO_FEELING_GPS" and
            // "NO_FEELING_BLE" each add their own phrase, so the text can carry both phrases, one
            // or neither.
            StringBuilder reason = new StringBuilder();
            reason.append("为实现");
            if (SpUtils.getBoolean("NO_FEELING_GPS")) {
                reason.append(" 无感考勤 ");
            }
            if (SpUtils.getBoolean("NO_FEELING_BLE")) {
                reason.append(" 楼层定位 ");
            }
            reason.append("请务必选择\"始终允许\"定位");
            boolean needExplain = false;
            // Only an exact, case-sensitive manufacturer string of "OPPO" sets the flag passed as
            // the first argument to requestDIYPermission.
            if (Build.MANUFACTURER.equals("OPPO")) {
                needExplain = true;
            }
            Logger.d("BackgroudLocationActivity", "权限设置" + needExplain);
            // basePermissionModel comes from the base activity; it receives the permission list,
            // the dialog title, the built reason and the text shown after a denial.
            basePermissionModel.requestDIYPermission(
                    needExplain,
                    activity,
                    permissionList,
                    "后台定位权限使用说明",
                    reason.toString(),
                    "由于您拒绝后台定位权限，导致软件无法正常使用，需要跳转到系统设置中开启,\"始终允许\"定位",
                    new BasePermissionModel.PermissionCallback() {

                        @Override
                        public void onFailure(String failurePermissions) {
                            // A denial stores false before reporting, so the preference reflects
                            // the latest answer.
                            SpUtils.putBoolean("HAS_BACKGROUND_LOCATION_PERMISSION", false);
                            callback.onError("您拒绝了\n<\"始终允许\"定位权限>\n");
                        }

                        @Override
                        public void onSuccess() {
                            SpUtils.putBoolean("HAS_BACKGROUND_LOCATION_PERMISSION", true);
                            Logger.i("BackgroudLocationActivity", "后台位置权限获取成功");
                            callback.onSuccess();
                        }
                    });
        } else {
            // Below API 29, background access comes with foreground location, so success is
            // recorded and reported without a prompt.
            SpUtils.putBoolean("HAS_BACKGROUND_LOCATION_PERMISSION", true);
            // Android 10 以下视为已授权
            callback.onSuccess();
        }
    }

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BackgroudLocationActivity.class));
    }

    /**
     * Finishing keeps this step out of the back stack.
     */
    private void openBluetoothPermission() {
        BluetoothPermissionActivity.actionActivity(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_location);
        // The permission check starts as soon as the layout is set.
        firstDoGetCurrentPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isSuccessGetPermission is an inherited flag set in the success callback; if a grant was
        // already recorded when the screen resumes, it forwards again.
        if (isSuccessGetPermission) {
            openBluetoothPermission();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();
        requestBackgroundPermission(
                BackgroudLocationActivity.this,
                new ResultCallback() {
                    @Override
                    public void onError(String error) {
                        showToastError(error);
                        // 前台定位已授权则重新申请后台定位，否则跳转到前台定位
                        if ((ContextCompat.checkSelfPermission(
                                        BackgroudLocationActivity.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)
                                && (ContextCompat.checkSelfPermission(
                                        BackgroudLocationActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)) {
                            Logger.d("BackgroudLocationActivity", "没有授权后台定位");
                            // Both foreground permissions are present, so only the background
                            // grant is missing and the request is made again.
                            doGetCurrentPermission();
                        } else {
                            Logger.d("BackgroudLocationActivity", "没有授权前台定位");
                            // Without foreground location the background request cannot succeed,
                            // so the flow goes back a step and this screen closes.
                            FrontLocationActivity.actionActivity(BackgroudLocationActivity.this);
                            BackgroudLocationActivity.this.finish();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // 设置完权限后执行操作
                        isSuccessGetPermission = true;
                        // Forwards right away; onResume also forwards if the screen is resumed
                        // after the flag was set.
                        openBluetoothPermission();
                    }
                });
    }
}

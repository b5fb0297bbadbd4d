/*
 * Shows the foreground location step that leads to the background location page. It asks for
 * coarse and fine location through the inherited permission model. A grant sets
 * HAS_FRONT_LOCATION_PERMISSION to true and the shared isSuccessGetPermission flag, then opens the
 * background page and closes this one. A denial stores false, shows a toast and calls the
 * inherited check again. onResume uses the same flag to move on after a return from system
 * settings.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.front_location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.back_location.BackgroudLocationActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;
import callback.ResultCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

//页面的注释信息： 获取前台定位权限的提示页面
public class FrontLocationActivity extends PermissionBaseActivity {

    /**
     * Cleared and filled again on each request, so a retry after a denial never holds duplicates.
     */
    private List<String> permissionNames = new ArrayList<>();

    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, FrontLocationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_location);

        firstDoGetCurrentPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        //从设置页面返回到此处, 是否获取到了定位权限
        if (isSuccessGetPermission) {
            // Covers a grant made in system settings: when the page resumes with the flag set, it
            // moves on without asking again.
            openBackgroundLocation();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        // Success always leads to the background location step; errors loop back into the
        // inherited check, so the flow cannot skip foreground location.
        requestLocationPermission(this, new ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                showToastError(errorMsg);
                doGetCurrentPermission();
            }

            @Override
            public void onSuccess() {
                isSuccessGetPermission = true;
                //逻辑上需要开启后台定位权限逻辑
                openBackgroundLocation();
            }
        });
    }

    private void requestLocationPermission(final AppCompatActivity activity, final ResultCallback callback) {
        //获取位置权限列表
        permissionNames.clear();
        permissionNames.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Coarse and fine are asked in one call. The texts are the dialog title, the
        // attendance-area reason and the message used when the user has to be sent to system
        // settings.
        basePermissionModel.requestDIYPermission(false, activity, this.permissionNames, "定位权限使用说明", "需要获取位置信息，判断您是否在考勤区域，建议选择\"仅在使用中允许\"", "由于您拒绝定位权限，导致软件无法正常使用，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
            @Override
            public void onSuccess() {
                Logger.info("FrontLocationActivity", "位置权限获取成功");
                // Stored before the callback runs, so the flag is already true when the background
                // page starts.
                SpUtils.putBoolean("HAS_FRONT_LOCATION_PERMISSION", true);
                callback.onSuccess();
            }

            @Override
            public void onFailure(String failureMsg) {
                SpUtils.putBoolean("HAS_FRONT_LOCATION_PERMISSION", false);
                // Reaches the onError in realDoGetCurrentPermission, which shows it as a toast
                // before asking again.
                String data = "您拒绝了" + "\n" + "<获取位置信息权限>" + "\n";
                callback.onError(data);
            }
        });
    }

    /**
     * 开启后台定位权限
     */
    private void openBackgroundLocation() {
        // Like the other steps, this page is finished, so Back from the background location page
        // does not come here and open that page again.
        BackgroudLocationActivity.actionActivity(this);
        finish();
    }
}

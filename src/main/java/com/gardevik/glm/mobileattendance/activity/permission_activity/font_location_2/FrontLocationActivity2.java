/*
 * Shows the foreground location step that leads to the team-leader login web page. It asks for
 * coarse and fine location through the inherited permission model. A grant sets
 * HAS_FRONT_LOCATION_PERMISSION to true and the shared isSuccessGetPermission flag, then opens the
 * login URL and closes the page. A denial stores false, shows a toast and calls the inherited
 * check again. onResume uses the same flag to continue after the user returns from system
 * settings.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.font_location_2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;
import callback.ResultCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

//页面的注释信息： 获取前台定位权限的提示页面
public class FrontLocationActivity2 extends PermissionBaseActivity {

    /**
     * Rebuilt on every request, so a second attempt after a denial does not hold duplicates.
     */
    private List<String> permissionNames = new ArrayList<>();

    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, FrontLocationActivity2.class);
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
            // Needed for the case where the grant is made outside the in-app dialog, for example
            // in system settings, and this page resumes.
            openWorkerLeaderLogin();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        // Success always leads to the login page; an error loops back into the inherited check, so
        // the user stays on this page until location is granted.
        requestLocationPermission(this, new ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                showToastError(errorMsg);
                doGetCurrentPermission();
            }

            @Override
            public void onSuccess() {
                isSuccessGetPermission = true;
                //逻辑上需要开启班组长登录界面逻辑
                openWorkerLeaderLogin();
            }
        });
    }

    private void requestLocationPermission(final AppCompatActivity activity, final ResultCallback callback) {
        //获取位置权限列表
        permissionNames.clear();
        permissionNames.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine are requested together. The texts are the title, the reason given
        // (checking the attendance area, with "allow only while in use" advised) and the message
        // that leads to system settings.
        basePermissionModel.requestDIYPermission(false, activity, this.permissionNames, "定位权限使用说明", "需要获取位置信息，判断您是否在考勤区域，建议选择\"仅在使用中允许\"", "由于您拒绝定位权限，导致软件无法正常使用，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
            @Override
            public void onSuccess() {
                Logger.info("FrontLocationActivity", "位置权限获取成功");
                // The flag is written before the callback runs, so it is already set when the
                // login page opens.
                SpUtils.putBoolean("HAS_FRONT_LOCATION_PERMISSION", true);
                callback.onSuccess();
            }

            @Override
            public void onFailure(String failureMsg) {
                SpUtils.putBoolean("HAS_FRONT_LOCATION_PERMISSION", false);
                // Shown as a toast by the onError in realDoGetCurrentPermission.
                String data = "您拒绝了" + "\n" + "<获取位置信息权限>" + "\n";
                callback.onError(data);
            }
        });
    }

    /**
     * 打开班组长登录界面
     */
    private void openWorkerLeaderLogin() {
        // The URL comes from EnvironmentManager's current environment; the three booleans are
        // passed as they stand to startWebView.
        WebViewActivity.startWebView(this, EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL(), true, false, false);

        //更改任务
        finish();
    }
}

/*
 * Gathers the runtime permission requests used by the web screen: each request method rebuilds its
 * permission list, hands it to the inherited requestDIYPermission with rationale and settings
 * texts, and turns the result into this class's own PermissionCallback. Failure messages from the
 * base class are dropped and replaced with fixed texts naming the refused permission. It also
 * shows the vendor auto-start dialog and checks whether any location provider is on.
 */
package com.gardevik.glm.mobileattendance.web;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.utils.AutoStartPermissionDialogUtil;
import com.gardevik.glm.mobile.app_part.utils.StartUpUtil;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import permission.PermissionHelper;

/**
 * WebView各类动态权限的抽取
 */
public class PermissionModel extends BasePermissionModel {

    /**
     * Declared but not filled by any method shown here.
     */
    private List<String> autoStartPermissions = new ArrayList<>();
    private List<String> mediaPermissions = new ArrayList<>();
    /**
     * The list fields are reused across calls, so each request method clears its list first;
     * without that, repeated requests would pile up duplicate entries.
     */
    private List<String> locationPermissions = new ArrayList<>();
    private List<String> pendingPermissions = new ArrayList<>();

    /**
     * 弹窗显示，提示自启动权限：针对厂商的自启动权限，
     */
    public void showAutoStartPermission(boolean forceUpdate, AppCompatActivity activity, PermissionHelper.ResultCallback callback) {
        // onSure reports success as soon as the user agrees, before the dialog is hidden and the
        // settings page opens. Success therefore means the user chose to go to settings, not that
        // auto-start was granted.
        AutoStartPermissionDialogUtil.showAutoStartISureQuitDialog(forceUpdate, true, activity,
                "取消", "跳转授权", new AutoStartPermissionDialogUtil.IAutoStartSureQuitDialogClickListener() {
                    @Override
                    public void onSure() {
                        callback.onSuccess();
                        AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                        StartUpUtil.startToAutoStartSetting(activity);
                    }

                    @Override
                    public void onQuit() {
                        AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                        // The dialog is hidden before the error is reported, so the callback never
                        // runs while the dialog is still showing.
                        callback.onError("自启动权限获取失败");
                    }
                });
    }

// ====================================具体权限的请求====================================================//

    /**
     * 判断是否开启定位系统
     *
     * @param context
     * @return true 表示开启
     */
    public boolean isLocationEnabled(Context context) {
        // Returns true if either the GPS or the network provider is enabled. Example: GPS off and
        // network on gives true; only both off gives false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }


    /**
     * 请求定位权限
     *
     * @param activity
     * @param callback
     */
    public void requestLocationPermission(AppCompatActivity activity, PermissionCallback callback) {
        locationPermissions.clear();
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Coarse and fine location are requested together. The three texts are the rationale
        // title, the rationale message and the prompt shown when the user must go to system
        // settings.
        requestDIYPermission(false, activity, locationPermissions,
                "定位权限使用说明", "需要获取位置信息，判断您是否在考勤打卡区域",
                "您需要跳转到系统设置页获取位置信息权限", new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("WebViewPermissionModel", "位置权限获取成功");
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Whatever message the base class gives is ignored; the caller always
                        // receives the fixed "location permission refused" text.
                        callback.onError("您拒绝了\n<获取位置信息权限>\n");
                    }

                });
    }


    /**
     * 请求存储权限、读取相册权限
     *
     * @param activity
     * @param callback
     */
    public void requestStoragePermission(AppCompatActivity activity, PermissionCallback callback) {
        mediaPermissions.clear();
        // API 34 and up asks for both partial and full image access, 33 asks for
        // READ_MEDIA_IMAGES, and anything older asks for READ_EXTERNAL_STORAGE. For example, a
        // device on API 30 requests only READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 34) {//安卓14
            mediaPermissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            mediaPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT == 33) {//安卓13
            mediaPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            mediaPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        requestDIYPermission(false, activity, mediaPermissions, "文件访问权限使用说明",
                "需要获取文件访问权限,读写相册照片", "您需要跳转到系统设置页才能获取文件访问权限",new BasePermissionModel.PermissionCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                callback.onError("您拒绝了\n<文件访问权限>\n");
            }
        });
    }

    /**
     * The result contract given to callers; onError carries the fixed, user-facing text built
     * above.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onError(String error);
    }

}

/*
 * Runs the Bluetooth step of the permission flow, then moves on to the ignore-battery page. When
 * the stored NO_FEELING_BLE flag is set, it first asks for the nearby-device permissions on
 * Android 12 and later, then makes sure the adapter is on; otherwise it skips straight ahead. The
 * system enable dialog returns through onActivityResult with code 100, which re-runs the inherited
 * permission check. The outcome is stored as HAS_BLUETOOTH_PERMISSION, and the shared
 * isSuccessGetPermission flag lets onResume continue after a return from system settings.
 */
package com.gardevik.glm.mobileattendance.activity.permission_activity.bluetooth_permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.permission_activity.ignore_battery.IgnoreBatteryActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;
import com.permissionx.guolindev.base_model.PermissionPurposeTip;
import callback.ResultCallback;
import config.AppConfig;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

//页面的注释信息： 动态获取蓝牙的权限
public class BluetoothPermissionActivity extends PermissionBaseActivity {

    /**
     * Rebuilt on each request; it is cleared first so that repeated requests after a denial do not
     * pile up duplicate entries.
     */
    private List<String> bluetoothPermissions = new ArrayList();

    /**
     * 开启当前Activity
     */
    public static void actionActivity(Activity activity) {
        // Plain start with no extras or flags; the page needs no input.
        Intent intent = new Intent(activity, BluetoothPermissionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code passed to startActivityForResult in requestBluetoothEnable, so
        // only the return from the enable dialog is handled here. resultCode is not read; the
        // check simply runs again.
        if (requestCode == 100) {
            // Hides the explanation tip that requestBluetoothEnable shows just before it opens the
            // system dialog.
            PermissionPurposeTip.dismiss();
            doGetCurrentPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_permission);

        firstDoGetCurrentPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //从设置页面返回到此处, 是否获取到了附近设备权限
        if (isSuccessGetPermission) {
            //更改任务
            goToIgnoreBatteryActivity();
        }
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        //是否需要申请蓝牙权限
        if (SpUtils.getBoolean("NO_FEELING_BLE")) {
            // onError records the denial, shows the message and calls the inherited check again.
            // onSuccess sets the shared flag before leaving, so onResume can also continue if the
            // grant arrives by another path.
            requestBluetoothPermissions(this, new ResultCallback(){
                @Override
                public void onError(String errorMsg) {
                    SpUtils.putBoolean("HAS_BLUETOOTH_PERMISSION", false);
                    showToastError(errorMsg);
                    doGetCurrentPermission();
                }

                @Override
                public void onSuccess() {
                    isSuccessGetPermission = true;
                    SpUtils.putBoolean("HAS_BLUETOOTH_PERMISSION", true);

                    //更改任务
                    goToIgnoreBatteryActivity();
                }
            });
        } else {
            //更改任务
            goToIgnoreBatteryActivity();
        }
    }

    private void requestBluetoothPermissions(final AppCompatActivity activity, final ResultCallback callback) {
        //获取蓝牙的权限列表
        bluetoothPermissions.clear();
        // API 31 (Android 12) is the level where scan, connect and advertise became runtime
        // permissions. Below it only enabling the adapter is needed.
        if (Build.VERSION.SDK_INT >= 31) {
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            // The arguments after the permission list are the dialog title, the reason given
            // (floor positioning) and the message that leads the user to the settings page. The
            // adapter is checked only after all three permissions are granted.
            basePermissionModel.requestDIYPermission(false, activity, this.bluetoothPermissions, "蓝牙权限使用说明", "请务必开启\"发现并连接到附近设备\"权限，实现楼层定位", "您需要跳转到系统设置页获取\"发现并连接到附近设备\"权限", new BasePermissionModel.PermissionCallback() {
                @Override
                public void onSuccess() {
                    requestBluetoothEnable(activity, callback);
                }

                @Override
                public void onFailure(String failureMsg) {
                    // This text reaches the onError in realDoGetCurrentPermission, which stores
                    // false and shows it as a toast.
                    String data = "您拒绝了\"发现并连接到附近设备\"权限>" + "\n";
                    callback.onError(data);
                }
            });
        } else {
            BluetoothPermissionActivity.requestBluetoothEnable(activity, callback);
        }
    }

    /**
     * Static, so it uses only its arguments and AppConfig's singleton state. It reports through
     * the callback, or through code 100 when the dialog is opened.
     */
    private static void requestBluetoothEnable(final AppCompatActivity activity, final ResultCallback callback) {
        try {
            // If the adapter is already on, it succeeds at once and no dialog or tip appears.
            if (AppConfig.getInstance().isBluetoothEnabled()) {
                callback.onSuccess();
            } else {
                //蓝牙未打开, 引导用户打开
                PermissionPurposeTip.show(activity, "蓝牙权限使用说明", "为保证楼层定位功能正常运行，请务必打开蓝牙");
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (Build.VERSION.SDK_INT >= 31) {
                    // On Android 12 and later, starting ACTION_REQUEST_ENABLE needs
                    // BLUETOOTH_CONNECT. The check keeps the call from being made without that
                    // permission.
                    int bluetooth_connect = ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT");
                    if (bluetooth_connect ==  PackageManager.PERMISSION_GRANTED) {
                        activity.startActivityForResult(intent, 100);
                    } else {
                        //缺少连接权限, 忽略并视为成功
                        Logger.error("BluetoothPermissionActivity", "蓝牙打开失败");
                        callback.onSuccess();
                    }
                } else {
                    activity.startActivityForResult(intent, 100);
                }
            }
        } catch (Exception ex) {
            // Any exception in the check or the start turns into an error message, so the caller's
            // onError path runs instead of a crash.
            callback.onError("蓝牙开启异常" + ex.getMessage());
        }
    }

    /**
     * 前往忽略电池优化类
     */
    private void goToIgnoreBatteryActivity() {
        //逻辑上需要跳转到获取忽略电池优化界面
        IgnoreBatteryActivity.actionActivity(this);
        // Ends this page after the next one has started, so this step does not stay on the back
        // stack.
        finish();
    }
}

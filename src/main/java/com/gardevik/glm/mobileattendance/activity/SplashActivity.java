/*
 * A splash screen that waits for the required permissions before moving on. requestPermission runs
 * on every resume and again one second after creation. It moves on at once when
 * PermissionUtils.doubleCheck passes. Otherwise it shows a non-cancelable dialog that points to
 * system settings, and it requests the permissions through RxPermissions on the first check or
 * after a return from settings. go2Activity runs once. It opens a web page for a token login or a
 * web login, or otherwise the ID-card activity, then closes the dialog and finishes. checkToken
 * checks the stored token with the server first.
 */
package com.gardevik.glm.mobileattendance.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.gardevik.glm.mobileattendance.common.UserManager;
import com.gardevik.glm.mobileattendance.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.net.DataModel;
import com.gardevik.glm.mobileattendance.net.Result;
import com.gardevik.glm.mobileattendance.net.retrofit.HttpCallback;
import com.gardevik.glm.mobileattendance.utils.PermissionUtils;
import com.gardevik.glm.mobileattendance.utils.UIThread;
import com.gardevik.glm.mobileattendance.web.WebClientBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class SplashActivity extends BaseActivity {

    /**
     * Set when the user taps the settings button. The next requestPermission call, usually from
     * onResume after returning, consumes it and asks again.
     */
    private boolean isFromSetting = false;
    /**
     * Makes sure the runtime request is made only on the first check that finds permissions
     * missing.
     */
    private boolean firstCreatePermissionCheck = true;
    /**
     * requestPermission can run from onResume, from the delayed post, and from the permission
     * result. This guard stops a second navigation and a second finish.
     */
    private boolean enterMainPage = false;

    private AlertDialog permissionGrantDialog;


    @Override
    public void setContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume already calls requestPermission right after onCreate, so this delayed call is a
        // second check one second later.
        UIThread.getMainHandler().postDelayed(() -> {
            requestPermission();
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestPermission();
    }


    private void requestPermission() {
        Log.i(SplashActivity.class.getSimpleName(), "=====> requestPermission");
        boolean doubleCheck = PermissionUtils.doubleCheck(this);
        if (doubleCheck) {
            go2Activity();
            return;
        }
        // The dialog is built once and reused. showSettingsDialog already shows it, so the
        // isShowing check below avoids a second show.
        if (permissionGrantDialog == null) {
            permissionGrantDialog = showSettingsDialog(this);
        }
        if (!permissionGrantDialog.isShowing()) {
            permissionGrantDialog.show();
        }
        if (firstCreatePermissionCheck) {
            requestRxPermission();
            firstCreatePermissionCheck = false;
        }
        if (isFromSetting) {
            requestRxPermission();
            isFromSetting = false;
        }


    }

    private void requestRxPermission() {
        // RxPermissions' request emits one boolean, which is true only when every requested
        // permission is granted. doubleCheck is then run again before moving on.
        new RxPermissions(this).request(PermissionUtils.PERMISSIONS).subscribe(granted -> {
            Log.i(SplashActivity.class.getSimpleName(), "=====> requestPermission granted:" + granted);
            if (granted) {
                if (PermissionUtils.doubleCheck(this)) {
                    go2Activity();
                }
            }
        });
    }

    private AlertDialog showSettingsDialog(Context context) {
        // Back cannot dismiss this dialog. The button does close it, but if permissions are still
        // missing after the user returns, onResume shows it again.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage("当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。")
                .setCancelable(false)
                .setPositiveButton("去设置", (dialog, which) -> {
                    PermissionUtils.goSettings(context);
                    isFromSetting = true;
                }).show();
        return alertDialog;
    }


    private void go2Activity() {
        if (enterMainPage) {
            return;
        }
        enterMainPage = true;
        UserManager userManager=UserManager.getInstance();
        // isLogin is tested first, so a token login wins over a stored web login.
        if (userManager.isLogin()){
            new WebClientBuilder()
                    .isFirst(true)
                    .url(EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL())
                    .go();
        } else if (userManager.isWebLogin()){
            new WebClientBuilder()
                    .isFirst(true)
                    .url(EnvironmentManager.INSTANCE().getCompanyLoginURL())
                    .go();
        }else {
            startActivity(OAuthCardIdActivity.class);
        }
        // The dialog is dismissed before finish so that no window is left attached to a finished
        // activity.
        if (permissionGrantDialog != null && permissionGrantDialog.isShowing()) {
            permissionGrantDialog.dismiss();
        }
        finish();
    }

    public void checkToken() {
        //web登录没有Token不能直接请求接口
        if(UserManager.getInstance().isWebLogin()){
            go2Activity();
            return;
        }
        // A failed result or any error logs the user out, which clears both the token and the web
        // login info. go2Activity then falls through to the ID-card activity.
        DataModel.checkToken()
                .as(bindLifecycle())
                .subscribe(new HttpCallback<Result>() {

                    @Override
                    public void onSuccess(Result data) {
                        if (!data.isSuccess()) {
                            UserManager.getInstance().logout();
                        }
                        go2Activity();
                    }

                    @Override
                    public void onError(Throwable t) {
                        UserManager.getInstance().logout();
                        go2Activity();
                    }
                });
    }

}

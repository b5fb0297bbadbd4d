/*
 * Decides which attendance setup screen to open once the network state is known. Each time the
 * network connects, the presenter is asked for the work setting. Its result, or the GPS and BLE
 * gray-auth results, is written to the NO_FEELING_GPS and NO_FEELING_BLE preferences, and
 * navigateToAttendancePage reads those flags back to pick the next screen. Failures lead to the
 * same navigation using whatever flags are already stored. On disconnect the app either moves on
 * at once for offline attendance or shows a warning dialog, which a later connection hides.
 */
package com.gardevik.glm.mobileattendance.activity.gray_permission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.DialogUtil;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTHttpConfigRequestModel;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.font_location_2.FrontLocationActivity2;
import com.gardevik.glm.mobileattendance.activity.permission_integration.PermissionIntegrationActivity;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;

import java.util.List;

import org.litepal.LitePal;

import logging.Logger;
import network.ConnectionInfo;
import network.ConnectionListener;
import app.service.core.ActivityTracker;
import model.AccessServiceModel;
import model.GrayAuthModel;
import permission.PermissionHelper;
import attendance.ui.SpecialPermissionPresenter;
import attendance.ui.SpecialPermissionView;

public class GrayPermissionActivity extends MVPBaseActivity implements SpecialPermissionView {
    /**
     * Built in onCreate before the network listener is registered and cleared in onDestroy after
     * it is unregistered, because the listener calls it without a null check.
     */
    private SpecialPermissionPresenter presenter;
    /**
     * Drives this screen: onCreate sends no request itself, so the first work-setting request
     * comes from this listener's connect callback.
     */
    private ConnectionListener networkStateListener = new ConnectionListener() {
        /**
         * 网络连接监听
         */
        @Override
        public void onConnected(ConnectionInfo connectionInfo) {
            Logger.info("GrayPermissionActivity", "网络连接");
            // The dialog is hidden only when it is showing, and the hide is posted to the UI
            // thread because the dialog belongs to it.
            if (DialogUtil.isIKnownDialogIsShow()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.hideIKnownDialog();
                    }
                });
            }
            // Every reconnect starts a new work-setting request, whose result or error ends in
            // navigateToAttendancePage.
            presenter.fetchWorkSetting();
        }

        /**
         * 网络断开监听
         */
        @Override
        public void onDisconnected() {
            Logger.error("GrayPermissionActivity", "网络断开");
            // With offline attendance enabled, losing the network does not block the user: the
            // next screen opens with the flags already stored. Otherwise the user is warned and
            // stays here until a connection triggers the request.
            if (SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
                navigateToAttendancePage();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showIKnownDialog(GrayPermissionActivity.this,
                                "重要提示",
                                "检测到设备没有连接网络,将导致应用无法正常使用，请及时排查网络",
                                "我已明白",
                                new DialogUtil.IknownDialogClickListener() {
                                    @Override
                                    public void onSure() {
                                        DialogUtil.hideIKnownDialog();
                                    }
                                });
                    }
                });
            }
        }
    };

    //跳转进入考勤界面
    private void navigateToAttendancePage() {
        // If either flag is true, the integrated permission flow opens, and the worker manager is
        // started only when a stored AccessServiceConfig exists. For example, GPS false and BLE
        // true still takes this branch, while both false takes the front-location branch.
        if (SpUtils.getBoolean("NO_FEELING_GPS")
                || SpUtils.getBoolean("NO_FEELING_BLE")) {
            AccessServiceConfig accessServiceConfig = LitePal.findLast(AccessServiceConfig.class);
            if (accessServiceConfig != null) {
                MyApplication.initWorkerManager();
            }
            PermissionIntegrationActivity.actionActivity(GrayPermissionActivity.this);
            finish();
        } else {
            try {
                // A failure to pop the tracked activity only shows a toast, and navigation to the
                // front-location screen continues anyway.
                ActivityTracker.pop(this, "GrayPermissionActivity");
            } catch (Exception e) {
                showToastError(e.getMessage());

            }
            FrontLocationActivity2.actionActivity(GrayPermissionActivity.this);
            finish();
        }
    }

    /**
     * This screen does not use the access-service, token-refresh, state-tip, upload or self-start
     * results, so these callbacks are left empty.
     */
    @Override
    public void showAccessService(AccessServiceResponse accessServiceResponse) {

    }

    @Override
    public void showRefreshedToken(String token) {

    }

    @Override
    public void showAttendanceStateTips(List<AttendanceStateTipResponse> attendanceStateTipList) {
    }

    @Override
    public void onAccessServiceError(String errorMessage) {
    }

    @Override
    public void onRefreshTokenError(String errorMessage) {
    }

    /**
     * BLE is the last step of the gray-auth chain, so its error still moves on and keeps the
     * previously stored NO_FEELING_BLE value.
     */
    @Override
    public void onBleGrayAuthError(String errorMessage) {
        navigateToAttendancePage();
    }

    @Override
    public void onUploadInfoError(String errorMessage) {
    }

    @Override
    public void onUploadInfoSuccess() {
    }

    /**
     * A GPS check failure keeps the stored GPS flag and still runs the BLE check, so the chain
     * reaches navigation either way.
     */
    @Override
    public void onGpsGrayAuthError(String errorMessage) {
        presenter.checkBleGrayAuth();
    }

    @Override
    public void onAttendanceStateTipError(String errorMessage) {
    }

    @Override
    public void onWorkSettingError(String errorMessage) {
        navigateToAttendancePage();
    }

    @Override
    public void onSelfStartPermissionError(String errorMessage) {

    }

    @Override
    public void showBleGrayAuth(boolean noFeelingBleAvailable) {
        // Stores the BLE result and ends the chain that showGpsGrayAuth started.
        SpUtils.putBoolean("NO_FEELING_BLE", noFeelingBleAvailable);
        navigateToAttendancePage();
    }

    @Override
    public void onSelfStartPermissionGranted() {

    }

    @Override
    public void showGpsGrayAuth(boolean noFeelingGpsAvailable) {
        // First step of the gray-auth chain: the GPS result is stored before the BLE check is
        // requested.
        SpUtils.putBoolean("NO_FEELING_GPS", noFeelingGpsAvailable);
        presenter.checkBleGrayAuth();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_gray_permission);
    }

    @Override
    public void showWorkSetting(WorkSettingResponse workSettingResponse) {
        // A null response leaves both flags as they were stored earlier, but navigation still
        // happens.
        if (workSettingResponse != null) {

            SpUtils.putBoolean("NO_FEELING_GPS", workSettingResponse.isNoFeelingGpsAvailable());

            SpUtils.putBoolean("NO_FEELING_BLE", workSettingResponse.isNoFeelingBleAvailable());
            // The two booleans are appended with no separator, so GPS true and BLE false log as
            // "truefalse".
            Logger.info("GrayPermissionActivity", "灰度权限请求成功" +
                    SpUtils.getBoolean("NO_FEELING_GPS") +
                    SpUtils.getBoolean("NO_FEELING_BLE"));
        }
        navigateToAttendancePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SpecialPermissionPresenter(this, new PermissionHelper(),
                new MQTTHttpConfigRequestModel(),
                new GrayAuthModel(),
                new UploadInfoModel(),
                new AccessServiceModel(),
                new AttendanceStateTipRequestModel(),
                new WorkSettingRequestModel(),
                new WorkConfigRequestModel(),
                new LocationCheatingRequestModel());
        // Without a stored worker id, cookies are cleared and login opens instead. The presenter
        // above still exists and onDestroy releases it; the network listener is not registered,
        // so no permission screen opens beside the login.
        if (TextUtils.isEmpty(SpUtils.getString("id_worker"))) {
            SpUtils.remove("cookies");
            Intent intent = new Intent(this, OAuthCardIdActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        //注册网络监听广播
        registerNetWorkBroadCast(networkStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before the presenter is detached and nulled keeps network callbacks from
        // reaching a cleared presenter.
        unRegisterNetWorkListener();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}

/*
 * Splash screen that asks the presenter for the access service and then opens the worker-leader
 * login web page. onCreate starts a dedicated HandlerThread and builds a handler on its looper. It
 * creates the presenter with its request models and queues message 3, which the handler turns into
 * presenter.requestAccessService() on that background thread. The presenter answers through the
 * SpecialPermissionView methods, and only the access-service success and error callbacks act here.
 * On error the screen either continues with a stored AccessServiceConfig or queues another attempt
 * three seconds later. onDestroy stops the thread and detaches the presenter.
 */
package com.gardevik.glm.mobileattendance.activity.access_service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.update_app.UpdateAppBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTHttpConfigRequestModel;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;

import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.LitePal;

import app.service.core.ActivityTracker;
import logging.Logger;
import model.AccessServiceModel;
import model.GrayAuthModel;
import permission.PermissionHelper;
import attendance.ui.SpecialPermissionPresenter;
import attendance.ui.SpecialPermissionView;

public class AccessServiceActivity extends UpdateAppBaseActivity implements SpecialPermissionView {

    /**
     * Handler bound to the private background looper. It is null after onDestroy, and every use
     * checks for that, so a late error callback schedules nothing.
     */
    private AccessServiceHandler handler;
    /**
     * Read from the handler thread as well as the main thread, and nulled in onDestroy.
     */
    private SpecialPermissionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate thread, so the access-service request starts off the main thread; its looper
        // lives until onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("SplashActivityHandler");
        handlerThread.start();
        handler = new AccessServiceHandler(handlerThread.getLooper(), this);
        presenter = new SpecialPermissionPresenter(this, new PermissionHelper(), new MQTTHttpConfigRequestModel(), new GrayAuthModel(),
                new UploadInfoModel(), new AccessServiceModel(), new AttendanceStateTipRequestModel(), new WorkSettingRequestModel(),
                new WorkConfigRequestModel(), new LocationCheatingRequestModel());
        if (handler != null){
            // Clearing any queued message 3 before sending keeps at most one pending request. The
            // retry path in onAccessServiceError uses the same pair of calls.
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping pending messages first means a queued retry never runs. quitSafely then
            // lets the thread end, and nulling the field makes later error callbacks skip the
            // retry.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            handler = null;
        }
        if (presenter != null) {
            // Nulling the presenter makes the handler's null check skip a message that is already
            // being handled.
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUpdateAppFinish(String version) {
        // When the update step completes, the app moves to OAuthCardIdActivity, and finish() keeps
        // Back from returning here.
        Intent intent = new Intent(this, OAuthCardIdActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The gray-auth, upload, self-start, tip, work-setting and token callbacks do nothing on this
     * screen; only the access-service results below drive navigation.
     */
    @Override
    public void showBleGrayAuth(boolean grayAuthTag) {

    }

    @Override
    public void onBleGrayAuthError(String message) {

    }

    @Override
    public void showGpsGrayAuth(boolean grayAuthTag) {

    }

    @Override
    public void onGpsGrayAuthError(String message) {

    }

    @Override
    public void onUploadInfoSuccess() {

    }

    @Override
    public void onUploadInfoError(String message) {

    }

    @Override
    public void onSelfStartPermissionGranted() {

    }

    @Override
    public void onSelfStartPermissionError(String message) {

    }

    @Override
    public void showAttendanceStateTips(List<AttendanceStateTipResponse> response) {

    }

    @Override
    public void onAttendanceStateTipError(String message) {

    }

    @Override
    public void showWorkSetting(WorkSettingResponse response) {

    }

    @Override
    public void onWorkSettingError(String message) {

    }

    @Override
    public void showRefreshedToken(String token) {

    }

    @Override
    public void onRefreshTokenError(String message) {

    }

    @Override
    public void showAccessService(AccessServiceResponse response) {
        // Success always leads to the login page; the response itself is not read.
        Logger.info("AccessServiceActivity", "接入服务请求成功");
        enterWorkerLeaderLogin();
    }

    @Override
    public void onAccessServiceError(String message) {
        Logger.error("AccessServiceActivity", "接入服务请求异常：" + message);
        showToastError("接入服务请求异常：" + message);
        // Uses the most recently stored AccessServiceConfig row as a fallback: if one exists the
        // app continues, otherwise the request is retried. Example: on a first launch with no
        // saved row and no network, it retries every 3000 ms while no row exists and the screen is
        // alive.
        AccessServiceConfig lastAccessServiceConfig = LitePal.findLast(AccessServiceConfig.class);
        if (lastAccessServiceConfig != null) {
            enterWorkerLeaderLogin();
        } else {
            if (handler != null) {
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 3000);
            }
        }
    }

    /**
     * Static launcher for callers; it adds no extras or flags.
     */
    public static void actionActivity(Activity mActivity) {
        Intent intent = new Intent(mActivity, AccessServiceActivity.class);
        mActivity.startActivity(intent);
    }

    private void enterWorkerLeaderLogin() {
        // The worker manager is initialized before the activity is tracked and the current
        // environment's worker-leader login URL opens in WebViewActivity. finish() then removes
        // this screen from the back stack.
        MyApplication.initWorkerManager();
        ActivityTracker.track(this, "AccessServiceActivity");
        WebViewActivity.startWebView(AccessServiceActivity.this, EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL(),
                true, false, false);
        finish();
    }

    /**
     * Runs on the background HandlerThread. It reads the outer presenter field directly, and the
     * weak reference is checked before each message so no work is done once the activity is gone.
     */
    class AccessServiceHandler extends Handler {

        WeakReference<AccessServiceActivity> activityRef;

        public AccessServiceHandler(Looper looper, AccessServiceActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            if (msg.what == 3) {
                // A local copy guards against onDestroy nulling the field between the check and
                // the call, since this code runs on another thread.
                SpecialPermissionPresenter currentPresenter = presenter;
                if (currentPresenter != null) {
                    currentPresenter.requestAccessService();
                }
            }
        }
    }
}

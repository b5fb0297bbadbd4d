/*
 * Checks the server for a staged ("gray") upgrade and, if a newer build is offered, downloads and
 * installs it while showing a progress dialog. doGrayUpgrade or doGrayUpgradeSmart asks the
 * presenter for the server version, and the success callback compares it with the installed
 * version code before starting the download. Download callbacks are moved onto the UI thread to
 * show, update and hide the dialog, ending in an install on success. Every other ending (request
 * error, no newer version, unreadable local version, download error) goes to onUpdateAppFinish,
 * which subclasses override. The presenter exists only between onCreate and onDestroy, so upgrade
 * calls must be made inside that window.
 */
package com.gardevik.glm.mobile.app_part.activity.update_app;

import util.DeviceUtil;

import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.gardevik.glm.mobile.app_part.activity.update_app.update_app_model.GrayUpgradeModel;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.UpdateDialogUtil;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayUpgradeResponse;

import logging.Logger;

public class UpdateAppBaseActivity extends MVPBaseActivity implements UpdateAppView {
    private static final String TAG = "UpdateAppBaseActivity";
    /**
     * Created in onCreate and set to null in onDestroy, so it is null outside that window.
     */
    UpdateAppPresenter updateAppPresenter;

    /**
     * 上次请求升级的时间；
     * 0：未请求
     */
    private long lastUpdateTime;

    /**
     * 单位：毫秒，2小时内不重复请求升级
     */
    private final int updateCoolingTime = 2 * 60 * 60 * 1000;

    /**
     * 静默安装
     */
    private void silentInstall(String appPath) {
        // Hands the downloaded file path to the utilcode library's install call.
        AppUtils.installApp(appPath);
    }

    /**
     * 灰度升级，直接请求服务器升级接口
     */
    public void doGrayUpgrade(String deviceType) {
        // Skips the cooldown and leaves lastUpdateTime alone, so it does not delay a later
        // doGrayUpgradeSmart call.
        updateAppPresenter.getGrayUpgradeVersion(deviceType);
    }

    /**
     * 灰度升级，距上次请求超过冷却时间才重新请求
     */
    public void doGrayUpgradeSmart(String deviceType) {
        // Example: the first call requests. A call 1 hour later has an interval of 3,600,000 ms,
        // which is not above 7,200,000, so it only logs. A call 2 hours and 1 ms later requests
        // again. The timestamp is set before the request, so a failed request still starts the
        // cooldown.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
            updateAppPresenter.getGrayUpgradeVersion(deviceType);
            Logger.error(TAG, "请求升级");
        } else {
            long intervalTime = System.currentTimeMillis() - lastUpdateTime;
            if (intervalTime > updateCoolingTime) {
                lastUpdateTime = System.currentTimeMillis();
                updateAppPresenter.getGrayUpgradeVersion(deviceType);
                Logger.error(TAG, "重新请求升级");
            } else {
                Logger.info(TAG, "距离上次请求升级：" + intervalTime + "，无需升级");
            }
        }
    }

    @Override
    public void getGrayUpgradeVersionError(String message) {
        // A failed version request ends the flow right away, and no download starts.
        onUpdateAppFinish(message);
    }

    @Override
    public void getGrayUpgradeVersionSuccess(GrayUpgradeResponse grayUpgradeResponse) {
        int localVersionCode = DeviceUtil.getVersionCode(this);
        // A local version code of 0 is treated as failing to read the installed version.
        if (0 != localVersionCode) {
            // Downloads only if the server code is strictly greater and a URL is given. With local
            // 12, server 13 and a URL, it downloads. With server 12, or a missing URL, it ends as
            // up to date.
            if (grayUpgradeResponse.getVersionCode() > localVersionCode
                && !TextUtils.isEmpty(grayUpgradeResponse.getFileUrl())) {
                updateAppPresenter.startDownLoadApp(this, grayUpgradeResponse.getFileUrl());
            } else {
                onUpdateAppFinish("乐工宝已是最新版本");
            }
        } else {
            onUpdateAppFinish("获取乐工宝升级接口版本号异常");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateAppPresenter = new UpdateAppPresenter(this, new GrayUpgradeModel());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != updateAppPresenter) {
            updateAppPresenter.detachView();
            updateAppPresenter = null;
        }
    }

    @Override
    public void onDownLoadAppError(final String errorMessage) {
        // Dialog work is posted with runOnUiThread so it runs on the main thread whatever thread
        // the download callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogUtil.hideDownLoadDialog();
                onUpdateAppFinish(errorMessage);
            }
        });
    }

    @Override
    public void onDownLoadAppFinish(final String appPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is hidden before the install is started.
                UpdateDialogUtil.hideDownLoadDialog();
                silentInstall(appPath);
            }
        });
    }

    @Override
    public void onDownLoadAppProgressChange(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogUtil.setProgressChange(progress);
            }
        });
    }

    @Override
    public void onDownLoadAppStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogUtil.showDownloadDialog(UpdateAppBaseActivity.this, "版本升级");
            }
        });
    }

    /**
     * 升级流程结束，子类可重写处理
     */
    public void onUpdateAppFinish(String message) {

    }
}

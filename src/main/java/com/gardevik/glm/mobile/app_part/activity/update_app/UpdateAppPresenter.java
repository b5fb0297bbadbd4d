/*
 * Sits between the upgrade view and GrayUpgradeModel. It builds the version-check request from the
 * device type and an id read once from SpUtils, and passes model results back to the view only
 * while the view is attached. Downloads go through a synchronized gate on isDownLoadApp, which is
 * set before a download starts and cleared when it finishes or fails, so a second request during
 * an active download is refused.
 */
package com.gardevik.glm.mobile.app_part.activity.update_app;

import android.content.Context;

import com.gardevik.glm.mobile.app_part.activity.update_app.update_app_model.GrayUpgradeModel;
import com.gardevik.glm.mobile.app_part.base_mvp.BasePresenter;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayUpgradeResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayUpgradeBody;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import logging.Logger;

public class UpdateAppPresenter extends BasePresenter {
    private static final String TAG = "UpdateAppPresenter";
    private GrayUpgradeModel grayUpgradeModel;
    private UpdateAppView updateAppView;
    /**
     * Set inside the synchronized startDownLoadApp and cleared from the model's finish or error
     * callbacks.
     */
    boolean isDownLoadApp = false;
    /**
     * Read once here, so a later change to the stored value is not seen by this presenter.
     */
    private String cardId;

    public UpdateAppPresenter(UpdateAppView updateAppView, GrayUpgradeModel grayUpgradeModel) {
        super(updateAppView);
        this.grayUpgradeModel = grayUpgradeModel;
        this.updateAppView = updateAppView;
        cardId = SpUtils.getString("id_number");
    }

    public void getGrayUpgradeVersion(String deviceType) {
        PostGrayUpgradeBody postGrayUpgradeBody = new PostGrayUpgradeBody();
        postGrayUpgradeBody.setDeviceType(deviceType);
        postGrayUpgradeBody.setIdentification(this.cardId);
        // Each call sends a new request. Rate limiting, if any, is left to the caller.
        grayUpgradeModel.getGrayUpgradeVersion(postGrayUpgradeBody, new GrayUpgradeModel.GetGrayUpgradeVersionListener() {
            @Override
            public void onError(String message) {
                // Results that arrive after the view is detached are dropped, so a late response
                // does not reach a destroyed activity.
                if (isViewAttached()) {
                    updateAppView.getGrayUpgradeVersionError(message);
                }
            }

            @Override
            public void onSuccess(GrayUpgradeResponse grayUpgradeResponse) {
                if (isViewAttached()) {
                    updateAppView.getGrayUpgradeVersionSuccess(grayUpgradeResponse);
                }
            }
        });
    }

    /**
     * Synchronized makes the check and set of the flag atomic across callers. A refused call only
     * logs and notifies the view of nothing, so that caller gets no finish or error callback.
     */
    public synchronized void startDownLoadApp(Context context, String url) {
        if (isDownLoadApp) {
            Logger.error(TAG, "正在下载应用");
            return;
        }
        isDownLoadApp = true;
        grayUpgradeModel.startDownLoadApp(context, url, new GrayUpgradeModel.OnDownLoadAppListener() {

            @Override
            public void onDownLoadAppError(String errorMessage) {
                // The flag is cleared before the view check, so a new download can start even when
                // no view gets the result.
                isDownLoadApp = false;
                if (isViewAttached()) {
                    updateAppView.onDownLoadAppError(errorMessage);
                }
            }

            @Override
            public void onDownLoadAppFinish(String appPath) {
                // Same order as the error path: the gate is reopened whether or not a view is
                // attached.
                isDownLoadApp = false;
                if (isViewAttached()) {
                    updateAppView.onDownLoadAppFinish(appPath);
                }
            }

            @Override
            public void onDownLoadAppProgressChange(int progress) {
                // Progress and start events leave the gate untouched.
                if (isViewAttached()) {
                    updateAppView.onDownLoadAppProgressChange(progress);
                }
            }

            @Override
            public void onDownLoadAppStart() {
                if (isViewAttached()) {
                    updateAppView.onDownLoadAppStart();
                }
            }
        });
    }
}

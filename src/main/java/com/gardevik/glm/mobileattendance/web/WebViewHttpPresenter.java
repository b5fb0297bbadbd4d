/*
 * Sends the device-info record to the server through an UploadInfoModel. Each method builds the
 * body with DeviceInfoUtils for AppConstants.WORKER_TYPE, sends it, and calls the optional
 * FinishCallback after both success and failure. The upload outcome is only logged, so callers
 * learn that the request ended, not whether it worked.
 */
package com.gardevik.glm.mobileattendance.web;

import android.content.Context;

import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostUploadInfoBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import config.AppConstants;
import logging.Logger;

public class WebViewHttpPresenter {
    private UploadInfoModel uploadInfoModel;
    /**
     * Read from SpUtils once, when the presenter is created.
     */
    private String workerId = SpUtils.getString("id_worker");

    public WebViewHttpPresenter(UploadInfoModel uploadInfoModel) {
        this.uploadInfoModel = uploadInfoModel;
    }

    /**
     * A null callback is allowed; both outcomes then only log.
     */
    public void uploadInfo(Context context, FinishCallback callback) {
        PostUploadInfoBody uploadInfoBody = DeviceInfoUtils.getInstance().buildPostUploadInfoBody(AppConstants.WORKER_TYPE,context);
        uploadInfoModel.uploadInfo(uploadInfoBody, new UploadInfoModel.UploadInfoListener() {
            @Override
            public void onSuccess() {
                Logger.info("WebViewHttpPresenter", "埋点上传成功");
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(String error) {
                Logger.info("WebViewHttpPresenter", "埋点上传失败" + error);
                if (null != callback) {
                    callback.onFinish();
                }
            }
        });
    }

    public void uploadInfoWithOffline(Context context, FinishCallback callback) {
        PostUploadInfoBody postUploadInfoBody = DeviceInfoUtils.getInstance().buildPostUploadInfoBody(AppConstants.WORKER_TYPE,context);
        // The only difference from uploadInfo is that the offline field is set to 0 before
        // sending.
        postUploadInfoBody.setOffline(0);
        uploadInfoModel.uploadInfo(postUploadInfoBody, new UploadInfoModel.UploadInfoListener() {
            @Override
            public void onSuccess() {
                Logger.info("WebViewHttpPresenter", "埋点上传成功");
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(String error) {
                Logger.info("WebViewHttpPresenter", "埋点上传失败" + error);
                if (null != callback) {
                    callback.onFinish();
                }
            }
        });
    }


    //网络请求结束回调
    interface FinishCallback {
        /**
         * Called exactly once per upload, whether it succeeded or failed.
         */
        void onFinish();
    }
}

/*
 * Handles the upload of a failed liveness result: success and error both end in onLivenessFailed,
 * so the user sees the same failure whether or not the upload reached the server. An upload error
 * is also written to the error log.
 */
package com.gardevik.glm.mobileattendance.activity.faceDetected;

import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.HttpCallback;
import com.gardevik.glm.mobile.mobile_http_api.utils.ErrorLogControl;
import com.gardevik.glm.mobileattendance.MyApplication;

class LivenessUploadCallback extends HttpCallback<Result> {

    final LivenessVerifyTask task;

    LivenessUploadCallback(LivenessVerifyTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Result s) {
        task.activity.onLivenessFailed();
    }

    @Override
    public void onError(Throwable e) {
        ErrorLogControl.saveErrorLog("动态识别失败上传失败:" + e.getMessage(), "" + MyApplication.errorLogTag);
        task.activity.onLivenessFailed();
    }
}

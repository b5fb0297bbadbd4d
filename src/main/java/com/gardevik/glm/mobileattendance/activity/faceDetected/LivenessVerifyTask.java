/*
 * Checks one captured image for liveness on a background thread and sends the result back to
 * FaceLivenessDetectActivity. It first needs a device UUID; without one it gives up and restarts
 * capture. A response with a result passes only when the liveness value is above 0.3, and passing
 * posts LivenessPassedRunnable to the UI thread. A lower value is logged and uploaded with the
 * image through LivenessUploadCallback, which reports the failure. A response without a result
 * starts an asynchronous UUID reload and shows the server's error message, and a null response
 * goes to onLivenessNoResult.
 */
package com.gardevik.glm.mobileattendance.activity.faceDetected;

import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceVerifyResponse;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.utils.ErrorLogControl;
import com.gardevik.glm.mobileattendance.MyApplication;

import verify.FaceVerifyApi;

import dialog.LoadingDialog;

/**
 * 活体检测验证任务
 */
class LivenessVerifyTask implements Runnable {

    /**
     * The activity that receives the outcome; its faceLogin, faceCompare and error methods are
     * called once the check finishes.
     */
    final FaceLivenessDetectActivity activity;
    final String image;

    LivenessVerifyTask(FaceLivenessDetectActivity activity, String image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void run() {
        // The UUID is prepared first and then checked, so a failed preparation stops the task
        // before any verification request.
        MyApplication.ensureDeviceUuid();
        if (!MyApplication.hasDeviceUuid()) {
            activity.showToastError("动态识别接口失败，请排查网络是否正常");
            LoadingDialog.getInstance().dismiss();
            activity.resetFaceDetect(false);
            return;
        }
        FaceVerifyResponse response = FaceVerifyApi.verify(image);
        if (response != null) {
            if (response.getResult() != null) {
                // The comparison is strict, so 0.31 passes while exactly 0.3 is treated as a
                // failed liveness check.
                if (response.getResult().getFace_liveness() > 0.3) {
                    //活体检测通过
                    activity.runOnUiThread(new LivenessPassedRunnable(this));
                } else {
                    // The liveness value is formatted to six decimals, both for the log entry and
                    // for the value uploaded with the image.
                    ErrorLogControl.saveErrorLog("动态识别失败,动态值:" + String.format("%.6f", response.getResult().getFace_liveness()), "" + MyApplication.errorLogTag);
                    DataModel.livenessCheating(image, "" + String.format("%.6f", response.getResult().getFace_liveness()))
                            .subscribe(new LivenessUploadCallback(this));
                }
            } else {
                // A reply without a result starts a device UUID reload in the background for the
                // next attempt, then restarts capture.
                MyApplication.loadDeviceUuidAsync();
                activity.showToastError("动态识别接口失败：" + response.error_msg);
                LoadingDialog.getInstance().dismiss();
                activity.resetFaceDetect(false);
            }
        } else {
            activity.onLivenessNoResult();
        }
    }
}

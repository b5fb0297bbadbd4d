/*
 * Runs on the UI thread after remote liveness passes: it closes the loading dialog and hands the
 * image to faceLogin and faceCompare, and only one of them acts.
 */
package com.gardevik.glm.mobileattendance.activity.faceDetected;

import dialog.LoadingDialog;

class LivenessPassedRunnable implements Runnable {

    final LivenessVerifyTask task;

    LivenessPassedRunnable(LivenessVerifyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LoadingDialog.getInstance().dismiss();
        task.activity.faceLogin(task.image);
        task.activity.faceCompare(task.image);
    }
}

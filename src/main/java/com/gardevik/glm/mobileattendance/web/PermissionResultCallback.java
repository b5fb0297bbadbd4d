/*
 * Finishes a file-chooser request once the storage permission result arrives. Success opens the
 * picker for the task's accept type; refusal answers the page with null and shows the error text
 * as a toast.
 */
package com.gardevik.glm.mobileattendance.web;

class PermissionResultCallback implements PermissionModel.PermissionCallback {
    final PermissionRequestTask task;

    PermissionResultCallback(PermissionRequestTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        task.chromeClient.openChooser(task.acceptType);
    }

    @Override
    public void onError(String error) {
        task.chromeClient.filePathCallback.onReceiveValue(null);
        task.chromeClient.activity.showToastError(error);
    }
}

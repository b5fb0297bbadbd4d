/*
 * Runnable posted to the UI thread by WebViewChromeClient. It creates a PermissionModel if the
 * client has none, requests storage access, and hands the result to a PermissionResultCallback.
 */
package com.gardevik.glm.mobileattendance.web;

class PermissionRequestTask implements Runnable {
    final WebViewChromeClient chromeClient;
    final String acceptType;

    PermissionRequestTask(WebViewChromeClient chromeClient, String acceptType) {
        this.chromeClient = chromeClient;
        this.acceptType = acceptType;
    }

    @Override
    public void run() {
        if (chromeClient.permissionModel == null) {
            chromeClient.permissionModel = new PermissionModel();
        }
        chromeClient.permissionModel.requestStoragePermission(chromeClient.activity, new PermissionResultCallback(this));
    }
}

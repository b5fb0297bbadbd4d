/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK with
 * FileDownloader to a fixed path and passes it to InstallUtil. with binds a new helper to an
 * activity. checkUpdate lets the update info through only when its version code is higher than the
 * installed one, and it deletes any saved APK that is stale or when no update is needed. A forced
 * update hides the cancel button and makes both dialogs non-cancelable. Download callbacks are
 * adapted into percent, success and completion events, and every UI step is posted to the main
 * thread.
 */
package com.gardevik.glm.mobileattendance.common;

import android.content.pm.PackageInfo;
import android.view.View;

import com.gardevik.glm.mobileattendance.R;
import com.gardevik.glm.mobileattendance.activity.BaseActivity;
import com.gardevik.glm.mobileattendance.bean.UpdateResponse;
import com.gardevik.glm.mobileattendance.net.DataModel;
import com.gardevik.glm.mobileattendance.net.retrofit.HttpCallback;
import com.gardevik.glm.mobileattendance.utils.AppUtils;
import com.gardevik.glm.mobileattendance.utils.InstallUtil;
import com.gardevik.glm.mobileattendance.utils.LogUtils;
import com.gardevik.glm.mobileattendance.utils.UIThread;
import com.gardevik.glm.mobileattendance.weight.ZYDownloading;
import com.gardevik.glm.mobileattendance.weight.dialog.UIAlertDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class VersionUpdateHelper {
    BaseActivity mActivity;

    private VersionUpdateHelper(BaseActivity activity) {
        mActivity = activity;
    }

    public static VersionUpdateHelper with(BaseActivity activity) {
        return new VersionUpdateHelper(activity);
    }

    public void checkUpdate() {
        DataModel.checkUpdate()
                .filter(updateResponse -> {
                    if (updateResponse != null) {
                        // Example: server code 12 against installed 10 passes the filter, while 10
                        // against 10 is filtered out and any saved APK is deleted.
                        if (Integer.valueOf(updateResponse.getVersionCode()) > AppUtils.getVersionCode()) {
                            // getPackageArchiveInfo returns null when the file is missing or
                            // cannot be parsed, and then deletion is attempted.
                            PackageInfo cached = mActivity.getPackageManager().getPackageArchiveInfo(mSinglePath, 0);
                            // A cached APK at least as new as the offer is kept, so downloadApk
                            // can install it without downloading again. Example: cached 12 with
                            // offered 12 is kept, while cached 11 is deleted.
                            if (cached == null || cached.versionCode < Integer.valueOf(updateResponse.getVersionCode())) {
                                new File(mSinglePath).delete();
                            }
                            return true;
                        } else {
                            File reciept = new File(mSinglePath);
                            if (reciept.exists()) {
                                reciept.delete();
                            }
                        }
                    }

                    // A null response is also filtered out, so onSuccess runs only for a real,
                    // newer version.
                    return false;
                })
                .as(mActivity.bindLifecycle())
                .subscribe(new HttpCallback<UpdateResponse>() {

                    @Override
                    public void onSuccess(UpdateResponse data) {
                        if (data != null) {
                            showUpdateDialog(data);
                        }
                    }
                });
    }

    private void showUpdateDialog(UpdateResponse response) {
        new UIAlertDialog.Builder(mActivity)
                .setContentView(R.layout.gardevik_update_dialog)
                .setCancelable(!response.isForceUpdate())
                .setVisibility(R.id.cancel_btn, response.isForceUpdate() ? View.GONE : View.VISIBLE)
                .setOnClickListener(R.id.keep_going_btn, (dialog, button) -> {
                    // A forced update leaves the dialog open, so the user cannot go past it. Each
                    // further tap calls downloadApk again.
                    if (!response.isForceUpdate()) {
                        dialog.dismiss();
                    }
                    downloadApk(response.isForceUpdate(), response.getFileUrl());
                })
                .setOnClickListener(R.id.cancel_btn, (dialog, button) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * This field must stay above mSinglePath, because field initializers run in declaration order
     * and the path reads it.
     */
    String singleFileSaveName = "wgb.apk";
    private String mSinglePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apks" + File.separator + singleFileSaveName;
    BaseDownloadTask singleTask;

    private void downloadApk(boolean forceUpdate, String downloadURL) {
        // Any file already present is installed as is. This relies on checkUpdate having deleted
        // an older or unreadable APK.
        if (new File(mSinglePath).exists()) {
            InstallUtil.install(mActivity, mSinglePath);
            return;
        }

        UIAlertDialog downloadDialog = createDownloadDialog(forceUpdate);
        // The download layout must contain a ZYDownloading view with this id, or the cast fails.
        ZYDownloading zyDownloading = (ZYDownloading) downloadDialog.getView(R.id.zy_downloading);
        singleTask = FileDownloader.getImpl().create(downloadURL)
                .setPath(mSinglePath).setListener(
                        new DownloadListener(){

                            @Override
                            public void onProgress(int percent) {
                                UIThread.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress view starts its download state on the first
                                        // progress event, then only updates the percentage.
                                        if (!zyDownloading.isDownloading()) {
                                            zyDownloading.startDownload();
                                        }

                                        zyDownloading.setProgress(percent);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String filePath) {
                                UIThread.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        zyDownloading.setProgress(100);
                                        InstallUtil.install(mActivity, filePath);
                                    }
                                });
                            }

                            @Override
                            public void onCompleted() {
                                UIThread.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onCompleted is called both after a finished download and
                                        // after an error, so the dialog closes in either case.
                                        // After an error nothing is installed.
                                        downloadDialog.dismiss();
                                    }
                                });
                            }
                        }
                );
        singleTask.start();
    }

    private UIAlertDialog createDownloadDialog(boolean forceUpdate) {
        UIAlertDialog downloadDialog = new UIAlertDialog.Builder(mActivity)
                .setContentView(R.layout.gardevik_download_dialog)
                .setCancelable(!forceUpdate)
                .show();

        return downloadDialog;
    }


    /**
     * Turns FileDownloader's callbacks into three simpler events. pending, paused and warn are
     * ignored.
     */
    abstract class DownloadListener extends FileDownloadListener {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Example: 512 of 2048 bytes gives 0.25 × 100, so 25. If totalBytes is 0, the float
            // division gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
            onProgress((int) (soFarBytes * 1.0f / totalBytes * 100f));
            LogUtils.i("DownloadListener", "progress");
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) throws Throwable {
            // blockComplete reports success ahead of completed, with the task's saved path. The
            // success handler posts its install to the UI thread.
            onSuccess(task.getPath());
            LogUtils.i("DownloadListener", "blockComplete");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            onCompleted();
            LogUtils.i("DownloadListener", "completed");
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Errors go through onCompleted only, so the dialog is closed and onSuccess is never
            // called.
            onCompleted();
            LogUtils.i("DownloadListener", "error");
            e.printStackTrace();
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        public abstract void onSuccess(String path);

        public abstract void onProgress(int progress);

        public abstract void onCompleted();
    }
}

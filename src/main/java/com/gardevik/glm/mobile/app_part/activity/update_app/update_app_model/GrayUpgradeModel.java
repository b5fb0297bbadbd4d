/*
 * Wraps MyOpenRequestManager calls as plain listener callbacks. The version check posts the
 * request body and unwraps the result envelope into onSuccess or onError. The two download paths
 * (the app package under a fixed name, or any file to a given folder) turn byte counts into
 * whole-number percentages and turn Observer events into OnDownLoadAppListener calls. The model
 * keeps no state between calls, and each download builds its own NumberFormat and observer.
 */
package com.gardevik.glm.mobile.app_part.activity.update_app.update_app_model;

import android.content.Context;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.base.ProgressResponseListener;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayUpgradeResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayUpgradeBody;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppDownLoadPath;

import okhttp3.ResponseBody;

import java.text.NumberFormat;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import logging.Logger;

public class GrayUpgradeModel {
    private static final String TAG = "GrayUpgradeModel";

    private void downLoadApp(final Context context, String url, String fileName, final OnDownLoadAppListener onDownLoadAppListener) {
        // Zero fraction digits makes format round the percentage to an integer string that
        // parseInt can read.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        MyOpenRequestManager.getInstance().
            downLoadApp(context, url, fileName, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength,
                                           boolean done) {
                //这里回调下载进度
                try {
                    // Example: 512 of 2048 bytes gives 25.0, formatted "25", progress 25. 1023 of
                    // 2048 gives 49.95, formatted "50". A zero contentLength gives Infinity or
                    // NaN, whose text parseInt rejects, and the empty catch drops that tick.
                    String result = numberFormat.format((double) bytesRead / contentLength * 100);
                    int progress = Integer.parseInt(result);
                    onDownLoadAppListener.onDownLoadAppProgressChange(progress);
                } catch (Exception e) {

                }
            }
        }).subscribe(new Observer<ResponseBody>() {


            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("download", "start downLoadApp...");
                // Start is signalled on subscribe, before any progress, so the view can show its
                // dialog first.
                onDownLoadAppListener.onDownLoadAppStart();
            }

            @Override
            public void onNext(ResponseBody downLoadResponse) {
                Logger.debug("download", "downLoadPluginFile onNext() ");
                // The path is rebuilt from the download folder plus the literal app.apk, the same
                // name startDownLoadApp passes in.
                onDownLoadAppListener.onDownLoadAppFinish(AppDownLoadPath.getAppDownLoadPath(context) + "app.apk");
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("download", "downLoadPluginFile onError" + e.getMessage());
                // getMessage may be null, and it is passed on unchanged.
                onDownLoadAppListener.onDownLoadAppError(e.getMessage());

            }

            // Finish is signalled from onNext only, so a stream that completes without emitting
            // gives no finish callback.
            @Override
            public void onComplete() {
            }
        });
    }


    public void startDownLoadApp(Context context, String url, OnDownLoadAppListener onDownLoadAppListener) {
        // The app package is always saved under the fixed name app.apk.
        downLoadApp(context, url, "app.apk", onDownLoadAppListener);
    }

    /**
     * 下载文件到指定路径
     */
    private void downLoadFile(Context context, String url, String saveName, String savePath, final OnDownLoadAppListener onDownLoadAppListener) {
        // Uses the same whole-percent rounding as downLoadApp.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        MyOpenRequestManager.getInstance().
            downLoadFile(context, url, saveName, savePath, new ProgressResponseListener() {
                @Override
                public void onResponseProgress(long bytesRead, long contentLength,
                                               boolean done) {
                    //这里回调下载进度
                    try {
                        String result = numberFormat.format((double) bytesRead / contentLength * 100);
                        int progress = Integer.parseInt(result);
                        onDownLoadAppListener.onDownLoadAppProgressChange(progress);
                    } catch (Exception e) {

                    }
                }
            }).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("download", "start downLoadApp...");
                onDownLoadAppListener.onDownLoadAppStart();
            }

            @Override
            public void onNext(ResponseBody downLoadResponse) {
                Logger.debug("download", "downLoadPluginFile onNext() ");
                Logger.error(TAG,"文件路径是:" + savePath + saveName);
                // The path is plain concatenation, so savePath must end with a separator. For
                // example, "/data/x/" and "a.pdf" give "/data/x/a.pdf".
                onDownLoadAppListener.onDownLoadAppFinish(savePath+saveName);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("download", "downLoadPluginFile onError" + e.getMessage());
                onDownLoadAppListener.onDownLoadAppError(e.getMessage());

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 下载文件
     */
    public void startDownLoadFile(Context context, String url, String saveName, String savePath, OnDownLoadAppListener onDownLoadAppListener) {
        downLoadFile(context, url, saveName, savePath, onDownLoadAppListener);
    }

    /**
     * The download paths call onDownLoadAppStart on subscribe, then progress updates, then either
     * onDownLoadAppFinish or onDownLoadAppError.
     */
    public interface OnDownLoadAppListener {
        void onDownLoadAppFinish(String appPath);

        void onDownLoadAppError(String errorMessage);

        void onDownLoadAppStart();

        void onDownLoadAppProgressChange(int progress);
    }

    /**
     * Both server-side failures and transport failures arrive at the same onError.
     */
    public interface GetGrayUpgradeVersionListener {
        void onError(String message);

        void onSuccess(GrayUpgradeResponse grayUpgradeResponse);
    }

    public void getGrayUpgradeVersion(PostGrayUpgradeBody postGrayUpgradeBody, final GetGrayUpgradeVersionListener getGrayUpgradeVersionListener) {
        MyOpenRequestManager.getInstance().getGrayUpgradeVersion(postGrayUpgradeBody).subscribe(new Observer<GardevikResult<GrayUpgradeResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GardevikResult<GrayUpgradeResponse> grayUpgradeResponseGardevikResult) {
                // A successful envelope passes its data on. Otherwise the server's message goes to
                // onError.
                if (grayUpgradeResponseGardevikResult.isSuccess()) {
                    getGrayUpgradeVersionListener.onSuccess(grayUpgradeResponseGardevikResult.getData());
                } else {
                    getGrayUpgradeVersionListener.onError(grayUpgradeResponseGardevikResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A transport or parsing failure reports the throwable's message, which may be
                // null.
                getGrayUpgradeVersionListener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}

/*
 * Builds the folder path, ending in "/app/", where the app keeps downloaded files; the app's
 * external documents folder is preferred and is cached in a static field.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import logging.Logger;

public class AppDownLoadPath {

    private static final String TAG = "AppDownLoadPath";
    private static String appPath;

    public static String getAppDownLoadPath(Context context) {
        if (TextUtils.isEmpty(appPath)) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (dir == null) {
                // With no external folder, the internal files path is returned but not cached, so
                // the next call tries external storage again.
                return context.getFilesDir().getAbsolutePath() + "/app" + "/";
            }
            appPath = dir.getAbsolutePath() + "/app" + "/";
            Logger.e(TAG, "下载文件路径" + appPath);
        }
        Logger.e(TAG, "下载文件路径1" + appPath);
        return appPath;
    }

}

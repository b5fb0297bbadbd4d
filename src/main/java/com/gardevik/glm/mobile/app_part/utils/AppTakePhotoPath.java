/*
 * Builds the offline-photo folder, its tmp subfolder and a fixed tmp.jpg path, all below the app's
 * documents directory, and caches each string in a static field. Each getter computes its value
 * only while its cached field is null or empty, so the Context passed on later calls is ignored
 * and every caller gets the same string for the life of the process.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import logging.Logger;

public class AppTakePhotoPath {

    /**
     * Caches filled lazily by the getters below; null means the value has not been computed yet.
     */
    private static String photoPath;
    private static String photoTmp;
    private static String photoTmpDir;
    private static final String TAG = "AppTakePhotoPath";

    // Without external storage the app's own files folder is used, as AppDownLoadPath does.
    public static String documentsPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getAppTakePhotoPath(Context context) {
        if (TextUtils.isEmpty(photoPath)) {
            String parentPath = documentsPath(context) + "/offlinePhoto/";
            photoPath = parentPath;
            Logger.debug(TAG, "照片文件路径" + photoPath);
        }
        Logger.debug(TAG, "照片文件路径1" + photoPath);
        return photoPath;

    }


    public static String getAppTakePhotoTmpDir(Context context) {
        if (TextUtils.isEmpty(photoTmpDir)) {
            String parentPath = documentsPath(context) + "/offlinePhoto/";
            photoTmpDir = parentPath + "/tmp/";
            Logger.debug(TAG, "照片文件路径" + photoTmpDir);
        }
        Logger.debug(TAG, "照片文件路径1" + photoTmpDir);
        return photoTmpDir;
    }


    public static String getAppTakePhotoTmpPath(Context context) {
        if (TextUtils.isEmpty(photoTmp)) {
            String parentPath = documentsPath(context) + "/offlinePhoto/";
            // The file name is fixed, so all callers share this one tmp.jpg path.
            photoTmp = parentPath + "/tmp/tmp.jpg";
            Logger.debug(TAG, "照片文件路径" + photoTmp);
        }
        Logger.debug(TAG, "照片文件路径1" + photoTmp);
        return photoTmp;
    }
}

/*
 * Finds the running Application by reflection on the framework's ActivityThread, then reads that
 * package's own PackageInfo to give its version name and code. Callers need no Context of their
 * own; a package that can't be found gives "" and 0.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The running Application and its version, for code that has no Context at hand.
 */
public final class AppUtils {
    private AppUtils() {
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A reflective failure becomes an unchecked exception, not a null return.
            throw new IllegalStateException("no running Application", e);
        }
    }

    private static PackageInfo packageInfo() {
        try {
            Application app = getApp();
            // Flags 0 ask for only the basic fields, which already hold versionName and
            // versionCode.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Gives "" both for a missing package and for one without a version name, so callers can
        // concatenate without a null check.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}

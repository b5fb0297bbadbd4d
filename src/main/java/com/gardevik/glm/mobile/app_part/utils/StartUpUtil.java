/*
 * Tries to open the device maker's auto-start management screen. The maker is looked up by the
 * lowercased Build.MANUFACTURER in a fixed table of brand, package and activity class. If no row
 * matches, or the matching row cannot be started, it falls back to this app's standard
 * application-details page.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import logging.Logger;

/**
 * Opens the phone maker's auto-start (self-start) setting, or the app's details page where the
 * maker has none this knows.
 */
public class StartUpUtil {

    /**
     * Each row is {brand, package, activity class}. Brands must be lowercase because they are
     * compared with equals against the lowercased manufacturer; two rows may share a package and
     * activity.
     */
    private static final String[][] AUTO_START_PAGES = {
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"samsung", "com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"},
    };

    public static void startToAutoStartSetting(Activity activity) {
        // A null manufacturer becomes the empty string, which matches no row and leads straight to
        // the fallback.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String[] page : AUTO_START_PAGES) {
            // Exact match only: "HUAWEI" lowercases to "huawei" and hits the first row, while
            // "Xiaomi Inc" would match nothing.
            if (brand.equals(page[0])) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(page[1], page[2]));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Returning here skips the fallback, but only once startActivity succeeded. If
                    // the component is missing or not exported on this firmware, the exception
                    // lands in the catch, is logged, and the loop goes on.
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Logger.w("StartUpUtil", "自启动设置页打开失败：" + e.getMessage());
                }
            }
        }
        // Reached when nothing matched or the component failed to start. This call has no catch,
        // so a failure here propagates to the caller.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

package core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gardevik.glm.mobile.mobile_http_api.utils.RecordLogUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreService;

import location.WorkTimeUtil;
import logging.Logger;

/**
 * Starts GlmCoreService. It is started as a foreground service only when the service will call
 * startForeground itself (foreground switch on, GPS or BLE mode on, in work hours); a start the
 * system refuses (background start limits) is logged and recorded, not thrown.
 */
public class CoreServiceStarter {
    private static final String TAG = "CoreServiceStarter";

    public static void start(Context context, String fromWhere) {
        start(context, fromWhere, false);
    }

    public static void start(Context context, String fromWhere, boolean needForceRestart) {
        Intent intent = new Intent(context, GlmCoreService.class);
        intent.putExtra("needForceRestart", needForceRestart);
        // The stored work hours, as GlmCoreService reads them for its own foreground decision.
        GlmCoreService.loadWorkTimeConfig();
        boolean foreground = SpUtils.getBoolean("NO_FEELING_FOREGROUND_SERVICE")
                && (SpUtils.getBoolean("NO_FEELING_GPS") || SpUtils.getBoolean("NO_FEELING_BLE"))
                && WorkTimeUtil.isInWorkTime();
        try {
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            Logger.info(TAG, "启动核心服务,来源:" + fromWhere);
        } catch (Exception e) {
            Logger.warn(TAG, "启动核心服务失败,来源:" + fromWhere + " " + e.getMessage());
            RecordLogUtils.recordLog("启动核心服务失败,来源:" + fromWhere + " " + e.getMessage());
        }
    }

    public static void stop(Context context, String fromWhere) {
        Logger.info(TAG, "停止核心服务,来源:" + fromWhere);
        context.stopService(new Intent(context, GlmCoreService.class));
    }
}

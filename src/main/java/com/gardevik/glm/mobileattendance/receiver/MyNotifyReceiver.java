/*
 * Handles app broadcasts in three cases. A RESTART_CORE_SERVICE action restarts the core service
 * after 3 seconds on the main thread, labelled with the fromWhere extra. Otherwise the
 * MY_NOTIFY_TYPE extra decides the path. TokenInterceptor_NOTIFY finishes every activity,
 * relaunches LaunchActivity and starts the core service, while MQTT_NOTIFY posts a notification
 * that opens WebViewActivity. A missing or unknown type is only logged.
 */
package com.gardevik.glm.mobileattendance.receiver;

import app.service.core.ActivityTracker;

import lifecycle.ActivityLifecycleRegistry;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.activity.launch_activiy.LaunchActivity;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import config.AppConstants;

import logging.Logger;

public class MyNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("MyNotifyReceiver", "收到广播: " + intent.getAction());
        // The null check comes first because getAction() can return null. This branch returns
        // early, so the type extra is never read for a restart broadcast.
        if (intent.getAction() != null && intent.getAction().equals("RESTART_CORE_SERVICE")) {
            String reason = intent.getStringExtra("reason");
            String fromWhere = intent.getStringExtra("fromWhere");
            Logger.info("MyNotifyReceiver", "收到重启核心服务广播，原因: " + reason + ", 来源: " + fromWhere);
            // 发动启动核心服务的逻辑
            try {
                // The try covers only the scheduling of the post. An exception thrown later inside
                // reportCoreRestart runs on the main looper, outside this catch.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    reportCoreRestart(context, fromWhere);
                }, 3000);
            } catch (Exception e) {
                Logger.debug("MyNotifyReceiver", "重启核心服务异常: " + e.getMessage());
            }
            return;
        }
        String type = intent.getStringExtra("MY_NOTIFY_TYPE");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("TokenInterceptor_NOTIFY")) {
            // The relaunch is posted and runs after onReceive returns, while the core service
            // start below runs at once. So the service start comes first.
            new Handler(Looper.getMainLooper()).post(() -> restartLaunchActivity(context));
            try {
                ActivityTracker.startCoreService(context,"MyNotifyReceiver");
            } catch (Exception e) {
                Logger.info("MyNotifyReceiver", "启动核心服务异常: " + e.getMessage());
            }
        } else if (type.equals("MQTT_NOTIFY")) {
            String content = intent.getStringExtra("MY_CONTENT_STRING");
            // A missing MY_NOTIFY_ID defaults to 0. Because the id keys the notification, two
            // pushes with the same id replace each other.
            int pushID = intent.getIntExtra("MY_NOTIFY_ID", 0);
            Intent openWebViewActivityIntent = new Intent(context, WebViewActivity.class);
            openWebViewActivityIntent.putExtra("web_url", EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL());
            openWebViewActivityIntent.putExtra("is_first", true);
            openWebViewActivityIntent.putExtra("is_company", false);
            openWebViewActivityIntent.putExtra("has_message", true);
            openWebViewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 10 is fixed and FLAG_UPDATE_CURRENT is set, so each new MQTT
            // notification refreshes the extras of one shared PendingIntent. Newer Android
            // versions require an explicit mutability flag, which FLAG_MUTABLE provides.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, openWebViewActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            MyNotifyManager.getInstance().sendNotify(context, MyNotifyManager.NOTIFICATION_CHANNEL_GLM_SERVICE_ID, AppConstants.NOTIFY_TITLE, content, pendingIntent, pushID);
        }

    }


    private static void restartLaunchActivity(Context context) {
        ActivityLifecycleRegistry.getInstance().finishAll();
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("isFromTokenInterceptor", true);
        // NEW_TASK is required because this is started from a receiver context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private static void reportCoreRestart(Context context, String fromWhere) {
        // fromWhere is appended to the source label as is, so a missing extra becomes the text
        // null.
        ActivityTracker.startCoreService(context, "广播重启-" + fromWhere);
    }
}

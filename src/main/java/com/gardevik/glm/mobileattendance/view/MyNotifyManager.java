/*
 * Singleton that sets up and posts app notifications and initialises push after privacy consent.
 * createChannel registers a high-importance channel in a custom group on API 26 and above, cancels
 * any shown notifications, then calls realInitJiguang. realInitJiguang initialises JPush, MMKV,
 * the helper and collection auth once per process, and only when the agreePrivacyPolicy flag is
 * stored. sendNotify builds the notification through getNotification and posts it under the
 * caller's id. hasNotifyChannelPermission and openNotifyChannel let callers detect a channel the
 * user turned off and send them to its settings page.
 */
package com.gardevik.glm.mobileattendance.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.tencent.mmkv.MMKV;

import jiguang.JiguangHelper;

import logging.Logger;

public class MyNotifyManager {
    private static final String TAG = "MyNotifyManager";
    public static final int NotifyId = 9527;
    /**
     * Process-wide flag, set before the init calls so that any later call in the same process
     * skips them. A new process starts with it false again.
     */
    public static boolean jiguangHasInit = false;
    public static final String NOTIFICATION_CHANNEL_GLM_SERVICE_ID = "GlmImportanceNotify";
    public static final String NOTIFICATION_CHANNEL_GLM_SERVICE_NAME = "重要通知";
    private MyNotifyManager() {
    }

    public static MyNotifyManager getInstance() {
        return MyNotifyManager.SingletonHolder.INSTANCE;
    }

    public void createChannel(Context context) {
        // Channel groups and channels exist only from API 26. Below that, only the push
        // initialisation runs.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("MyGroupId", "自定义通知组");
            //注册通道组
            manager.createNotificationChannelGroup(notificationChannelGroup);

            NotificationChannel importanceChannel = new NotificationChannel(NOTIFICATION_CHANNEL_GLM_SERVICE_ID,
                    NOTIFICATION_CHANNEL_GLM_SERVICE_NAME, NotificationManager.IMPORTANCE_HIGH);
            importanceChannel.setGroup("MyGroupId");
            importanceChannel.enableLights(true);
            manager.createNotificationChannel(importanceChannel);
            // Every notification the app is currently showing is removed each time this runs.
            manager.cancelAll();
        }
        realInitJiguang();
    }

    public Notification getNotification(Context context, String notifyChannel, String title, String content, PendingIntent contentIntent) {
        // Auto-cancel removes the notification when it is tapped. The colour tints the small icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
                notifyChannel)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.small_launcher_foreground)
                .setColor(Color.parseColor("#467FEB"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        return builder.build();
    }

    public void hasNotifyChannelPermission(Context context, String notifyChannel, NotifyListener notifyListener) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = manager.getNotificationChannel(notifyChannel);
            // Only a channel explicitly set to IMPORTANCE_NONE counts as blocked. A channel not
            // yet created (null) is reported as permitted, and so is every channel below API 26.
            if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                notifyListener.needGotoOpenNotifyChannel(notifyChannel);
            } else {
                notifyListener.hasPermission();
            }
        } else {
            notifyListener.hasPermission();
        }
    }

    /**
     * 跳转到指定通知渠道的设置页面
     */
    public void openNotifyChannel(Activity context, String notifyChannel) {
        // Per-channel settings pages exist only from API 26, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = manager.getNotificationChannel(notifyChannel);
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
            context.startActivity(intent);
        }
    }

    /**
     * 在已同意隐私政策时初始化极光推送
     */
    public void realInitJiguang() {
        // Nothing runs until the policy has been accepted. A call before consent leaves
        // jiguangHasInit false, so a later call after consent still initialises.
        if (SpUtils.getBoolean("agreePrivacyPolicy")) {
            if (!jiguangHasInit) {
                Logger.debug(TAG, "jiguang 开始初始化");
                jiguangHasInit = true;
                JPushInterface.init(MyApplication.getInstance());
                MMKV.initialize(MyApplication.getInstance());
                JiguangHelper.init(MyApplication.getInstance());
                JCollectionAuth.setAuth(MyApplication.getInstance(), true);
            } else {
                Logger.debug(TAG, "jiguang 无需开始初始化");
            }
        }
    }

    public void sendNotify(Context context, String notifyChannel, String title, String content, PendingIntent contentIntent, int pushId) {
        Notification notification = getNotification(context, notifyChannel, title, content, contentIntent);
        // Posting again with the same pushId replaces the shown notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(pushId, notification);
    }

    //单例模式下的惰性模式
    private static class SingletonHolder {
        /**
         * The JVM initialises the holder class once, on the first getInstance call, so concurrent
         * callers still get a single instance.
         */
        private static MyNotifyManager INSTANCE = new MyNotifyManager();
    }

    /**
     * Callback for hasNotifyChannelPermission. Each check calls exactly one of these two methods,
     * synchronously.
     */
    public interface NotifyListener {
        void hasPermission();

        void needGotoOpenNotifyChannel(String notifyChannel);
    }

}

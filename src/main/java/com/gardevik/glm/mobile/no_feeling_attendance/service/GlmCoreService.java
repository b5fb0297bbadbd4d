/*
 * Long-running service that owns one CoreServiceBinder built from shared-preference settings:
 * device code, worker id, and the GPS and BLE no-feeling switches. onCreate loads work hours into
 * LocationConfig, decides whether to run in the foreground, and registers a network monitor. Each
 * onStartCommand re-checks the foreground notification, then does one of four things: creates the
 * binder, rebuilds it in place, nudges it with scheduleScanTick, or stops the service when its
 * prerequisites are missing. onDestroy unregisters the monitor and destroys the binder.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.service.core.CoreServiceBinder;

import beacon.MediaPlayerManager;
import beacon.NetworkMonitor;

import com.gardevik.glm.mobile.mobile_http_api.utils.RecordLogUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import location.TimeFormatUtils;
import location.WorkTimeUtil;

import config.LocationConfig;

import build.BuildInfo;

import res.NotificationIcon;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import logging.Logger;

import network.ConnectionInfo;
import network.ConnectionListener;

public class GlmCoreService extends Service {
    /**
     * Records whether the service last chose foreground mode; onStartCommand compares it with a
     * fresh check to see if the state changed.
     */
    private boolean foregroundActive = false;
    private CoreServiceBinder binder;
    /**
     * The settings the current binder was built with; onStartCommand compares them with fresh
     * preference values to decide whether to rebuild.
     */
    boolean gpsEnabled;
    boolean bleEnabled;
    String workerId;
    String deviceCode;
    public static String buildFlavor;


    //监听网络变化
    public static boolean connected;

    /**
     * Mirrors the network state into the static connected flag and passes it to the binder only
     * once one exists; events before the binder is created only set the flag and log.
     */
    private ConnectionListener networkListener = new ConnectionListener() {
        @Override
        public void onConnected(ConnectionInfo info) {
            Logger.info("GlmCoreService", "GlmCoreService网络连接");
            connected = true;
            RecordLogUtils.recordLog("GlmCoreService网络连接");
            if (binder != null) {
                binder.connectNetwork();
            }
        }

        @Override
        public void onDisconnected() {
            connected = false;
            Logger.warn("GlmCoreService", "GlmCoreService网络断开");
            RecordLogUtils.recordLog("GlmCoreService网络断开");
            if (binder != null) {
                binder.disconnectNetwork();
            }
        }
    };
    private NetworkMonitor networkMonitor;

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Writes only a label, chosen by the first argument and the argument count; any other
        // input prints nothing. With two getDeviceInfo arguments, the second one is also logged.
        if (args.length == 1 && "getDeviceInfo".equals(args[0])) {
            writer.println("获取当前设备信息");
        } else if (args.length == 2 && "getDeviceInfo".equals(args[0])) {
            writer.println("获取远程设备信息");
            Logger.info("p2p", args[1]);
        } else if (args.length == 1 && "setDeviceWorkConfig".equals(args[0])) {
            writer.println("修改当前设备工作配置");
        } else if (args.length == 2 && "setDeviceWorkConfig".equals(args[0])) {
            writer.println("修改远程设备工作配置");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client that binds before any start gets the binder onStartCommand creates (null only
        // when the start conditions do not hold).
        if (binder == null) {
            // Running onStartCommand here also re-checks the foreground notification, and it may
            // call stopSelf.
            onStartCommand(null, 0, 0);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        buildFlavor = BuildInfo.flavor;
        Logger.info("GlmCoreService", "GlmCoreService onCreate() 是" + buildFlavor);
        // Marks the status as initializing; onStartCommand overwrites it when the start conditions
        // fail.
        SpUtils.putString("MQTT_STATE", "核心服务正在初始化QTT未启动:记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
        loadWorkTimeConfig();
        if (shouldShowForeground()) {
            startForegroundNotification();
            foregroundActive = true;
            Logger.info("GlmCoreService", "前台服务已启动（满足条件：无感考勤开启且在工作时间内）");
        } else {
            // 即使不显示前台服务，也创建通知渠道
            createNotificationChannel();
            foregroundActive = false;
            Logger.info("GlmCoreService", "前台服务未启动（不满足条件：无感考勤未开启或不在工作时间内）");
        }
        // The monitor is registered after the foreground decision and before any binder exists,
        // which is why both callbacks null-check the binder.
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.register(networkListener);
    }

    private Notification buildForegroundNotification() {
        // The channel id must match the one createNotificationChannel registers.
        return new NotificationCompat.Builder(this, "GlmCoreServiceChannel")
                .setContentTitle("乐工宝无感服务")
                .setContentText("正在守护您的考勤")
                .setSmallIcon(NotificationIcon.iconRes)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .setAutoCancel(false)
                .build();
    }

    private void startForegroundNotification() {
        // 创建通知渠道（Android 8.0+）
        createNotificationChannel();
        
        // 取消之前可能存在的通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Id 1 is the same id passed to startForeground, so any stale copy is removed before
            // the notification is posted again.
            notificationManager.cancel(1);
            Logger.info("GlmCoreService", "已取消之前的通知");
        }
        
        // 调用 startForeground
        try {
            // A failure here is only logged; callers still set foregroundActive to true.
            startForeground(1, buildForegroundNotification());
            Logger.info("GlmCoreService", "前台服务已启动");
        } catch (Exception e) {
            Logger.warn("GlmCoreService", "启动前台服务失败: " + e.getMessage());
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions nothing is created and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(
                        "GlmCoreServiceChannel",
                        "核心服务",
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setDescription("核心服务正在后台运行");
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

    }

    /**
     * 加载工作时间配置
     */
    public static void loadWorkTimeConfig() {
        try {
            // Expected format is startHour-startMinute-endHour-endMinute, so the default
            // "8-0-19-0" gives 8:00 to 19:00. Values are not range-checked.
            String WORK_TIME_DURATION = SpUtils.getString(
                    "com.gardevik.glm.sharePrefer",
                    "WORK_TIME_DURATION2",
                    "8-0-19-0"
            );

            String[] splitTime = WORK_TIME_DURATION.split("-");
            // Example: "8-0-19" has three parts, so the all-day window 0:00 to 23:59 is used.
            if (splitTime.length != 4) {
                // 使用默认时间 0:00-23:59
                LocationConfig.workStartHour = 0;
                LocationConfig.workStartMinute = 0;
                LocationConfig.workEndHour = 23;
                LocationConfig.workEndMinute = 59;
                Logger.info("GlmCoreService", "工作时间配置格式错误，使用默认时间: 0:0-23:59");
            } else {
                LocationConfig.workStartHour = Integer.parseInt(splitTime[0]);
                LocationConfig.workStartMinute = Integer.parseInt(splitTime[1]);
                LocationConfig.workEndHour = Integer.parseInt(splitTime[2]);
                LocationConfig.workEndMinute = Integer.parseInt(splitTime[3]);
                Logger.info("GlmCoreService", "工作时间配置已初始化: " +
                        LocationConfig.workStartHour + ":" + LocationConfig.workStartMinute + " - " +
                        LocationConfig.workEndHour + ":" + LocationConfig.workEndMinute);
            }
        } catch (Exception ex) {
            // A non-numeric part such as "8-x-19-0" throws NumberFormatException. Fields already
            // assigned are overwritten here with the same all-day window.
            Logger.warn("GlmCoreService", "时间格式错误,使用默认时间: " + ex.getMessage());
            LocationConfig.workStartHour = 0;
            LocationConfig.workStartMinute = 0;
            LocationConfig.workEndHour = 23;
            LocationConfig.workEndMinute = 59;
        }
    }

    /**
     * 判断是否应该显示前台服务
     * 条件：
     * 1. 前台服务开关开启
     * 2. 无感GPS开关开启或无感BLE开关开启
     * 3. 在工作时间内
     *
     * @return true 如果应该显示前台服务，false 否则
     */
    private boolean shouldShowForeground() {

        boolean foregroundServiceEnabled = SpUtils.getBoolean("NO_FEELING_FOREGROUND_SERVICE");
        boolean noFeelingGps = SpUtils.getBoolean("NO_FEELING_GPS");
        boolean noFeelingBle = SpUtils.getBoolean("NO_FEELING_BLE");
        boolean isWorkTime = WorkTimeUtil.isInWorkTime();
        //无感GPS开关开启或无感BLE开关开启
        boolean shouldShow =  foregroundServiceEnabled && (noFeelingGps || noFeelingBle ) && isWorkTime;

        Logger.info("GlmCoreService", "判断前台通知状态 - 前台服务开关:" + foregroundServiceEnabled +
                ", 无感GPS:" + noFeelingGps + ", 无感BLE:" + noFeelingBle +
                ", 工作时间:" + isWorkTime + ", 应显示:" + shouldShow);

        return shouldShow;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("GlmCoreService", "onDestroy()");
        // 确保停止前台服务
        stopForeground(true);
        if (networkMonitor != null) {
            networkMonitor.unregister();
            networkMonitor = null;
        }
        if (binder != null) {
            binder.destroy();
            binder = null;
        }
        MediaPlayerManager.getInstance().stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("GlmCoreService", "GlmCoreService onStartCommand()");
        // The intent is null when the call comes from onBind, and also when the system restarts
        // this sticky service.
        boolean needForceRestart = false;
        if (intent != null) {
            needForceRestart = intent.getBooleanExtra("needForceRestart", false);
        }
        if (needForceRestart) {
            Logger.warn("GlmCoreService", "核心服务强制重启");
        } else {
            Logger.warn("GlmCoreService", "核心服务无需强制重启");
        }
        String deviceCode = SpUtils.getString("DEVICE_CODE");
        String workerId = SpUtils.getString("id_worker");
        boolean noFeelingGps = SpUtils.getBoolean("NO_FEELING_GPS");
        boolean noFeelingBle = SpUtils.getBoolean("NO_FEELING_BLE");
        
        // 验证并更新前台服务通知状态
        boolean shouldShow = shouldShowForeground();
        // If the state changed, the notification is started or stopped. If it stays shown, it is
        // re-posted on every start. If it stays hidden, nothing is done.
        if (shouldShow != foregroundActive) {
            // 如果状态发生变化，更新通知
            if (shouldShow) {
                // 应该显示前台通知
                stopForeground(true);
                startForegroundNotification();
                Logger.info("GlmCoreService", "前台通知状态变化：启动前台通知");
                RecordLogUtils.recordLog("前台通知状态变化：启动前台通知");
            } else {
                // 应该隐藏前台通知
                stopForeground(true);
                Logger.info("GlmCoreService", "前台通知状态变化：停止前台通知");
                RecordLogUtils.recordLog("前台通知状态变化：停止前台通知");
            }
            foregroundActive = shouldShow;
        } else if (shouldShow) {
            // 状态未变化但应该显示，确保通知显示
            stopForeground(true);
            startForegroundNotification();
            Logger.info("GlmCoreService", "确保前台通知显示");
        }
        //正常启动
        if (!TextUtils.isEmpty(deviceCode) && !TextUtils.isEmpty(workerId) && (noFeelingGps || noFeelingBle)) {
            //有binder
            if (binder != null) {
            } else {
                this.deviceCode = deviceCode;
                this.workerId = workerId;
                this.gpsEnabled = noFeelingGps;
                this.bleEnabled = noFeelingBle;
                binder = new CoreServiceBinder(buildFlavor, deviceCode, workerId, gpsEnabled, bleEnabled, this);
                Logger.warn("GlmCoreService", "核心服务binder创建");
                RecordLogUtils.recordLog("核心服务binder创建");
                return Service.START_STICKY;
            }
        } else {
            //不满足启动条件
            SpUtils.putString("MQTT_STATE", "核心服务无需初始化，QTT未启动:记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
            // stopSelf leaves any existing binder in place until onDestroy destroys it.
            stopSelf();
            Logger.warn("GlmCoreService", "关闭服务");
            return Service.START_NOT_STICKY;
        }
        //强制重启或开关状态改变时重建
        if (needForceRestart || (noFeelingGps != this.gpsEnabled) || (noFeelingBle != this.bleEnabled)
                || !TextUtils.equals(workerId, this.workerId) || !TextUtils.equals(deviceCode, this.deviceCode)) {
            this.deviceCode = deviceCode;
            this.workerId = workerId;
            this.gpsEnabled = noFeelingGps;
            this.bleEnabled = noFeelingBle;
            binder.destroy();
            binder.init(buildFlavor, deviceCode, workerId, gpsEnabled, bleEnabled, this);
            // A forced restart was already logged above, so only a settings-change rebuild is
            // logged here.
            if (!needForceRestart) {
                Logger.warn("GlmCoreService", "核心服务binder重建，灰度状态改变");
                RecordLogUtils.recordLog("核心服务binder重建，灰度状态改变");
            }
            return Service.START_STICKY;
        } else {
            long lastBeatTime = SpUtils.getLong("LAST_BEAT_TIME");
            long lastBeatSpant = System.currentTimeMillis() - lastBeatTime;
            Logger.warn("GlmCoreService", "心跳间隔glmCoreService:" + lastBeatSpant);
            // Example: if the last beat was 150000 ms ago, that is over the 120000 ms (two
            // minutes) limit and the binder is rebuilt. At 60000 ms it only gets scheduleScanTick.
            if (lastBeatSpant > 120000L) {
                //心跳超时重建
                this.deviceCode = deviceCode;
                this.workerId = workerId;
                this.gpsEnabled = noFeelingGps;
                this.bleEnabled = noFeelingBle;
                binder.destroy();
                binder.init(buildFlavor, deviceCode, workerId, gpsEnabled, bleEnabled, this);
                Logger.warn("GlmCoreService", "核心服务binder重建，原因心跳停止");
                RecordLogUtils.recordLog("核心服务binder重建，原因心跳停止");
            } else {
                //心跳未超时,不重建
                binder.scheduleScanTick();
                Logger.warn("GlmCoreService", "核心服务binder不重建，一切正常");
                RecordLogUtils.recordLog("核心服务binder不重建，一切正常");
            }
            // Every path that keeps a binder returns START_STICKY; only the failed-prerequisite
            // path returns START_NOT_STICKY.
            return Service.START_STICKY;
        }


    }


}

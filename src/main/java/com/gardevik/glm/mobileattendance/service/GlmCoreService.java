/*
 * Holds a CoreServiceBinder built from the stored device code, worker id and BLE/GPS flags.
 * onCreate registers a NetworkMonitor and starts MQTT and sync; onDestroy undoes these steps and
 * releases the binder. Each onStartCommand rereads the stored settings. It then stops the service
 * if they are incomplete, creates the binder, rebuilds it when a setting changed or the last
 * heartbeat is over two minutes old, or else keeps it alive. The network listener forwards
 * connectivity changes to the binder and mirrors them in a static flag.
 */
package com.gardevik.glm.mobileattendance.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import util.EventReporter;
import util.MqttManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import util.DateFormatter;
import util.SyncManager;

import logging.Logger;

import netstate.NetworkStateListener;
import netstate.NetworkInfo;

import device.DeviceInfoProvider;
import binder.CoreServiceBinder;
import monitor.NetworkMonitor;

public class GlmCoreService extends Service {

    private static final String TAG = "GlmCoreService";

    private CoreServiceBinder coreBinder;
    private NetworkMonitor networkMonitor;
    /**
     * Copies of the settings the current binder was built with, compared on each start command to
     * decide whether to rebuild it.
     */
    String workerId;
    String deviceCode;
    boolean bleFeeling;
    boolean gpsFeeling;

    /**
     * Static, so other classes can read it without a service reference; within this class it is
     * set only by the listener callbacks.
     */
    public static boolean networkConnected;

    private NetworkStateListener networkListener = new NetworkStateListener() {

        @Override
        public void onDisconnected() {
            networkConnected = false;
            Logger.debug(TAG, "GlmCoreService网络断开");
            EventReporter.report("GlmCoreService网络断开");
            // The binder can still be null here, because onCreate registers this listener before
            // onStartCommand creates the binder.
            if (coreBinder != null) {
                coreBinder.onNetworkDisconnected();
            }
        }

        @Override
        public void onConnected(NetworkInfo networkInfo) {
            Logger.info(TAG, "GlmCoreService网络连接");
            networkConnected = true;
            EventReporter.report("GlmCoreService网络连接");
            if (coreBinder != null) {
                coreBinder.onNetworkConnected();
            }
        }

    };

    @Override
    protected void dump(final FileDescriptor fd, final PrintWriter writer, final String[] args) {
        // The first argument selects the action. One argument targets this device; a second
        // argument names a remote device. Only the local getDeviceInfo case prints real data.
        if (args.length == 1 && "getDeviceInfo".equals(args[0])) {
            writer.println("获取当前设备信息");
            writer.println(DeviceInfoProvider.getInstance().getInfo());
            Logger.info("p2p", DeviceInfoProvider.getInstance().getInfo());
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

        // Returns null until onStartCommand has created the binder.
        return coreBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "GlmCoreService onCreate()");
        SpUtils.putString("MQTT_STATE", "核心服务正在初始化QTT未启动:记录时间:" + DateFormatter.format(System.currentTimeMillis()));
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.register(networkListener);
        MqttManager.getInstance().connect();
        SyncManager.getInstance().start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error(TAG, "onDestroy()");
        if (networkMonitor != null) {
            // Unregistering first stops network callbacks from reaching a binder that is about to
            // be released.
            networkMonitor.unregister();
            networkMonitor = null;
        }
        if (coreBinder != null) {
            coreBinder.release();
            coreBinder = null;
        }
        MqttManager.getInstance().disconnect();
        SyncManager.getInstance().stop();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.info(TAG, "GlmCoreService onStartCommand()");
        String deviceCodeTmp = SpUtils.getString("DEVICE_CODE");
        String workerIdTmp = SpUtils.getString("id_worker");
        boolean gpsFeelingTmp = SpUtils.getBoolean("NO_FEELING_GPS");
        boolean bleFeelingTmp = SpUtils.getBoolean("NO_FEELING_BLE");
        //MQTT需要用到的参数为空，无需启动服务
        if (TextUtils.isEmpty(deviceCodeTmp)
            || TextUtils.isEmpty(workerIdTmp)
            || (!(gpsFeelingTmp || bleFeelingTmp))) {
            SpUtils.putString("MQTT_STATE", "核心服务无需初始化，QTT未启动:记录时间:" + DateFormatter.format(System.currentTimeMillis()));
            stopSelf();
            Logger.debug(TAG,"关闭服务");
            return START_NOT_STICKY;
        } else if (coreBinder == null) {
            //binder不存在，创建一个新的
            deviceCode = deviceCodeTmp;
            workerId = workerIdTmp;
            gpsFeeling = gpsFeelingTmp;
            bleFeeling = bleFeelingTmp;
            coreBinder = new CoreServiceBinder(deviceCode, workerId, gpsFeeling, bleFeeling, this);
            Logger.debug(TAG, "核心服务binder创建");
            EventReporter.report("核心服务binder创建");
        } else if (gpsFeelingTmp != gpsFeeling || bleFeelingTmp != bleFeeling
            || !TextUtils.equals(workerIdTmp, workerId) || !TextUtils.equals(deviceCodeTmp, deviceCode)) {
            //灰度状态改变重建binder
            deviceCode = deviceCodeTmp;
            workerId = workerIdTmp;
            gpsFeeling = gpsFeelingTmp;
            bleFeeling = bleFeelingTmp;
            coreBinder.release();
            coreBinder.initialize(deviceCode, workerId, gpsFeeling, bleFeeling, this);
            Logger.debug(TAG, "核心服务binder重建，灰度状态改变");
            EventReporter.report("核心服务binder重建，灰度状态改变");
        } else {
            //判断上次心跳时间>两分钟，重连服务
            long heartBeatInterval = System.currentTimeMillis() - SpUtils.getLong("LAST_BEAT_TIME");
            Logger.debug(TAG, "心跳间隔glmCoreService:" + heartBeatInterval);
            // Two minutes is 120000 ms. A LAST_BEAT_TIME 150000 ms ago triggers a rebuild, while
            // one 90000 ms ago only calls keepAlive.
            if (heartBeatInterval > 2 * 60 * 1000) {
                //重建binder
                deviceCode = deviceCodeTmp;
                workerId = workerIdTmp;
                gpsFeeling = gpsFeelingTmp;
                bleFeeling = bleFeelingTmp;
                coreBinder.release();
                coreBinder.initialize(deviceCode, workerId, gpsFeeling, bleFeeling, this);
                Logger.debug(TAG, "核心服务binder重建，原因心跳停止");
                EventReporter.report("核心服务binder重建，原因心跳停止");
            } else {
                coreBinder.keepAlive();
                Logger.debug(TAG, "核心服务binder不重建，一切正常");
                EventReporter.report("核心服务binder不重建，一切正常");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}

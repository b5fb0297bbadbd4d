/*
 * Binds the owning activity to GlmCoreService as soon as it is built and keeps the returned binder
 * in coreService, which stays null until the connection arrives and again after an unexpected
 * disconnect. When the connection arrives it runs requestWorkConfig and then doNoFeelingWork in
 * that order. That order registers the config callback, which forwards results to the
 * SyncWorkConfigView, before refreshConfig is asked of the binder. Methods that need the binder
 * return early while it is null, and destroy unbinds the same connection object.
 */
package com.gardevik.glm.mobileattendance.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.service.core.CoreServiceBinder;

import com.gardevik.glm.mobile.app_part.base_mvp.BasePresenter;
import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreService;

import logging.Logger;

public class CoreServicePresenter extends BasePresenter {

    /**
     * Equals 2 * 60 * 60 * 1000 = 7,200,000 ms, well inside int range; requestWorkConfig compares
     * the elapsed long time against it.
     */
    private final int syncIntervalMillis = 2 * 60 * 60 * 1000;//两小时
    private Activity activity;
    private SyncWorkConfigView view;
    //   核心服务的binder
    private CoreServiceBinder coreService;
    /**
     * Zero means no config request yet in this presenter's life; otherwise it holds the wall-clock
     * millis of the last request that passed the interval check.
     */
    private long lastSyncTime;

    public CoreServicePresenter(WebViewActivity activity) {
        super(activity);
        this.activity = activity;
        view = activity;
        // Binding starts here, so onServiceConnected can fire at any later point; until then every
        // binder-dependent call is a no-op.
        bindCoreService();
    }

    /**
     * api:同步工作配置，弹窗提示同步结果
     */
    private void syncWorkConfig() {
        Logger.info("CoreServicePresenter", "syncWorkConfig() start");
        if (coreService == null) {
            return;
        }
        coreService.setConfigCallback(new CoreServiceBinder.ConfigCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.syncWorkConfigSuccess();
                }
            }

            @Override
            public void onError(String error) {
                Logger.error("CoreServicePresenter", error);
                if (isViewAttached()) {
                    view.syncWorkConfigError(error);
                }
            }
        });
        Logger.info("CoreServicePresenter", "syncWorkConfig() end");
    }

    /**
     * api：绑定和启动核心服务
     */
    public void bindCoreService() {
        Logger.info("CoreServicePresenter", "绑定核心服务");
        Intent serviceIntent = new Intent(activity, GlmCoreService.class);
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * api：请求与更新工作配置
     */
    public void requestWorkConfig() {
        // Example: first call stores now and syncs; a call 3 h later gives diffVal 10,800,000 >
        // 7,200,000 and syncs again, while one 1 h later (3,600,000) only logs. The timestamp is
        // stored before syncWorkConfig runs, whatever that call then does.
        if (lastSyncTime == 0) {
            lastSyncTime = System.currentTimeMillis();
            syncWorkConfig();
        } else {
            long diffVal = System.currentTimeMillis() - lastSyncTime;
            if (diffVal > syncIntervalMillis) {
                lastSyncTime = System.currentTimeMillis();
                syncWorkConfig();
                Logger.error("CoreServicePresenter", "重新请求工作配置");
            } else {
                Logger.info("CoreServicePresenter", "距离上次请求工作配置：" + diffVal + "，无需请求");
            }
        }
    }

    public void destroy() {
        if (activity != null) activity.unbindService(serviceConnection);
    }

    //  默然打卡
    public void doNoFeelingWork() {
        Logger.info("CoreServicePresenter", "doNoFeelingWork() start");
        if (coreService == null) {
            return;
        }
        coreService.refreshConfig();
        Logger.info("CoreServicePresenter", "doNoFeelingWork() end");
    }

    public boolean isCoreServiceBound() {
        return coreService != null;
    }

    //  默然打卡服务绑定成功
    public void onBindCoreServiceSuccess() {
        Logger.info("CoreServicePresenter", "onBindCoreServiceSuccess()");
        // 判断是否需要同步工作配置
        requestWorkConfig();
        doNoFeelingWork();
    }

    //  绑定服务的连接器
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds when the service hands back a CoreServiceBinder object itself,
            // as a service in the same process can.
            coreService = (CoreServiceBinder) service;
            onBindCoreServiceSuccess();
        }

        //  当服务不正常时，如发生崩溃等原因，连接会意外丢失，而不是调用unbindService所产生的正常断开
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes isCoreServiceBound return false and turns syncWorkConfig
            // and doNoFeelingWork into early returns.
            coreService = null;
        }
    };
}

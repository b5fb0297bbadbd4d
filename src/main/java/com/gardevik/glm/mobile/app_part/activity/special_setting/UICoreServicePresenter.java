/*
 * Binds GlmCoreService in the constructor and keeps the CoreServiceBinder from onServiceConnected
 * until the service disconnects or destroy runs. doNoFeelingWork installs a config callback on
 * that binder and then asks it to refresh. simulatorNotify sends a broadcast limited to this app's
 * package, carrying a fresh notice id and a timestamped text. Results go to the view only while
 * BasePresenter still sees it attached. destroy undoes the binding and drops the activity, after
 * which both tasks stop: simulatorNotify returns at once, and doNoFeelingWork reports the service
 * as unbound.
 */
package com.gardevik.glm.mobile.app_part.activity.special_setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gardevik.glm.mobile.app_part.base_mvp.BasePresenter;
import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreService;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;

import app.service.core.CoreServiceBinder;
import location.TimeFormatUtils;
import logging.Logger;

/**
 * Binds the core service for the debug console: runs a no-feeling work pass on it and simulates
 * a server notice, reporting to the SpecialSettingView while it is attached.
 */
public class UICoreServicePresenter extends BasePresenter {
    private static final String TAG = "UICoreServicePresenter";

    private Activity activity;
    private SpecialSettingView view;
    private CoreServiceBinder coreService;
    /**
     * What bindService returned; destroy unbinds only when this is true, since unbinding a
     * connection that was never registered throws IllegalArgumentException.
     */
    private boolean bound;
    /**
     * Starts at MyNotifyManager.NotifyId and is pre-incremented for each notice, so the first uses
     * NotifyId + 1 and later ones never repeat an id within this presenter.
     */
    private int notifyId = MyNotifyManager.NotifyId;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to hand back a CoreServiceBinder in this process.
            // Connection callbacks run on the main thread.
            coreService = (CoreServiceBinder) service;
            if (isViewAttached()) {
                view.bindCoreServiceSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped and the binding stays registered, so destroy still
            // unbinds. Until the service reconnects, doNoFeelingWork reports it as unbound.
            coreService = null;
        }
    };

    public UICoreServicePresenter(Activity activity, SpecialSettingView view) {
        super(view);
        this.activity = activity;
        this.view = view;
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
        // onServiceConnected, so coreService is still null when the constructor returns.
        bound = activity.bindService(new Intent(activity, GlmCoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            view.bindCoreServiceError("无法绑定核心服务");
        }
    }

    /**
     * Posts a test notice the way a server notice arrives over MQTT, so MyNotifyReceiver shows it.
     */
    public void simulatorNotify() {
        // Null once destroy has run, so a late call does nothing.
        if (activity == null) {
            return;
        }
        Logger.info(TAG, "模拟通知");
        Intent intent = new Intent("MY_SELF_NOTIFY");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("MY_NOTIFY_TYPE", "MQTT_NOTIFY");
        intent.putExtra("MY_CONTENT_STRING", "模拟通知 " + TimeFormatUtils.format(System.currentTimeMillis()));
        intent.putExtra("MY_NOTIFY_ID", ++notifyId);
        activity.sendBroadcast(intent);
        if (isViewAttached()) {
            view.simulatorNotifySuccess();
        }
    }

    /**
     * Refreshes the work settings on the core service, which then runs a scan pass.
     */
    public void doNoFeelingWork() {
        // Null before onServiceConnected, after a disconnect, and after destroy.
        if (coreService == null) {
            if (isViewAttached()) {
                view.bindCoreServiceError("核心服务未绑定");
            }
            return;
        }
        // Set before refreshConfig so the callback is already in place when that refresh reports
        // back.
        coreService.setConfigCallback(new CoreServiceBinder.ConfigCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.syncWorkConfigSuccess();
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached()) {
                    view.syncWorkConfigError(error);
                }
            }
        });
        coreService.refreshConfig();
    }

    public void destroy() {
        if (activity != null && bound) {
            activity.unbindService(serviceConnection);
            bound = false;
        }
        // onServiceDisconnected is not called on an ordinary unbind, so the binder reference is
        // cleared here.
        coreService = null;
        activity = null;
    }
}

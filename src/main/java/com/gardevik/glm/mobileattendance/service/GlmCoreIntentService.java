/*
 * Handles a periodic trigger intent. If more than AppConfig.workerIntervalSeconds have passed
 * since the stored LAST_WORKERMANAGER_TIME, it saves a PeriodicWork row tagged with the intent's
 * EXTRA_MESSAGE, may start the core service, and then stores the new time. A trigger that arrives
 * sooner is only logged.
 */
package com.gardevik.glm.mobileattendance.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import util.CoreServiceLauncher;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import logging.Logger;

import common.AppConfig;
import common.TimeFormatter;

public class GlmCoreIntentService extends IntentService {

    private static final String TAG = "GlmCoreIntentService";

    public GlmCoreIntentService() {
        super("GlmCoreIntentService");
    }

    private void startCoreService(Context context) {
        Logger.debug(TAG, "接收定时任务执行justDo");
        boolean bleFeeling = SpUtils.getBoolean("NO_FEELING_BLE");
        boolean gpsFeeling = SpUtils.getBoolean("NO_FEELING_GPS");
        String workerId = SpUtils.getString("id_worker");
        String deviceCode = SpUtils.getString("DEVICE_CODE");

        // The launch needs at least one of the BLE or GPS flags set and both a worker id and a
        // device code stored. GlmCoreService applies the same conditions before it keeps running.
        if ((bleFeeling || gpsFeeling) && !TextUtils.isEmpty(workerId) && !TextUtils.isEmpty(deviceCode)) {
            //启动核心服务
            Logger.info(TAG, "GlmCoreIntentService接收开始启动核心服务");
            CoreServiceLauncher.start(context,TAG);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "GlmCoreIntentService接收开始执行");
        long intervalTime = System.currentTimeMillis() - SpUtils.getLong("LAST_WORKERMANAGER_TIME");
        // The interval is in milliseconds, so the setting is multiplied by 1000. For example, with
        // a setting of 900, a trigger 600000 ms after the last one is skipped.
        if (intervalTime > AppConfig.workerIntervalSeconds * 1000) {
            if (intent != null) {
                String extra_message = intent.getStringExtra("EXTRA_MESSAGE");
                long now = System.currentTimeMillis();
                //定时任务保存
                PeriodicWork message = new PeriodicWork();
                message.setTime(now);
                message.setTimeHuman(TimeFormatter.format(now));
                message.setTag(extra_message);
                message.save();
            }

            startCoreService(this);
            // The time is stored even when startCoreService declines to launch, so the throttle
            // applies to every handled trigger.
            SpUtils.putLong("LAST_WORKERMANAGER_TIME", System.currentTimeMillis());
        } else {
            Logger.debug(TAG,"接收任务密集无需执行:" + intervalTime);
        }

    }
}

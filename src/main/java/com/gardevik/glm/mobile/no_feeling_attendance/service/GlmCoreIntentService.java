/*
 * Runs on each periodic trigger intent and starts the core service when no-feeling attendance is
 * due. It first throttles by comparing the current time with LAST_WORKERMANAGER_TIME in shared
 * preferences. A run that passes saves a PeriodicWork row tagged with the intent's EXTRA_MESSAGE.
 * It then calls startCoreIfDue and stores the new timestamp.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service;

import core.CoreServiceStarter;

import util.DeviceUtil;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import config.LocationConfig;

import logging.Logger;

public class GlmCoreIntentService extends IntentService {
    public GlmCoreIntentService() {
        super("GlmCoreIntentService");
    }
    //满足无感考勤条件时启动核心服务
    private void startCoreIfDue(Context context) {
        Logger.warn("GlmCoreIntentService", "接收定时任务执行justDo");
        // The empty branches are silent exits: the core service starts only if BLE or GPS is on
        // and both the worker id and the device code are non-empty.
        if (!SpUtils.getBoolean("NO_FEELING_BLE") && !SpUtils.getBoolean("NO_FEELING_GPS")) {
        } else if (TextUtils.isEmpty(SpUtils.getString("id_worker"))) {
        } else if (TextUtils.isEmpty(SpUtils.getString("DEVICE_CODE"))) {
        } else {
            Logger.info("GlmCoreIntentService", "GlmCoreIntentService接收开始启动核心服务");
            CoreServiceStarter.start(context, "GlmCoreIntentService");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("GlmCoreIntentService", "GlmCoreIntentService接收开始执行");
        long timeNow = System.currentTimeMillis();
        long timeSpant = timeNow - SpUtils.getLong("LAST_WORKERMANAGER_TIME");
        //距上次执行未超过触发间隔时不执行,避免密集执行
        if (timeSpant > LocationConfig.triggerIntervalSeconds * 1000) {
            if (intent != null) {
                String data = intent.getStringExtra("EXTRA_MESSAGE");
                long time = System.currentTimeMillis();
                PeriodicWork log = new PeriodicWork();
                log.setTime(time);
                log.setTimeHuman(DeviceUtil.formatTime(time));
                log.setTag(data);
                log.save();
            }
            startCoreIfDue(this);
            // The timestamp is saved even when startCoreIfDue started nothing, so the next trigger
            // is throttled either way.
            SpUtils.putLong("LAST_WORKERMANAGER_TIME", System.currentTimeMillis());
        } else {
            Logger.warn("GlmCoreIntentService", "接收任务密集无需执行:" + timeSpant);
        }
    }
}

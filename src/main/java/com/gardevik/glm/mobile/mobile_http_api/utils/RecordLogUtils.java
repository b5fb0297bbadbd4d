/*
 * Saves a PeriodicWork record with the given tag, stamped with the current time both as raw
 * milliseconds and as formatted text.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import util.DeviceUtil;

import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

public class RecordLogUtils {
    public static void recordLog(String tag) {
        long currentTime = System.currentTimeMillis();
        PeriodicWork work = new PeriodicWork();
        work.setTime(currentTime);
        work.setTimeHuman(DeviceUtil.formatTime(currentTime));
        work.setTag(tag);
        work.save();
    }
}

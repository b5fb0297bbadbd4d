/*
 * Stores an error message as an ExceptionLog record whose log time is the formatted current time
 * followed, on a new line, by the given version label.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import util.DeviceUtil;

import com.gardevik.unifyface.mysql.sqlmodel.ExceptionLog;

public class ErrorLogControl {
    public static void saveErrorLog(String errorMessage, String version) {
        long currentTime = System.currentTimeMillis();
        ExceptionLog exceptionLog = new ExceptionLog();
        exceptionLog.setLogTime(DeviceUtil.formatTime(currentTime) + "\n" +"所属版本："+ version);
        exceptionLog.setExceptionMessage(errorMessage);
        exceptionLog.save();
    }
}

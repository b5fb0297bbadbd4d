package com.gardevik.glm.mobile.mobile_http_api.utils;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** A duration in seconds as text, e.g. 3725 -> "1小时2分5秒". */
    public static String secondsToTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        return sb.append(rest).append("秒").toString();
    }

    /** True when the work window from start to end crosses midnight. */
    public static boolean isOverOneDay(int startHour, int startMinute, int endHour, int endMinute) {
        return endHour * 60 + endMinute < startHour * 60 + startMinute;
    }
}

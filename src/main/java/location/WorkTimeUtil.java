/*
 * Reports whether the current local time lies between LocationConfig.workStartHour:workStartMinute
 * and workEndHour:workEndMinute, with both ends inclusive. TimeUtil.isOverOneDay chooses between a
 * same-day comparison and a window that wraps past midnight. The wrapped window is checked as two
 * pieces: from the start to 23:59, then from 00:00 to the end. Hour and minute come from shared
 * SimpleDateFormat instances in the device's default time zone.
 */
package location;

import com.gardevik.glm.mobile.mobile_http_api.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import config.LocationConfig;
import logging.Logger;

public class WorkTimeUtil {

    /**
     * Both formats read the same Date, so hour and minute always come from one instant; "HH"
     * yields 0 to 23.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

    /**
     * 当前时间是否工作时间
     */
    public static boolean isInWorkTime() {
        final long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        int nowHour = Integer.parseInt(hourFormat.format(nowDate));
        int nowMinute = Integer.parseInt(minuteFormat.format(nowDate));
        Logger.error(WorkTimeUtil.class.getSimpleName(), "当前时间：" + nowHour + ":" + nowMinute);
        if (!TimeUtil.isOverOneDay(LocationConfig.workStartHour, LocationConfig.workStartMinute, LocationConfig.workEndHour, LocationConfig.workEndMinute)) {
            if (nowHour >= LocationConfig.workStartHour && nowHour <= LocationConfig.workEndHour) {
                // Example for 09:30 to 18:00: 09:15 fails the start-minute check, 12:05 is a
                // middle hour and passes, 18:00 passes, and 18:01 fails.
                if (nowHour == LocationConfig.workStartHour && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute >= LocationConfig.workStartMinute && nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else if (nowHour == LocationConfig.workStartHour && nowHour != LocationConfig.workEndHour) {
                    if (nowMinute >= LocationConfig.workStartMinute) {
                        return true;
                    }
                } else if (nowHour != LocationConfig.workStartHour && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            // This is the first piece of an overnight window; e.g. for 22:00 to 06:30, 23:10
            // passes through the hour-23 branch.
            if (nowHour >= LocationConfig.workStartHour && nowHour <= 23) {//startDate
                if (nowHour == LocationConfig.workStartHour && nowHour == 23) {
                    if (nowMinute >= LocationConfig.workStartMinute && nowMinute <= 59) {
                        return true;
                    }
                } else if (nowHour == LocationConfig.workStartHour && nowHour != 23) {
                    if (nowMinute >= LocationConfig.workStartMinute) {
                        return true;
                    }
                } else if (nowHour != LocationConfig.workStartHour && nowHour == 23) {
                    if (nowMinute <= 59) {
                        return true;
                    }
                } else {
                    return true;
                }
            }

            // Reached when the first piece did not return true; e.g. for 22:00 to 06:30, 05:00
            // passes as a middle hour and 06:31 fails the end-minute check.
            if (nowHour >= 0 && nowHour <= LocationConfig.workEndHour) {//endDate
                if (nowHour == 0 && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute >= 0 && nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else if (nowHour == 0 && nowHour != LocationConfig.workEndHour) {
                    if (nowMinute >= 0) {
                        return true;
                    }
                } else if (nowHour != 0 && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        // Reached when no branch matched the current time.
        return false;
    }
}

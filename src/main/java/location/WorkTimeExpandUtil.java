/*
 * Reports whether the current local time lies in a daily window that opens at
 * LocationConfig.expandStartHour with minute workStartMinute and closes at
 * workEndHour:workEndMinute, with both ends inclusive. TimeUtil.isOverOneDay, applied to the
 * configured work start and end, chooses between a same-day comparison and one that wraps past
 * midnight. The wrapped case is checked as two pieces: from the start to 23:59, then from 00:00 to
 * the end. Hour and minute come from shared SimpleDateFormat instances in the device's default
 * time zone.
 */
package location;

import com.gardevik.glm.mobile.mobile_http_api.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import config.LocationConfig;
import logging.Logger;

public class WorkTimeExpandUtil {

    /**
     * Both formats read the same Date, so hour and minute always come from one instant; "HH"
     * yields 0 to 23.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

    /**
     * 当前时间是否扩大时间内
     */
    public static boolean isInExpandedWorkTime() {
        final long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        int nowHour = Integer.parseInt(hourFormat.format(nowDate));
        int nowMinute = Integer.parseInt(minuteFormat.format(nowDate));
        Logger.error(WorkTimeExpandUtil.class.getSimpleName(), "当前时间：" + nowHour + ":" + nowMinute);
        // The choice between same-day and overnight uses the work start, not expandStartHour, so
        // the branch follows the work schedule.
        if (!TimeUtil.isOverOneDay(LocationConfig.workStartHour, LocationConfig.workStartMinute, LocationConfig.workEndHour, LocationConfig.workEndMinute)) {
            if (nowHour >= LocationConfig.expandStartHour && nowHour <= LocationConfig.workEndHour) {
                // When the window lies within one hour, both minute bounds apply; e.g. from 14:10
                // to 14:50, 14:30 is inside and 14:55 is not.
                if (nowHour == LocationConfig.expandStartHour && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute >= LocationConfig.workStartMinute && nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else if (nowHour == LocationConfig.expandStartHour && nowHour != LocationConfig.workEndHour) {
                    if (nowMinute >= LocationConfig.workStartMinute) {
                        return true;
                    }
                } else if (nowHour != LocationConfig.expandStartHour && nowHour == LocationConfig.workEndHour) {
                    if (nowMinute <= LocationConfig.workEndMinute) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            // This is the first piece of an overnight window; e.g. with a start of 21:40, 21:20
            // fails the minute check and 22:05 passes as a middle hour.
            if (nowHour >= LocationConfig.expandStartHour && nowHour <= 23) {//startDate
                if (nowHour == LocationConfig.expandStartHour && nowHour == 23) {
                    if (nowMinute >= LocationConfig.workStartMinute && nowMinute <= 59) {
                        return true;
                    }
                } else if (nowHour == LocationConfig.expandStartHour && nowHour != 23) {
                    if (nowMinute >= LocationConfig.workStartMinute) {
                        return true;
                    }
                } else if (nowHour != LocationConfig.expandStartHour && nowHour == 23) {
                    if (nowMinute <= 59) {
                        return true;
                    }
                } else {
                    return true;
                }
            }

            // Reached when the first piece did not return true; e.g. with an end of 05:30, 04:59
            // is inside and 05:31 is not.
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

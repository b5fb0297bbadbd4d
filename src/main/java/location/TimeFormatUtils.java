/*
 * Formats a long time value by passing it unchanged to DeviceUtil.formatTime.
 */
package location;

import util.DeviceUtil;

public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    public static String format(long time) {
        return DeviceUtil.formatTime(time);
    }
}

/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the device's default locale and
 * time zone.
 */
package com.gardevik.glm.mobile.app_part.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String timeMillis2Date(long timeMillis, String pattern) {
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** The current time in the given pattern. */
    public static String getDate(String pattern) {
        return timeMillis2Date(System.currentTimeMillis(), pattern);
    }
}

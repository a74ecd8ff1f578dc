/*
 * Formats millisecond timestamps as date strings in the default locale and time zone. It also
 * builds a Chinese description of how long ago a time was, relative to the current clock.
 */
package com.alvavex.readerlib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * 当前时间，毫秒
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 毫秒转 yyyy-MM-dd HH:mm
     */
    public static String getTime(long timeInMillis) {
        return format(timeInMillis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 毫秒转 yyyy-MM-dd
     */
    public static String getTimeofDate(long timeInMillis) {
        return format(timeInMillis, "yyyy-MM-dd");
    }

    /**
     * 相对当前的时间描述：刚刚、x分钟前、x小时前(今天)、昨天 HH:mm、MM-dd HH:mm(今年)、yyyy-MM-dd
     */
    public static String getTimeStateNew(long timeInMillis) {
        long now = System.currentTimeMillis();
        long elapsed = now - timeInMillis;

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        // Stepping the calendar back one day gives yesterday's midnight, and Calendar handles
        // month and year boundaries.
        today.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = today.getTimeInMillis();

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);

        // The checks run in order and the first match wins: 30 seconds ago gives 刚刚, and 5 minutes
        // ago gives 5分钟前.
        if (elapsed >= 0 && elapsed < ONE_MINUTE) {
            return "刚刚";
        } else if (elapsed >= 0 && elapsed < ONE_HOUR) {
            return elapsed / ONE_MINUTE + "分钟前";
        } else if (timeInMillis >= todayStart && elapsed >= 0) {
            return elapsed / ONE_HOUR + "小时前";
        } else if (timeInMillis >= yesterdayStart && timeInMillis < todayStart) {
            return "昨天 " + format(timeInMillis, "HH:mm");
        } else if (time.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return format(timeInMillis, "MM-dd HH:mm");
        }
        return format(timeInMillis, "yyyy-MM-dd");
    }

    private static String format(long timeInMillis, String pattern) {
        // A new formatter is created for each call. SimpleDateFormat instances are not
        // thread-safe, so none is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }
}

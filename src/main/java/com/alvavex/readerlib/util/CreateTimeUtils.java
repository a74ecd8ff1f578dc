/*
 * Turns a creation time in milliseconds into a short display string chosen by how long ago it was.
 * The text ranges from a "just now" resource, through minutes ago and a clock time, to a month-day
 * or year-month date. The SimpleDateFormat fields are shared per instance and are not thread-safe,
 * so one instance should not be used from several threads at once.
 */
package com.alvavex.readerlib.util;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首先 年是时间的开始，如果不是今年，就显示日期 2015年06月
 * 如果年一样，但是日期大于三天， 就显示绝对时间 如06月19日
 * 如果大于两天，显示 前天
 * 如果大于一天，显示 昨天 加时间
 * 如果大于一个小时小于一天，就显示7:00
 * 大于分钟，显示xx分钟前
 * 不足一分钟，显示刚刚
 */
public class CreateTimeUtils {

    private final static int seconds_of_1minute = 60;
    private final static int seconds_of_1hour = 60 * 60;
    private final static int seconds_of_1day = 60 * 60 * 24;
    private final static int seconds_of_2days = seconds_of_1day * 2;
    private final static int seconds_of_3days = seconds_of_1day * 3;
    private final static int seconds_of_1year = seconds_of_1day * 365;
    private SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sdfYY = new SimpleDateFormat("yyyy");
    private SimpleDateFormat sdfMD = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat sdfYM = new SimpleDateFormat("yyyy年MM月");

    public CreateTimeUtils() {

    }

    /**
     * Both times are truncated to whole seconds before subtracting. A time in the future gives a
     * negative elapsed value and falls into the first branch.
     */
    public String getTimeElapse(long createTime) {
        String timeElapse;
        long nowTime = System.currentTimeMillis() / 1000;
        long oldTime = (createTime / 1000);
        long elapsedTime = nowTime - oldTime;

        if (elapsedTime < seconds_of_1minute)
            {
            timeElapse = UIUtils.getContext().getResources().getString(R.string.time_just);
        } else if (elapsedTime < seconds_of_1hour)
            {
            // Example: 1800 seconds ago gives 1800 / 60 = 30 followed by the minutes resource
            // text.
            timeElapse = elapsedTime / seconds_of_1minute + UIUtils.getContext().getResources().getString(R.string.time_min);
        } else if (elapsedTime < seconds_of_1day && elapsedTime >= seconds_of_1hour)// 今天内
            {
            // The buckets use elapsed seconds, not calendar days. Created at 22:00 and read at
            // 09:00 the next morning is 11 hours, so it shows "22:00" with no yesterday prefix.
            timeElapse = sdfHM.format(new Date(createTime));
        } else if (elapsedTime < seconds_of_2days && elapsedTime >= seconds_of_1day)// 昨天
            {
            timeElapse = UIUtils.getContext().getResources().getString(R.string.time_yes) + sdfHM.format(new Date(createTime));
        } else if (elapsedTime < seconds_of_3days && elapsedTime >= seconds_of_2days)// 前天
        {
            timeElapse = UIUtils.getContext().getResources().getString(R.string.time_two_day);
        } else if (sdfYY.format(new Date(nowTime * 1000)).compareTo(sdfYY.format(new Date(oldTime * 1000))) == 0 && elapsedTime >= seconds_of_3days)// 3天后
        // 同年
        {
            timeElapse = sdfMD.format(new Date(createTime));
        } else if (sdfYY.format(new Date(nowTime * 1000)).compareTo(sdfYY.format(new Date(oldTime * 1000))) > 0)
                // 跨年
                {
            // Reached when the creation year is earlier than the current year, including items
            // under three days old that cross a new year.
            timeElapse = sdfYM.format(new Date(createTime));
        } else {
            timeElapse = "";
        }

        return timeElapse;
    }

}

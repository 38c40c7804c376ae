/*
 * Turns timestamps into text and date parts: a second count is split into days, hours, minutes and
 * seconds, an epoch-second time is shown as a rough "time ago" phrase, and an epoch-millisecond
 * time is checked against today. Every method is static and needs no setup. The unit-millisecond
 * constants drive the range checks in getHumanizedFormat, and the private toX helpers chain by
 * plain integer division.
 */
package com.ixdatia.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 一分钟的毫秒数
     */
    private static final long ONE_MINUTE = 60000L;
    /**
     * 一小时的毫秒数
     */
    private static final long ONE_HOUR = 3600000L;
    /**
     * 一天的毫秒数
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * 一周的毫秒数
     */
    private static final long ONE_WEEK = 604800000L;

    /**
     * Suffixes appended straight after the count in getHumanizedFormat, with no space between
     * them.
     */
    private static final String SECOND_AGO = "秒前";
    private static final String MINUTE_AGO = "分钟前";
    private static final String HOUR_AGO = "小时前";
    private static final String DAY_AGO = "天前";
    private static final String MONTH_AGO = "月前";
    private static final String YEAR_AGO = "年前";


    /**
     * Each unit comes from dividing the previous one, and the remainder is found by subtraction.
     * For example, 90061 gives minutes 1501, hours 25 and days 1, so the result is {1, 1, 1, 1}; a
     * negative input gives negative parts.
     */
    public static int[] getDayHourMinSec(long total_seconds) {
        long remainder = total_seconds;

        long _min = remainder / 60;
        long _hour = _min / 60;
        long _day = _hour / 24;

        int s = (int) (remainder - _min * 60);
        int m = (int) (_min - _hour * 60);
        int h = (int) (_hour - _day * 24);
        int d = (int) (_day);
        return new int[]{d, h, m, s};
    }

    /**
     * 格式化时间戳
     *
     * @param time 秒数
     * @return 格式化时间戳
     */
    public static String getHumanizedFormat(long time) {

        // The input is in seconds and is scaled to milliseconds to match currentTimeMillis. A
        // future time gives a negative difference, which falls into the first branch and is shown
        // as a count of 1.
        long diffTime = System.currentTimeMillis() - (time * 1000);

        if (diffTime < ONE_MINUTE) {
            long sec = toSeconds(diffTime);
            return (sec > 0 ? sec : 1) + SECOND_AGO;
        }
        if (diffTime < ONE_HOUR) {
            long min = toMinutes(diffTime);
            return (min > 0 ? min : 1) + MINUTE_AGO;
        }
        if (diffTime < ONE_DAY) {
            long hour = toHours(diffTime);
            return (hour > 0 ? hour : 1) + HOUR_AGO;
        }
        // Months are counted as 30 days. For example, a 100-day difference gives 100 / 30 = 3
        // months.
        if (diffTime < ONE_DAY * 30) {
            long day = toDays(diffTime);
            return (day > 0 ? day : 1) + DAY_AGO;
        }
        // Below 336 days the month count is used. From there on, toYears divides a 30-day month
        // count by 12, so 340 days gives 11 months, which becomes 0 years and is raised to 1 by
        // the clamp below.
        if (diffTime < 336 * ONE_DAY) {
            long month = toMonths(diffTime);
            return (month > 0 ? month : 1) + MONTH_AGO;
        }
        long year = toYears(diffTime);
        return (year > 0 ? year : 1) + YEAR_AGO;
    }

    private static long toSeconds(long date) {
        return date / 1000;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60;
    }

    private static long toDays(long date) {
        return toHours(date) / 24;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12;
    }

    /**
     * Takes milliseconds, unlike format, which takes seconds. Both calendars are cut back to
     * midnight in the default time zone, so equality means the same calendar day.
     */
    public static boolean isCurrentDay(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);

        return c1.equals(c2);
    }

    public static String formatYYMMDD1(long date) {
        return format(date, "yy年MM月dd日");
    }

    /**
     * The date is in epoch seconds. A new formatter is built on each call and uses the default
     * time zone and locale.
     */
    public static String format(long date, String format) {
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(new Date(date * 1000));
    }
}

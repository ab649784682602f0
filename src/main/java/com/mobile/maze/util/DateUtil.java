/*
 * Every helper works in the device's default time zone through Calendar or SimpleDateFormat, and
 * the text formats use Locale.CHINA. The package-private overloads take an explicit time, while
 * the public ones pass the current clock.
 */
package com.mobile.maze.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for list rows and dialogs, and the time-of-day buckets that analytics events carry.
 */
public class DateUtil {

    /**
     * Bucket width, in hours, of getCurrentTimeGrad().
     */
    private static final int DEFAULT_TIME_GRAD_HOURS = 2;

    public static String getCurrentTimeGrad() {
        return getCurrentTimeGrad(DEFAULT_TIME_GRAD_HOURS);
    }

    public static String getCurrentTimeGrad(int hours) {
        return getTimeGrad(System.currentTimeMillis(), hours);
    }

    /**
     * The bucket of the time's hour of day, the day cut into buckets of the given number of
     * hours: "start-end", e.g. "8-9" at 08:30 for 1 hour, "8-10" for 2 hours.
     */
    static String getTimeGrad(long time, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Integer division floors the hour to the bucket start: 23:10 with 2 hours gives 22 and
        // "22-24"; with 5 hours it gives "20-25", since the end is not capped at 24. A width of 0
        // throws ArithmeticException.
        int start = hour / hours * hours;
        return start + "-" + (start + hours);
    }

    /**
     * True when t is not earlier than now, i.e. the time is "just now" and has no distance in the
     * past to describe.
     */
    public static boolean dateCompare(Date now, Date t) {
        // Equal times also count as true.
        return now.compareTo(t) <= 0;
    }

    /**
     * E.g. "10月23日".
     */
    public static String getDateJustMonthDay(Date date) {
        return format("M月d日", date.getTime());
    }

    /**
     * E.g. "2014-10-23".
     */
    public static String getDateString(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * E.g. "2014-10-23 14:05".
     */
    public static String getFullTimeDescription(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * The time of day only, e.g. "14:05", for times since yesterday().
     */
    public static String getSimpleTimeDescription(long time) {
        return format("HH:mm", time);
    }

    /**
     * E.g. "10月23日 14:05".
     */
    public static String getTimeDescription(long time) {
        return format("M月d日 HH:mm", time);
    }

    public static long yesterday() {
        return yesterday(System.currentTimeMillis());
    }

    /**
     * The start (midnight) of the day before the time's day, in milliseconds.
     */
    static long yesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Zeroing the fields before subtracting yields midnight; 14:05 on the first of a month
        // gives 00:00 on the last day of the month before, as add rolls the month over.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; no formatter
        // instance is shared between calls.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

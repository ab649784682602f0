/*
 * Formats values for display: word counts in units of ten thousand with a 万字 suffix, string lists
 * joined by spaces, and a millisecond timestamp turned into a relative time label through string
 * resources. The String form of getWordString parses its input and delegates to the int form.
 * getTimeDescription first asks DateUtil.dateCompare whether to answer just_now. Otherwise it
 * compares calendar fields from year down to minute and uses DateUtil for month-day text.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.maze.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditUtils {

    /**
     *
     * @Title:getWordString
     * @Description:获取字数
     * @param:@param wordCount： 字数，原始是字符串类型
     *
     */
    public static String getWordString(String wordCount) {
        // Null or empty input gives "0字". Non-numeric text makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        return TextUtils.isEmpty(wordCount) ? "0字" : getWordString(Integer.parseInt(wordCount));
    }

    /**
     *
     * @Title:getWordString
     * @Description:获取字数
     * @param wordCount :字数，int类型
     *
     */
    public static String getWordString(int wordCount) {
        // Zero returns an empty string, while the String overload returns "0字" for empty input.
        if (wordCount == 0) {
            return "";
        }

        // The count is divided by 10000 and printed with two decimals, so 12345 gives "1.23万字".
        // String.format uses the default locale, so the decimal separator follows it.
        float total = wordCount / (float) 10000;
        String cost = String.format("%.2f", total) + "万字";
        return cost;
    }

    public static String getStringForArray(ArrayList<String> arrayList) {
        if (null == arrayList) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each element is followed by one space, so ["a","b"] gives "a b " with a trailing space;
        // a null element appends "null".
        for (String string : arrayList) {
            stringBuilder.append(string).append(" ");
        }

        return stringBuilder.toString();
    }

    public static String getTimeDescription(Context context, String timeString) {
        // Empty input gives the time_no resource. Otherwise the text must be decimal epoch
        // milliseconds, or Long.parseLong throws.
        if (TextUtils.isEmpty(timeString)) {
            return context.getString(R.string.time_no);
        } else {
            Date current = new Date();
            Date time = new Date(Long.parseLong(timeString));
            String result = null;
            // When dateCompare returns true the label is just_now and no calendar fields are
            // compared.
            if (DateUtil.dateCompare(current, time)) {
                result = context.getString(R.string.just_now);
            } else {

                // One Calendar is reused: the current time's fields are read first, and then
                // setTime switches it to the target time, so the two blocks must stay in this
                // order.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(current);

                int curYear = calendar.get(Calendar.YEAR);
                int curMonth = calendar.get(Calendar.MONTH);
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                int curHour = calendar.get(Calendar.HOUR_OF_DAY);
                int curMinute = calendar.get(Calendar.MINUTE);

                calendar.setTime(time);
                int dateYear = calendar.get(Calendar.YEAR);
                int dateMonth = calendar.get(Calendar.MONTH);
                int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
                int dateHour = calendar.get(Calendar.HOUR_OF_DAY);
                int dateMinute = calendar.get(Calendar.MINUTE);

                if (curYear != dateYear || curMonth != dateMonth) {
                    // 如果在不同月的时候，返回 10月23日
                    result = DateUtil.getDateJustMonthDay(time);
                } else if (curDay != dateDay) {
                    // 如果在同一个月但日期不一样, 相差超过两天返回月日，否则返回“昨天”
                    if ((curDay - dateDay) > 2) {
                        // Example: today the 10th and target the 7th give 10 - 7 = 3 > 2, so month
                        // and day are shown; the 8th gives 2 and falls through to yestday.
                        result = DateUtil.getDateJustMonthDay(time);
                    } else {
                        result = context.getString(R.string.yestday);
                    }
                } else if (curHour != dateHour) {
                    // 在同一天，但小时不同，相差小时为单位 返回 (2小时前)
                    int differ = curHour - dateHour;
                    // Only hour fields are subtracted, so 15:10 against 12:50 gives 3; the number
                    // is passed as the format argument of the hour resource.
                    result = context.getString(R.string.hour, differ);
                } else if (curMinute != dateMinute) {
                    // 在同一天，同一小时，相差超过5分钟返回 (几分钟前)，否则算作“刚刚”
                    int differ = curMinute - dateMinute;
                    // A gap of exactly 5 minutes still counts as just_now; 6 or more uses the
                    // minute resource with the difference.
                    if (differ > 5) {
                        result = context.getString(R.string.minute, differ);
                    } else {
                        result = context.getString(R.string.just_now);
                    }
                } else {
                    // 同一分钟内算作“刚刚”
                    result = context.getString(R.string.just_now);
                }
            }
            return result;
        }
    }
}

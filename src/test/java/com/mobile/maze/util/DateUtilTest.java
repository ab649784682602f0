package com.mobile.maze.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    private static long time(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timeDescriptions() {
        long t = time(2014, 10, 23, 14, 5);
        assertEquals("10月23日", DateUtil.getDateJustMonthDay(new Date(t)));
        assertEquals("2014-10-23", DateUtil.getDateString(t));
        assertEquals("2014-10-23 14:05", DateUtil.getFullTimeDescription(t));
        assertEquals("14:05", DateUtil.getSimpleTimeDescription(t));
        assertEquals("10月23日 14:05", DateUtil.getTimeDescription(t));
        // Not earlier than now counts as "just now"; a minute ago does not.
        Date now = new Date(t);
        assertTrue(DateUtil.dateCompare(now, new Date(t)));
        assertTrue(DateUtil.dateCompare(now, new Date(t + 60000)));
        assertFalse(DateUtil.dateCompare(now, new Date(t - 60000)));
    }

    @Test
    public void yesterdayIsItsMidnightAndTimeGradHoldsTheCurrentHour() {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(DateUtil.yesterday());
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), midnight.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE)
                + midnight.get(Calendar.SECOND) + midnight.get(Calendar.MILLISECOND));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour + "-" + (hour + 1), DateUtil.getCurrentTimeGrad(1));
        String[] bounds = DateUtil.getCurrentTimeGrad(3).split("-");
        int start = Integer.parseInt(bounds[0]);
        assertEquals(0, start % 3);
        assertEquals(start + 3, Integer.parseInt(bounds[1]));
        assertTrue(start <= hour && hour < start + 3);
    }
}

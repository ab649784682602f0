/*
 * Checks DateUtil's formatting and day arithmetic against fixed instants built in the default time
 * zone, so the expected strings and midnights hold in whatever zone the run uses.
 */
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
        // clear() drops the fields getInstance filled from the current time, including seconds and
        // milliseconds, so the result is exactly the given minute.
        calendar.clear();
        // Calendar months count from zero, so October is passed as 10 and set as 9.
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
    public void yesterdayIsItsMidnightAndTimeGradHoldsTheHour() {
        long t = time(2014, 10, 23, 14, 5);
        assertEquals(time(2014, 10, 22, 0, 0), DateUtil.yesterday(t));
        assertEquals("14-15", DateUtil.getTimeGrad(t, 1));
        // The expected slots start at a multiple of the width and end one width later: 14:05 with
        // width 3 falls in 12-15, and 01:59 with width 2 in 0-2.
        assertEquals("12-15", DateUtil.getTimeGrad(t, 3));
        assertEquals("0-2", DateUtil.getTimeGrad(time(2014, 10, 23, 1, 59), 2));
    }
}

package com.mobile.maze.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateSortedExpandableListAdapterTest {

    private final List<Cursor> mCursors = new ArrayList<Cursor>();

    @After
    public void closeCursors() {
        for (Cursor cursor : mCursors) {
            cursor.close();
        }
    }

    private DateSortedExpandableListAdapter adapter(long... dates) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "last_modification"});
        mCursors.add(cursor);
        for (int i = 0; i < dates.length; i++) {
            cursor.addRow(new Object[] {i + 1, dates[i]});
        }
        return new DateSortedExpandableListAdapter(RuntimeEnvironment.getApplication(), cursor) {
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                    View convertView, ViewGroup parent) {
                return null;
            }
        };
    }

    private static long startOfToday(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -daysBack);
        return calendar.getTimeInMillis();
    }

    @Test
    public void rowsFallIntoDateBinsAndEmptyBinsAreLeftOut() {
        long today = startOfToday(0);
        DateSortedExpandableListAdapter adapter = adapter(today + 1000, today, today - 1,
                startOfToday(6), startOfToday(6) - 1, startOfToday(400));

        assertEquals(4, adapter.getGroupCount());
        assertEquals("Today", adapter.getGroup(0));
        assertEquals("Yesterday", adapter.getGroup(1));
        assertEquals("Last 7 days", adapter.getGroup(2));
        assertEquals("Earlier", adapter.getGroup(3));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(1, adapter.getChildrenCount(2));
        assertEquals(2, adapter.getChildrenCount(3));
        // Children map back to the cursor rows in order.
        assertEquals(4, adapter.getChildId(2, 0));
        assertTrue(adapter.moveCursorToChildPosition(3, 1));
        assertEquals(6, adapter.getChildId(3, 1));

        adapter = adapter(today + 1, startOfToday(30));
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Today", adapter.getGroup(0));
        assertEquals("Earlier", adapter.getGroup(1));
        assertEquals(1, adapter.getChildrenCount(1));
    }
}

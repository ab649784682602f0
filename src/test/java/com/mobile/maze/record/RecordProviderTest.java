/*
 * Tests how Records.record treats one content id seen twice: within the item's minimum record
 * interval the existing row is updated, and after it a new row is added. A stub IRecordable
 * supplies the id, the title and a 500 ms interval, and times reads the rows' modification times
 * newest first. The sleeps place the second record inside the interval and the third outside it,
 * then delete with -1 empties the table.
 */
package com.mobile.maze.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.mobile.maze.model.IRecordable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordProviderTest {

    /**
     * Minimum record interval of the stub items, in milliseconds.
     */
    private static final long INTERVAL = 500;

    private static IRecordable item(final String contentId, final String title) {
        return new IRecordable() {
            // The record string is a JSON object holding only the content id.
            public String getRecordString() { return "{\"content_id\":\"" + contentId + "\"}"; }
            public String getRecordContentId() { return contentId; }
            public String getTitle() { return title; }
            public String getIconUrl() { return null; }
            public long getMinRecordInterval() { return INTERVAL; }
        };
    }

    private static long[] times(ContentResolver resolver) {
        // Sorted newest first, so index 0 is always the latest modification.
        Cursor cursor = resolver.query(Records.CONTENT_URI,
                new String[] {Records._ID, Records.COLUMN_LAST_MODIFICATION}, null, null,
                "last_modification DESC");
        long[] times = new long[cursor.getCount()];
        // The cursor starts before the first row, and moveToNext ends the loop after the last one.
        for (int i = 0; cursor.moveToNext(); i++) {
            times[i] = cursor.getLong(1);
        }
        cursor.close();
        return times;
    }

    @Test
    public void seeingAnItemAgainWithinItsIntervalTouchesItsRecordElseAddsOne() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertTrue(Records.record(resolver, item("42", "Movie")));
        long first = times(resolver)[0];

        // Within the item's interval: the same row, its time moved on and its title the new one.
        Thread.sleep(50);
        assertTrue(Records.record(resolver, item("42", "Movie, part 2")));
        long[] touched = times(resolver);
        assertEquals(1, touched.length);
        // At least 50 ms went by, so the touched time is at least 50 ms after the first time.
        assertTrue(touched[0] >= first + 50);
        Cursor row = resolver.query(Records.CONTENT_URI, new String[] {Records.COLUMN_TITLE},
                null, null, null);
        row.moveToFirst();
        assertEquals("Movie, part 2", row.getString(0));
        row.close();

        // After the interval: a new row; the old one keeps its time.
        Thread.sleep(INTERVAL + 50);
        assertTrue(Records.record(resolver, item("42", "Movie")));
        long[] added = times(resolver);
        assertEquals(2, added.length);
        // The older row is second in descending order and keeps the time of the touch above, which
        // was first plus 50 ms or more.
        assertEquals(touched[0], added[1]);

        // -1 is passed as the id here, and it removes every record, as the next check shows.
        assertTrue(Records.delete(resolver, -1));
        assertEquals(0, times(resolver).length);
    }
}

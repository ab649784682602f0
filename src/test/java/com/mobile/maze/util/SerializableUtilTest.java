/*
 * Writes a list to the app's files directory under a name and reads it back, checking the boolean
 * results and that reading a name never written gives null rather than throwing.
 */
package com.mobile.maze.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerializableUtilTest {

    @Test
    public void storedObjectIsReadBackFromTheFilesDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b"));

        assertTrue(SerializableUtil.write(context, items, "store"));
        assertEquals(items, SerializableUtil.read(context, "store"));
        assertNull(SerializableUtil.read(context, "absent"));
        // A null object is refused with false.
        assertFalse(SerializableUtil.write(context, null, "store"));
    }
}

/*
 * One text test that treats null, empty and the literal word null alike.
 */
package com.mobile.maze.util;

import android.text.TextUtils;

public class StringUtil {

    /**
     * True for null, "" and "null", the text that a JSON null field is read as.
     */
    public static boolean isNull(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }
}

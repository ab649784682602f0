/*
 * Stand-in for the crash reporter. Nothing is reported anywhere.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}

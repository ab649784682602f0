package com.mobile.maze.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Empty shadow: with it the framework's own TabActivity code runs (see RealTabHost).
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}

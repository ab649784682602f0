package com.mobile.maze.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Empty shadow: with it the framework's own TabHost.TabSpec code runs (see RealTabHost).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

package com.mobile.maze.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadow: with it the framework's own TabHost code runs instead of Robolectric's, which
 * records tabs but shows no content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

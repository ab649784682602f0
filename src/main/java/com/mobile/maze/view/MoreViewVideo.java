/*
 * A CatchedListView that adds nothing beyond its own constructor.
 */
package com.mobile.maze.view;

import android.content.Context;

import com.mobile.maze.widget.CatchedListView;

public class MoreViewVideo extends CatchedListView {

    public MoreViewVideo(Context context) {
        super(context);
    }

}

/*
 * Lifecycle callbacks, onResume and onStop, that a view implements for resume and stop.
 */
package com.mobile.maze.view;

public interface ManagableView {
    public void onResume();
    public void onStop();
}

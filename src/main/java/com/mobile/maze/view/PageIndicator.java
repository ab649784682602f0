package com.mobile.maze.view;

import android.support.v4.view.ViewPager;

/**
 * An indicator also receives the pager's page-change callbacks, since it extends
 * OnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager( ViewPager view );

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    public void setViewPager( ViewPager view, int initialPosition );

    /**
     * Set the current page.
     */
    public void setCurrentItem( int item );

    /**
     * Set a page change listener.
     */
    public void setOnPageChangeListener( ViewPager.OnPageChangeListener listener );

    /**
     * Notify the indicator that the page list has changed.
     */
    public void notifyDataSetChanged();
}

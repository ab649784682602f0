/*
 * A pager adapter whose pages are views built by createView and cached per position through weak
 * references, so a page is rebuilt only after its view has been garbage collected. It tracks the
 * primary page, and when the pager changes it, the adapter stops the old page and resumes the new
 * one if they are ManagableView instances. onResume lets the host resume the current page again.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.util.LogUtil;
import com.mobile.maze.view.ManagableView;

import java.lang.ref.WeakReference;

public abstract class BasePagerAdapter extends PagerAdapter
{
    private static String TAG = "BasePagerAdapter";
    
    protected Context mContext;
    
    /**
     * A value of -1 means no page has become primary yet.
     */
    private int mPrimaryItem = -1;
    
    private SparseArray<WeakReference<View>> mViews;
    
    protected BasePagerAdapter(Context context)
    {
        mContext = context;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // The page objects are the views themselves, as returned by instantiateItem.
        return (view == obj);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View v = (View)object;
        // Only the container loses the view; its cache entry stays, so the same view is reused if
        // it has not been collected.
        container.removeView(v);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View v = getViewAtPosition(position);
        container.addView(v);
        return v;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // The pager calls this repeatedly, and the comparison limits stop and resume to real
        // changes. For example, moving from 0 to 1 stops page 0, then resumes page 1.
        if (mPrimaryItem != position)
        {
            if (mPrimaryItem != -1)
            {
                stopViewAtPosition(mPrimaryItem);
            }
            mPrimaryItem = position;
            resumeViewAtPosition(position);
        }
    }
    
    public void onResume()
    {
        LogUtil.d(TAG, "onResume primary item is" + mPrimaryItem);
        if (mPrimaryItem != -1)
        {
            resumeViewAtPosition(mPrimaryItem);
        }
    }
    
    private View getViewAtPosition(int position)
    {
        if (mViews == null)
        {
            // getCount is used only as the initial capacity.
            mViews = new SparseArray<WeakReference<View>>(getCount());
        }
        WeakReference<View> ref = mViews.get(position);
        View v = null;
        // A cleared weak reference counts as a miss, and the view is rebuilt.
        if (ref == null || ref.get() == null)
        {
            v = createView(position);
            mViews.put(position, new WeakReference<View>(v));
        }
        else
        {
            v = ref.get();
        }
        return v;
    }
    
    private void resumeViewAtPosition(int position)
    {
        // This reads only the cache and never creates a view, so a page that was never built or
        // has been collected is skipped.
        View v = getCachedViewAtPosition(position);
        if (v != null && v instanceof ManagableView)
        {
            ((ManagableView)v).onResume();
        }
    }
    
    private void stopViewAtPosition(int position)
    {
        View v = getCachedViewAtPosition(position);
        if (v != null && v instanceof ManagableView)
        {
            ((ManagableView)v).onStop();
        }
    }
    
    private View getCachedViewAtPosition(int position)
    {
        View view = null;
        if (mViews != null)
        {
            WeakReference<View> ref = mViews.get(position);
            if (ref != null)
            {
                view = ref.get();
            }
        }
        return view;
    }
    
    protected abstract View createView(int position);
}

/*
 * Tab host that puts itself between tab changes and any outside listener: after inflation it
 * registers itself with TabHost, and the public setter only stores the outside listener. On each
 * tab change it first resumes the current tab's content when that content is a TabViewPager, then
 * forwards the tab id.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

/**
 * 自定义的tabhost
 * 
 *
 */
public class CustomTabHost extends TabHost implements TabHost.OnTabChangeListener {
    
    private OnTabChangeListener mCustomListener;
    
    private Context mContext;

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomTabHost(Context context) {
        super(context);
        mContext = context;
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// super is called directly because this class's own setter only stores the listener and
		// would never register this object with TabHost.
		super.setOnTabChangedListener(this);
	}
	
	public void onResume() {
	    View view = getCurrentView();
	    
	    if (view instanceof TabViewPager) {
	        TabViewPager tabViewPager = (TabViewPager) view;
	        tabViewPager.onResume();
	    }
	}
	
	/**
	 * Replaces any earlier listener; null stops forwarding, but the TabViewPager resume still runs
	 * on each change.
	 */
	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mCustomListener = l;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		//执行自身方法
		onResume();
		//调用外部方法
		if (mCustomListener != null) {
			mCustomListener.onTabChanged(tabId);
		}
	}

}

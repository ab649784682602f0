/*
 * Keeps a TabHost and its inner ViewPager on the same index. Inflation wires both listeners and
 * calls setup(). setPagerAdapter then hands the adapter to the pager and adds one tab per page, so
 * it must be called after inflation. A tab tap moves the pager and then tells the caller's
 * listener; a page swipe moves the tab, which in turn fires onTabChanged.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;

/**
 * A TabHost whose tabs stay in step with an inner ViewPager that shows the pages of a
 * BasePagerAdapter. The layout must hold @android:id/tabs, @android:id/tabcontent and a ViewPager
 * with id pager. Tabs carry their index as tag; their content is an empty view, since the pages
 * show in the pager.
 */
public class TabViewPager extends TabHost implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private BasePagerAdapter mPagerAdapter;
    /**
     * The caller's listener is kept apart, so the host's own one that moves the pager stays set.
     */
    private OnTabChangeListener mOnTabChangeListener;

    private final TabContentFactory mEmptyContent = new TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            return new View(getContext());
        }
    };

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(this);
        // setup() must run before any addTab, since it binds the tabs and tabcontent views from
        // the layout.
        setup();
        // Registered through super so that the override below, which only stores the caller's
        // listener, does not replace this one.
        super.setOnTabChangedListener(this);
    }

    /**
     * Adds one tab per page, titled by the adapter's getPageTitle.
     */
    public void setPagerAdapter(BasePagerAdapter adapter) {
        mPagerAdapter = adapter;
        mViewPager.setAdapter(adapter);
        // Tags run "0", "1" and so on, so a three-page adapter gives tabs tagged "0" to "2"; an
        // empty adapter adds no tabs.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTabSpec(String.valueOf(i)).setIndicator(createTabView(adapter.getPageTitle(i)))
                    .setContent(mEmptyContent));
        }
    }

    /**
     * The default tab view: content_tab_item, a TextView showing the title.
     */
    public View createTabView(CharSequence title) {
        // Inflated against the tab widget without attaching, so the view gets the widget's layout
        // params; the root of content_tab_item must be a TextView or the cast fails.
        TextView tabView = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.content_tab_item, getTabWidget(), false);
        tabView.setText(title);
        return tabView;
    }

    /**
     * Resumes the current page again, e.g. when the screen holding this pager comes back.
     */
    public void onResume() {
        if (mPagerAdapter != null) {
            mPagerAdapter.onResume();
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Only stored here; the host's own listener stays registered and forwards each change to
        // this one.
        mOnTabChangeListener = l;
    }

    @Override
    public void onTabChanged(String tabId) {
        // getCurrentTab() already holds the new index. When the change came from a swipe, the
        // pager already shows that page, so the round trip ends here.
        mViewPager.setCurrentItem(getCurrentTab());
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moving the tab fires onTabChanged, so the caller's listener hears swipes as well as
        // taps.
        setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

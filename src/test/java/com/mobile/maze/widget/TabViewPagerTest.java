/*
 * Inflates a TabViewPager into a plain activity, gives it a three-page adapter and checks that the
 * tab widget takes its tab count and labels from the adapter. It also checks that tab and page
 * selection move together in both directions. The listener records tab ids, which are the
 * positions as strings.
 */
package com.mobile.maze.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.shadows.RealTabHost;
import com.mobile.maze.shadows.RealTabSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class})
public class TabViewPagerTest {

    @Test
    public void tabsAreTitledByTheAdapterAndStayInStepWithThePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabViewPager tabViewPager = (TabViewPager) LayoutInflater.from(activity).inflate(R.layout.tab_view_pager, null);
        activity.setContentView(tabViewPager);
        final String[] titles = {"video", "novel", "game"};
        // The adapter supplies each tab's title and a bare TextView per page; mContext is the
        // inherited field from BasePagerAdapter.
        tabViewPager.setPagerAdapter(new BasePagerAdapter(activity) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            protected View createView(int position) {
                return new TextView(mContext);
            }
        });
        final List<String> changedTabs = new ArrayList<String>();
        // Registered after the tabs exist, so the list holds only the changes made below.
        tabViewPager.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                changedTabs.add(tabId);
            }
        });
        ViewPager pager = (ViewPager) tabViewPager.findViewById(R.id.pager);

        assertEquals(3, tabViewPager.getTabWidget().getTabCount());
        // Tab views are TextViews labelled by getPageTitle, so index 1 reads novel.
        assertEquals("novel", ((TextView) tabViewPager.getTabWidget().getChildTabViewAt(1)).getText().toString());

        tabViewPager.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        // The caller's listener hears the change too.
        assertEquals(Arrays.asList("2"), changedTabs);

        // Driving the pager instead of the tabs must move the tab too, the reverse direction of
        // the sync.
        pager.setCurrentItem(1);
        assertEquals(1, tabViewPager.getCurrentTab());
        // "1" follows "2" alone, so each change fires exactly one event, not one from the tab and
        // another from the pager.
        assertEquals(Arrays.asList("2", "1"), changedTabs);
    }
}

/*
 * Lists other video subjects on a one-page tab pager with its tab strip hidden. The single page is
 * an OtherSubjectListView, and the title is the video_subject string.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.view.View;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.view.OtherSubjectListView;
import com.mobile.maze.widget.TabViewPager;

public class OtherSubjectActivity extends BaseTabViewPager {

	private OtherSubjectAdapter otherSubjectAdapter;

	@Override
	public String setTitle() {
		return getString(R.string.video_subject);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so coming back to this screen logs another subject page view.
		LorviRenAnalytics.trackEvent("pv","subject");
	}

	@Override
	public void setupViews() {
		mTabViewPager = (TabViewPager) getTabHost();
		mTabViewPager.getTabWidget().setVisibility(View.GONE);

		otherSubjectAdapter = new OtherSubjectAdapter(this);
		mTabViewPager.setPagerAdapter(otherSubjectAdapter);
	}

	static class OtherSubjectAdapter extends BasePagerAdapter {

		private String[] mTabs;

		protected OtherSubjectAdapter(Context context) {
			super(context);
			// A single rank_today label, so getCount returns 1 and createView is only asked for
			// position 0.
			mTabs = new String[] { context.getString(R.string.rank_today) };
		}

		@Override
		public int getCount() {
			return mTabs.length;
		}

		@Override
		protected View createView(int position) {
			OtherSubjectListView mListView = new OtherSubjectListView(mContext);
			return mListView;
		}

	}
}

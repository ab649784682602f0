/*
 * Shows one video category on a single-page tab pager. The category and a tracking source arrive
 * as intent extras, parseIntent stores them, and the base class's setTitle and setupViews hooks
 * build the screen from them. Subject categories get a fixed title, a button that opens
 * OtherSubjectActivity and a VideoSubjectListView page. Other categories use the category's own
 * title and a ListView backed by VideoAdapter. The title back icon logs a subject return event
 * before delegating.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.adapter.VideoAdapter;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.view.VideoSubjectListView;
import com.mobile.maze.widget.TabViewPager;

public class MoreVideoAcivitiy extends BaseTabViewPager {

	public static final String KEY_VIDEO_CATEGORY_DATA = "key_video_category";
	public static final String KEY_TRACK_FROM = "key_track_category";

	private VideoCategory mVideoCategory = null;
	private VideoPagerAdatper mAdatpter;
	
	private TextView mTitleOtherSubject;
	
	private String mTrackFrom = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, since setTitle and setupViews both dereference
		// mVideoCategory and nothing else assigns it.
		parseIntent(getIntent());
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.title_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack(view);
			}
		});
		
	}

	@Override
	public void goBack(View view) {
		if (mVideoCategory.isSubject()) {
			LorviRenAnalytics.trackEvent("click_subject", "click_subject_detail_return","label_detail_return");
		}
		super.goBack(view);
	}

	public void parseIntent(Intent intent) {
		mVideoCategory = intent.getParcelableExtra(KEY_VIDEO_CATEGORY_DATA);
		mTrackFrom = intent.getStringExtra(KEY_TRACK_FROM);
		
	}
	
	@Override
	public void onBackPressed() {
		// The system back key is handed to ActivityStackManager rather than goBack, so unlike the
		// title back icon it logs no subject return event.
		ActivityStackManager.jumpToMainActivityIfNeeded(this);
	}
	

	@Override
	public String setTitle() {
		String title;
		if (mVideoCategory.isSubject()) {
			// Only subject categories reveal title_other_subject, so the content view must already
			// be in place whenever setTitle is called.
			mTitleOtherSubject = (TextView) findViewById(R.id.title_other_subject);
			mTitleOtherSubject.setVisibility(View.VISIBLE);
			mTitleOtherSubject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LorviRenAnalytics.trackEvent("click_subject", "click_subject_other","label_detail_other");
					Intent intent = new Intent(MoreVideoAcivitiy.this, OtherSubjectActivity.class);
					startActivity(intent);
				}
			});
			title = getString(R.string.subject_detail);
		} else {
			title = mVideoCategory.getTitle();
		}
		return title;
	}

	@Override
	public void setupViews() {
		mTabViewPager = (TabViewPager) getTabHost();
		// The adapter has exactly one page, so the tab strip is hidden.
		mTabViewPager.getTabWidget().setVisibility(View.GONE);
		
		mAdatpter = new VideoPagerAdatper(this, mVideoCategory);
		mTabViewPager.setPagerAdapter(mAdatpter);
	}
	public void onSearch(View view) {
	}
	
	public class VideoPagerAdatper extends BasePagerAdapter {
		private String[] mTabs = new String[1];
		private VideoCategory mVideoCategory;
		private Context mContext;
		
		public VideoPagerAdatper (Context context, VideoCategory video) {
			super(context);
			mContext = context;
			// Replaces the one-element placeholder with the single rank_today label, which makes
			// getCount return 1.
			mTabs = new String[] {context.getString(R.string.rank_today)};
			mVideoCategory = video;
		}
		@Override
		public int getCount() {
			return mTabs.length;
		}
		@Override
		public CharSequence getPageTitle(int index) {
			return mTabs[index];
		}
		@Override
		protected View createView(int position) {
			View view = null;
			// A subject logs a page-view event tagged with mTrackFrom (null if the intent lacked
			// that extra) each time this page is built, then uses a VideoSubjectListView. Any
			// other category gets a divider-less ListView with a transparent cache hint over the
			// main background.
			if (mVideoCategory.isSubject()) {
				// 统计专题详情
				LorviRenAnalytics.trackEvent("pv", "subject", mTrackFrom);
				view = new VideoSubjectListView(mContext, mVideoCategory);
			} else {
				ListView mListView = new ListView(mContext);
				mListView.setDividerHeight(0);
				mListView.setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
				mListView.setBackgroundColor(mContext.getResources().getColor(R.color.k_main_bg));
				mListView.setAdapter(new VideoAdapter(mContext, mVideoCategory));
				view = mListView;
			}
			return view;
		}
		
	}

	

}

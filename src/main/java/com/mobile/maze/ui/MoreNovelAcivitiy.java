/*
 * Shows one novel category on a tab-pager screen that has a single page with its tab strip hidden.
 * The category arrives as a Parcelable intent extra and drives both the title and the page
 * content: subject categories get a NovelSubjectListView and the "subject detail" title, while
 * other categories get a plain ListView backed by NovelAdapter and their own title.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.adapter.NovelAdapter;
import com.mobile.maze.model.NovelCategory;
import com.mobile.maze.view.NovelSubjectListView;
import com.mobile.maze.widget.TabViewPager;

public class MoreNovelAcivitiy extends BaseTabViewPager {
	public static final String KEY_NOVEL_CATEGORY_DATA = "key_video_category";
	private NovelCategory mNovelCategory;
	private NovelPagerAdatper mAdatpter;

	public MoreNovelAcivitiy() {
		mNovelCategory = null;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The category is parsed before super.onCreate, so setTitle and setupViews already find it
		// set if the base class calls them during creation. The extra must be present, since
		// setTitle and createView dereference mNovelCategory without a null check.
		parseIntent(getIntent());
		super.onCreate(savedInstanceState);
	};

	public void parseIntent(Intent intent) {
		mNovelCategory = intent.getParcelableExtra(KEY_NOVEL_CATEGORY_DATA);
	}

	@Override
	public String setTitle() {
		if (mNovelCategory.isSubject()) {
			return getString(R.string.subject_detail);
		} else {
			return mNovelCategory.getTitle();
		}
	}

	public void onSearch(View view) {

	}

	public void setupViews() {
		mTabViewPager = (TabViewPager) getTabHost();
		// The tab widget is hidden because the adapter always reports exactly one page.
		mTabViewPager.getTabWidget().setVisibility(View.GONE);
		mAdatpter = new NovelPagerAdatper(MoreNovelAcivitiy.this, mNovelCategory);
		mTabViewPager.setPagerAdapter(mAdatpter);
	}

	public static class NovelPagerAdatper extends BasePagerAdapter {
		/**
		 * The single page title comes from the rank_today string, so getPageTitle accepts only
		 * position 0.
		 */
		private String[] mTabs = new String[1];
		private Context mContext = null;
		private NovelCategory mNovelCategory;

		public NovelPagerAdatper(Context context, NovelCategory category) {
			super(context);
			mContext = context;
			mTabs[0] = context.getString(R.string.rank_today);
			mNovelCategory = category;
		}

		@Override
		protected View createView(int position) {
			ListView listView;
			// Subject categories get their own list view. Other categories get a plain ListView
			// with no dividers, a transparent cache color hint and the main background color,
			// filled by NovelAdapter.
			if (mNovelCategory.isSubject()) {
				listView = new NovelSubjectListView(mContext, mNovelCategory);
			} else {
				listView = new ListView(mContext);
				listView.setDividerHeight(0);
				listView.setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
				listView.setBackgroundColor(mContext.getResources().getColor(R.color.k_main_bg));
				listView.setAdapter(new NovelAdapter(mContext, mNovelCategory));
			}
			return listView;
		}

		@Override
		public int getCount() {
			return mTabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs[position];
		}

	}
}

/*
 * Lets the user pick chapters of one title for offline download. The chapter list is taken from
 * BigDataTransactionUtil under KEY_CHAPTERS, while the title, type, content id and icon URL come
 * from intent extras. A variety type shows every chapter in one ListView. A TV type splits the
 * chapters into pages of 100, each shown as a four-column grid behind a sliding tab strip. Both
 * adapters register with DownloadStatusManager so their rows rebind when download state changes,
 * and tapping a row passes its tagged Chapter, with the icon URL attached, to that chapter's
 * download click handling.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.model.Chapter;
import com.mobile.maze.util.BigDataTransactionUtil;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class OfflineDownloadChooseActivity extends BaseActivity {
	
	public static final String KEY_CHAPTERS = "key_chapters";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_CONTENT_ID = "key_content_id";
	public static final String KEY_ICON_URL = "key_icon_url";
	
	public static final int TYPE_VARIETY = 1;
	public static final int TYPE_TV = 2;

	/**
	 * Shared by both layouts: VarietyListAdapter reads it directly and TVPagerAdapter slices it
	 * into pages. parseIntent replaces it but never leaves it null.
	 */
	private ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
	private String mTitle = "";
	private int mType = TYPE_VARIETY;
	private String mContentId = "";
	private String mIconUrl;
	
	private TextView mTitleView;
	private TextView mDownloadManagerView;
	
	//Widget
	private PagerSlidingTabStrip mPagerTabTrip;
	private ListView mVarietyListView;
	private ViewPager mPager;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_download_choose_layout);
		//process bundle
		parseIntent();
		// onBackPressed here only calls finish, which does not return from onCreate, so setupViews
		// below still runs with the empty title.
		if (TextUtils.isEmpty(mTitle)) {
			// missing necessary data, go back
			onBackPressed();
		}
		//setup views
		setupViews();
		
	}
	
	public void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// The chapters are fetched by key from the BigDataTransactionUtil singleton rather
			// than the intent. A null result becomes an empty list so the adapters can call
			// size().
			mChapters = (ArrayList<Chapter>) BigDataTransactionUtil.getInstance().take(KEY_CHAPTERS);
			if (mChapters == null) {
				mChapters = new ArrayList<Chapter>();
			}
			mTitle = intent.getStringExtra(KEY_TITLE);
			// A missing type defaults to TYPE_VARIETY. Any value other than the two known types
			// makes setupViews throw.
			mType = intent.getIntExtra(KEY_TYPE, TYPE_VARIETY);
			mContentId = intent.getStringExtra(KEY_CONTENT_ID);
			mIconUrl = intent.getStringExtra(KEY_ICON_URL);
		}
	}
	
	public void setupViews() {
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setText(mTitle);
		int rightPadding = DensityUtil.getInstance().dipToPx(40);
		mTitleView.setPadding(0, 0, rightPadding, 0);
		
		// The title bar's title_other_subject view is reused as a shortcut to PersonalActivity,
		// opened on its download tab.
		mDownloadManagerView = (TextView) findViewById(R.id.title_other_subject);
		mDownloadManagerView.setVisibility(View.VISIBLE);
		mDownloadManagerView.setText(R.string.personal_tab_title_download);
		mDownloadManagerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OfflineDownloadChooseActivity.this, PersonalActivity.class);
				intent.putExtra(PersonalActivity.KEY_TAB_INDEX, PersonalActivity.TAB_INDEX_DOWNLOAD);
				startActivity(intent);
			}
		});
		
		
		//Use ListView for variety, Pager for tv
		mVarietyListView = (ListView) findViewById(R.id.list);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerTabTrip = (PagerSlidingTabStrip) findViewById(R.id.pagerTabStrip);
		
		switch(mType) {
		case TYPE_VARIETY:
			mVarietyListView.setVisibility(View.VISIBLE);
			mPagerTabTrip.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			initListView();
			break;
		case TYPE_TV:
			mVarietyListView.setVisibility(View.GONE);
			mPagerTabTrip.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.VISIBLE);
			initPager();
			break;
			default:
				throw new IllegalArgumentException("invalid type # " + mType);
		}
		
		
	}
	
	
	public void initListView() {
		int padding = DensityUtil.getInstance().dipToPx(12);
		mVarietyListView.setPadding(padding, padding, padding, padding);
		mVarietyListView.setDividerHeight(0);
        mVarietyListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        mVarietyListAdatper = new VarietyListAdapter();
        mVarietyListView.setAdapter(mVarietyListAdatper);
	}
	
	public void initPager() {
		// Text colour is set both before and after binding the strip to the pager, and the later
		// call applies inner_tab_item_text_color. The size passed is a pixel value converted from
		// 16 dip.
		mPager.setAdapter(new TVPagerAdapter(this));
		mPagerTabTrip.setTextColor(getResources().getColor(
				R.color.inner_tab_text_selectd));
		mPagerTabTrip.setViewPager(mPager);
		// 设置字体选中和非选中颜色
		mPagerTabTrip.setTextColor(getResources().getColor(
				R.color.inner_tab_item_text_color));
		// 设置tab字体大小
		mPagerTabTrip.setTextSize(DensityUtil.getInstance().dipToPx(16));
	}
	
	
	private VarietyListAdapter mVarietyListAdatper;
	
	public class TVPagerAdapter extends BasePagerAdapter {
		
		/**
		 * Chapters per tab page and grid columns per row; for example, 100 chapters per page in 4
		 * columns make 25 rows.
		 */
		private static final int NUMBER_PER_PAGE = 100;
		private static final int NUMBER_PER_LINE = 4;
		private int mPagerCount = 0;
		private int mResidueNumber = 0;
		public TVPagerAdapter(Context context) {
			super(context);
			// The page count rounds up. For example, 250 chapters give 2 full pages plus a residue
			// of 50, so 3 pages; exactly 200 give 2; an empty list gives 0.
			int totalNumber = mChapters.size();
			int pageCount = totalNumber / NUMBER_PER_PAGE;
			mResidueNumber = totalNumber % NUMBER_PER_PAGE;
			mPagerCount = (mResidueNumber > 0) ? pageCount + 1 : pageCount;
		}

		@Override
		public int getCount() {
			return mPagerCount;
		}

		@Override
		public CharSequence getPageTitle(int index) {
			// Titles show 1-based inclusive ranges. With 250 chapters, page 2 runs from index 200
			// to the last index, 249, and is labelled 201 to 250, while earlier pages end at
			// (index + 1) * 100.
			int startNum = index * NUMBER_PER_PAGE;
			int endNum;
			if (index == getCount() - 1) {
				endNum = mChapters.size() - 1;
			} else {
				endNum = (index + 1) * NUMBER_PER_PAGE - 1;
			}
			return mContext.getString(R.string.offline_download_tab_widget, "" + (startNum + 1), "" + (endNum + 1));
		}

		@Override
		protected View createView(int position) {
			
			GridView gridView = new GridView(mContext);
	
			gridView.setSelector(R.drawable.transparent);
			int eachPadding = DensityUtil.getInstance().dipToPx(16);
			int tbPadding = DensityUtil.getInstance().dipToPx(10);
			int itemGap = DensityUtil.getInstance().dipToPx(6);
			gridView.setPadding(eachPadding, tbPadding, eachPadding, tbPadding);
			gridView.setGravity(Gravity.CENTER);
			gridView.setNumColumns(NUMBER_PER_LINE);
			gridView.setHorizontalSpacing(itemGap);
			gridView.setVerticalSpacing(itemGap);
			gridView.setVerticalScrollBarEnabled(false);
			
			
			// Copies the same index range that getPageTitle reports into a new list, so each grid
			// adapter holds only its own page's chapters.
			ArrayList<Chapter> subList = new ArrayList<Chapter>();
			int startNum = position * NUMBER_PER_PAGE;
			int endNum;
			if (position == getCount() - 1) {
				endNum = mChapters.size() - 1;
			} else {
				endNum = (position + 1) * NUMBER_PER_PAGE - 1;
			}
			for (int i = startNum; i <= endNum; i++) {
				subList.add(mChapters.get(i));
			} 
			gridView.setAdapter(new TVShowGridAdapter(mContext, subList));
			return gridView;
		}
		
	}
	
	
	/**
	 * Grid adapter for one TV page. It keeps its own copy of the given chapters and rebinds all
	 * cells whenever DownloadStatusManager reports a change.
	 */
	private class TVShowGridAdapter extends BaseAdapter implements DownloadStatusManager.IDownloadStatusListener{

		private Context mContext;
		private ArrayList<Chapter> mData = new ArrayList<Chapter>();
		
		public TVShowGridAdapter(Context context, ArrayList<Chapter> chapters) {
			mContext = context;
			if (chapters != null) {
				mData.addAll(chapters);
			}
			DownloadStatusManager.getInstance().addDownloadListener(this);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Chapter getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tv_download_item_layout, parent, false);
			}
			// The Chapter binds its own download state into the possibly recycled cell. The tag is
			// reset on every bind, so the shared click listener finds the chapter now shown.
			getItem(position).bindTVDownloadView(convertView);
			convertView.setTag(getItem(position));
			convertView.setOnClickListener(mDownloadListener);
			return convertView;
		}
		
		public View.OnClickListener mDownloadListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Chapter chapter = (Chapter) v.getTag();

				// The icon URL from the intent is attached to the chapter just before the click is
				// handed to it.
				chapter.setIconUrl(mIconUrl);
				chapter.handleDownloadClick(v.getContext());
			}
		};
		@Override
		public void onDownloadChange() {
			notifyDataSetChanged();
		}
		
	} 
	
	/**
	 * List adapter for the variety layout. Unlike the grid adapter, it reads the activity's
	 * mChapters directly and so covers the full list in one screen.
	 */
	private class VarietyListAdapter extends BaseAdapter implements DownloadStatusManager.IDownloadStatusListener {

		public VarietyListAdapter() {
			DownloadStatusManager.getInstance().addDownloadListener(this);
		}
		@Override
		public int getCount() {
			return mChapters.size();
		}

		@Override
		public Chapter getItem(int position) {
			return mChapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent, so the inflater does not apply the item root's layout
				// parameters.
				convertView = getLayoutInflater().inflate(R.layout.variety_download_item_layout, null);
			}
			getItem(position).bindVarietyDownloadView(convertView);
			convertView.setTag(getItem(position));
			convertView.setOnClickListener(mDownloadListener);
			return convertView;
		}
		
		public View.OnClickListener mDownloadListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Chapter chapter = (Chapter) v.getTag();

				chapter.setIconUrl(mIconUrl);
				
				chapter.handleDownloadClick(v.getContext());
			}
		};
		@Override
		public void onDownloadChange() {
			notifyDataSetChanged();
		}

		
	}
	
	/**
	 * Back simply finishes this screen, unlike PersonalActivity, which defers to
	 * ActivityStackManager.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	public void onBack(View view) {
		onBackPressed();
	}
}

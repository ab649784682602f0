/*
 * Shows a friend's profile passed as a parcelable extra: the nickname goes into the title, and a
 * TabViewPager shows one page per content type through the inner adapter. parseIntent must run
 * before init, which closes the screen with a toast when no friend info arrived. The adapter reads
 * mFriendInfo and isVip from the outer activity, so it only works after both are set.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BasePagerAdapter;
import com.mobile.maze.model.FriendInfo;
import com.mobile.maze.util.BuildUtil;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.view.PersonInfoFrameLayout;
import com.mobile.maze.widget.TabViewPager;

public class FriendDetailActivity extends BaseActivity {

	private static final String TAG = FriendDetailActivity.class
			.getSimpleName();

	private FriendInfo mFriendInfo = null;
	/**
	 * Boxed Boolean that stays null if the intent was null; in that case mFriendInfo is also null,
	 * so init finishes before any page reads it.
	 */
	private Boolean isVip;
	
	private TextView mTitle;
	
	private TabViewPager mViewPager;
	
	public static final String KEY_VIP_FRIEND = "vip_friend";
	public static final String KEY_FRIEND_INFO = "person_info";

	public static final int INDEX_ALL = 0;
	public static final int INDEX_VIDEO = 1;
	public static final int INDEX_NOVEL = 2;
	
	public static final String TAB_VIDEO = "video";
	public static final String TAB_NOVEL = "novel";
	public static final String TAB_ALL = "all";
	


	public final class PersonDetailInfoAdapter extends BasePagerAdapter {

		protected PersonDetailInfoAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createView(int postion) {
			// content type passed to PersonInfoFrameLayout: 3 for the first page, 4 for the second
			int type = 3;
			switch (postion) {
				case 0:
					type = 3;
					break;
				case 1:
					type = 4;
					break;
			}
			PersonInfoFrameLayout view = new PersonInfoFrameLayout(mContext, type, mFriendInfo, isVip);
			return view;
		}

		@Override
		public int getCount() {
			// Two pages when novels are enabled in the build, otherwise one; with one page init
			// hides the tab strip.
			return BuildUtil.isNovelEnable() ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A title includes the count only when it is non-zero, e.g. a video count of 5 formats
			// video_title_has_number with 5. Every position other than 1 falls back to the video
			// title.
			String title ;
			switch (position) {
				case 0:
					if (mFriendInfo.getVideoCount() == 0) {
						title = mContext.getString(R.string.video_title);
					} else {
						title = mContext.getString(R.string.video_title_has_number, mFriendInfo.getVideoCount());
					}
					break;
				case 1:
					if (mFriendInfo.getNovelCount() == 0) {
						title = mContext.getString(R.string.novel_title);
					} else {
						title = mContext.getString(R.string.novel_title_has_number, mFriendInfo.getNovelCount());
					}
					break;
				default:
					if (mFriendInfo.getVideoCount() == 0) {
						title = mContext.getString(R.string.video_title);
					} else {
						title = mContext.getString(R.string.video_title_has_number, mFriendInfo.getVideoCount());
					}
			}
			return title;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		parseIntent();
		init();
	}

	public void parseIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			LogUtil.i(TAG, "[FriendDetailActivity][parseIntent]intent is null !");
			return;
		}
		mFriendInfo = (FriendInfo) getIntent().getParcelableExtra(KEY_FRIEND_INFO);
		isVip = getIntent().getBooleanExtra(KEY_VIP_FRIEND, false);
	}
	public void init() {
		if (mFriendInfo == null) {
			Toast.makeText(this, R.string.invalid_person_id, Toast.LENGTH_SHORT)
					.show();
			// onBack ignores its view argument and only finishes the activity.
			onBack(null);
			return;
		}
		mTitle = (TextView) findViewById(R.id.title_name);
		mTitle.setText(mFriendInfo.getNickName());
		mViewPager = (TabViewPager) findViewById(R.id.tab_pager);
		PersonDetailInfoAdapter pageAdapter = new PersonDetailInfoAdapter(this);
		mViewPager.setPagerAdapter(pageAdapter);
		// With a single page the tab strip inside the pager is hidden, leaving just the page.
		if(pageAdapter.getCount() < 2) {
			mViewPager.findViewById(android.R.id.tabs).setVisibility(View.GONE);
		}
	}
	
	public void onBack(View view) {
		finish();
	}
	
}

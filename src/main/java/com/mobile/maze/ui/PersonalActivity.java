/*
 * Personal centre with three tabs (download, history and follow) in a TabViewPager fed by
 * PersonalPagerAdapter. The title shows the stored user's name, or a default string, and
 * onGetUserInfo replaces it when non-null user info arrives. One delete-all icon serves the
 * history and follow tabs. Its wanted visibility per tab is kept in two fields, set through
 * setClearHistoryBtStatus and setClearFollowBtStatus, and reapplied on each tab change; on the
 * download tab it is set hidden. An intent extra chooses the starting tab.
 */
package com.mobile.maze.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.PersonalPagerAdapter;
import com.mobile.maze.manager.UserInfoManager;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.UserInfo;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DialogUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.widget.TabViewPager;

public class PersonalActivity extends BaseActivity implements
		ApkStore.GetUserInfoListener, TabHost.OnTabChangeListener {

	public static final String KEY_TAB_INDEX = "key_tab_index";
	public static final int TAB_INDEX_DOWNLOAD = 0;
	public static final int TAB_INDEX_HISTORY = 1;
	public static final int TAB_INDEX_FOLLOW = 2;
	
	private TabViewPager mPager;
	private TextView mTvTitleName;
	
	private ImageView mDelAllButton;
	//the value of the tab index which wants to jump to
	private int mCurrentTabIndex = TAB_INDEX_DOWNLOAD;
	
	/**
	 * View visibility constants to apply to the delete-all icon on the history and follow tabs;
	 * both start hidden.
	 */
	private int mHistoryDeleteAllStatus = View.GONE;
	private int mFollowDeleteAllStatus = View.GONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		LorviRenAnalytics.onCreate(this);
		
		setContentView(R.layout.activity_personal);
		
		mPager = (TabViewPager) findViewById(R.id.tab_view_pager);
		mPager.setPagerAdapter(new PersonalPagerAdapter(this));
		mPager.setOnTabChangedListener(this);
		
		mTvTitleName = (TextView) findViewById(R.id.title_name);
		
		UserInfoManager manager = UserInfoManager
				.getUserManager(this);
		UserInfo userInfo = manager.getUserInfo(this);
		if (userInfo == null) {
			mTvTitleName.setText(R.string.title_personal);
		} else {
			mTvTitleName.setText(userInfo.getUserName());
		}
		
		
		mDelAllButton = (ImageView) findViewById(R.id.delete_all_history_icon);
		
		mDelAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses literal indices matching the TAB_INDEX constants. The download tab does
				// nothing here, and history and follow each open their own confirmation dialog.
				int currentTab = mPager.getCurrentTab();
				switch(currentTab) {
				case 0:
					break;
				case 1:
					DialogUtil.showClearSeeHistoryDialog(PersonalActivity.this);
					break;
				case 2:
					DialogUtil.showClearFollowDialog(PersonalActivity.this);
					break;
				}
				
				
			}
		});
		// Called last because it switches mPager, which must already exist and have its adapter.
		parseIntent();
	}
	
	public void onBack(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to ActivityStackManager instead of the default finish.
		ActivityStackManager.jumpToMainActivityIfNeeded(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LorviRenAnalytics.trackEvent("click_tab", "my_center");
		LorviRenAnalytics.trackEvent("pv", "my_center");
	}
	
	
	@Override
	public void onGetUserInfo(UserInfo info) {
		if (info != null) {
			mTvTitleName.setText(info.getUserName());
		}
	}
	
	public void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mCurrentTabIndex = intent.getIntExtra(KEY_TAB_INDEX, TAB_INDEX_DOWNLOAD);
			//switch to the index tab
			mPager.setCurrentTab(mCurrentTabIndex);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each known tab reapplies the delete-all visibility and logs a page view tagged with that
		// tab's name. Any other index does nothing.
		int index = mPager.getCurrentTab();
		switch(index) {
		case TAB_INDEX_DOWNLOAD:
			updateClearAllBtVisibility();
			LorviRenAnalytics.trackEvent("pv", "my_center",  "download");
			break;
		case TAB_INDEX_HISTORY:
			updateClearAllBtVisibility();
			LorviRenAnalytics.trackEvent("pv", "my_center",  "history");
			break;
		case TAB_INDEX_FOLLOW:
			updateClearAllBtVisibility();
			LorviRenAnalytics.trackEvent("pv", "my_center",  "follow");
			break;
		}
	}
	
	/**
	 * Logs the click, deletes the history records through the content resolver, then clears the
	 * player cache. No button visibility is changed here.
	 */
	public void clearAllSeeHistory() {
		LorviRenAnalytics.trackEvent("my_center",  "click_history_delete_all",  "");
		// -1 deletes all history records
		Records.delete(getContentResolver(), -1);
		//delete the qvod cache
		PlayUtils.deleteQvodCache();
	}
	
	/**
	 * Stores the history tab's icon visibility, a View visibility constant, and applies it at once
	 * if that tab is current.
	 */
	public void setClearHistoryBtStatus(int val) {
		mHistoryDeleteAllStatus = val;
		updateClearAllBtVisibility();
	}
	
	public void setClearFollowBtStatus(int val) {
		mFollowDeleteAllStatus = val;
		updateClearAllBtVisibility();
	}
	
	public void updateClearAllBtVisibility() {
		int currentTab = mPager.getCurrentTab();
		switch (currentTab) {
			case TAB_INDEX_DOWNLOAD:
				mDelAllButton.setVisibility(View.GONE);
				break;
			case TAB_INDEX_HISTORY:
				mDelAllButton.setVisibility(mHistoryDeleteAllStatus);
				break;
			case TAB_INDEX_FOLLOW:
				mDelAllButton.setVisibility(mFollowDeleteAllStatus);
				break;
		}
	}
}

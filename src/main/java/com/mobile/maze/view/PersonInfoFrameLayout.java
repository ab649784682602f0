/*
 * Shows one friend's content list for a single content type, with an empty-state view. The
 * four-argument constructor stores the type, friend and VIP flag and then calls init, which
 * inflates the empty view, adds it and a PersonInfoListView built from the same values as
 * children, and registers the empty view with the list. onResume logs a page-view event labelled
 * "video" for type 3 and "novel" for type 4, and logs nothing for any other type.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.model.FriendInfo;

public class PersonInfoFrameLayout extends FrameLayout implements ManagableView{

	private int mCurrentType=3;
	private FriendInfo mFriendInfo;
	private Context mContext;
	private Boolean mIsVip;

	/**
	 * This constructor does not call init, so the layout stays without children and onResume sees
	 * the default type 3.
	 */
	public PersonInfoFrameLayout(Context context) {
		super(context);
		
	}
	
	public PersonInfoFrameLayout(Context context, int currentType, FriendInfo friendInfo, Boolean isVip){
		super(context);
		mCurrentType=currentType;
		mFriendInfo=friendInfo;
		mContext=context;
		mIsVip=isVip;
		init();
	}
	
	public void init() {
		View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.share_empty_view,
				this,false);
		addView(emptyView);
		PersonInfoListView personInfoListView=new PersonInfoListView(mContext,mCurrentType,mFriendInfo,mIsVip);
		addView(personInfoListView);
		// The empty view is added as a sibling first, so setEmptyView can switch between it and
		// the list while both share this frame.
		personInfoListView.setEmptyView(emptyView);
	}	
	
	@Override
	public void onResume() {
		switch (mCurrentType) {
		case 3:
			LorviRenAnalytics.trackEvent("pv", "friend_homepage", "video");
			break;
		case 4:
			LorviRenAnalytics.trackEvent("pv", "friend_homepage", "novel");
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		
	}

}

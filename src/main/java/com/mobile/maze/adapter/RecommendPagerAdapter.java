/*
 * A pager with a single video recommendation page. The count follows the one title added in the
 * constructor. Every position, valid or not, gets the video title and a new RecommendViewVideo.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.View;

import com.mobile.maze.R;
import com.mobile.maze.view.RecommendViewVideo;

import java.util.ArrayList;

public class RecommendPagerAdapter extends BasePagerAdapter {

	private ArrayList<String> mTitles = new ArrayList<String>();
	
	public RecommendPagerAdapter(Context context) {
		super(context);
		mTitles.add(mContext.getString(R.string.video_title));
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
		case 0:
			title = mContext.getString(R.string.video_title);
			break;
		default:
			title = mContext.getString(R.string.video_title);
			break;
		}
		return title;
	}

	@Override
	protected View createView(int position) {
		// Every case builds the same view type, and a new view is created on each call.
		View view = null;
		switch (position) {
		case 0:
			view = new RecommendViewVideo(mContext);
			break;
		default:
			view = new RecommendViewVideo(mContext);
			break;
		}

		return view;
	}
}

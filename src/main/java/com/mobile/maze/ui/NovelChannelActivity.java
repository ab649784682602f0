/*
 * Displays the novel channel. It inflates a layout with a title bar and a root LinearLayout, sets
 * the novel title and appends a HotListViewNovel that fills the width and wraps its height.
 */
package com.mobile.maze.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.view.HotListViewNovel;

public class NovelChannelActivity extends BaseActivity {

	private LinearLayout mViewRoot;
	private TextView mTvTitleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_novel_channel);
		
		mViewRoot = (LinearLayout) findViewById(R.id.view_root);
		mTvTitleName = (TextView) findViewById(R.id.title_name);
		
		mTvTitleName.setText(R.string.title_novel);
		HotListViewNovel hotListView = new HotListViewNovel(this);
		mViewRoot.addView(hotListView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * View-taking click handler that routes to the standard back handling.
	 */
	public void onBack(View view){
		onBackPressed();
	}
}

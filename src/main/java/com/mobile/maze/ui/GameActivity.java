/*
 * Embeds the HelloCpp activity as a child window through the LocalActivityManager, placing its
 * decor view at index 0 of the body layout so the rank view declared in the layout draws above it.
 * A broadcast with action com.mobile.maze.game.rank delivers the score string under key_score,
 * fills the rank view and shows it; after that, pressing back finishes this activity. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.mobile.maze.ui;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.crashlytics.android.Crashlytics;
import com.mobile.maze.R;
import com.mobile.maze.view.GameRankView;

import org.cocos2dx.hellocpp.HelloCpp;

public class GameActivity extends ActivityGroup {

	private LocalActivityManager mLocalActivityManager;
	private RelativeLayout mBodyLayout;
	private GameRankView mRankView;

	private View mGameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		setContentView(R.layout.game_layout);
		
		mBodyLayout = (RelativeLayout) findViewById(R.id.body_frame);
		mRankView = (GameRankView) findViewById(R.id.game_rank_view);

		mLocalActivityManager = getLocalActivityManager();

		Intent intent = new Intent(this, HelloCpp.class);

		// The id "game" names the child in the local activity manager, and the decor view of the
		// window it returns is what gets shown.
		Window gameWindow = mLocalActivityManager.startActivity("game", intent);
		mGameView = gameWindow.getDecorView();

		mBodyLayout.addView(mGameView, 0);
		
		registerGameScoreReceiver();

		LorviRenAnalytics.trackEvent("click_tab", "game_entrance");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGameScoreBroadCaseReceiver);
		super.onDestroy();

		// After normal teardown the whole process is ended, which also ends any other activities
		// running in it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
    private BroadcastReceiver mGameScoreBroadCaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mRankView.setScore(intent.getStringExtra("key_score"));
            mRankView.setVisibility(View.VISIBLE);
        }
    };
    
    public void registerGameScoreReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.mobile.maze.game.rank");
        registerReceiver(mGameScoreBroadCaseReceiver, intentFilter);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	int keyCode = event.getKeyCode();
    	// Only the back key's down event while the rank view is visible is consumed; every other
    	// key, including back before a score arrives, goes to the normal dispatch.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN 
    	        && mRankView.getVisibility() == View.VISIBLE) {
    	    finish();
    	    return true;
    	}

    	return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	LorviRenAnalytics.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	LorviRenAnalytics.onPause(this);
    	super.onPause();
    }
}

/*
 * Abstract tab host that inflates the shared list layout, fills or hides the title bar from an
 * intent extra, registers with the activity stack and then hands off to the subclass. Subclasses
 * supply the title text through setTitle and build their content in setupViews, which runs last in
 * onCreate so all base views already exist. An optional popup held in mOptionMenu is dismissed on
 * any touch, on back and on destroy, and the system options menu is switched off.
 */
package com.mobile.maze.ui;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.R;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.widget.CustomizedPopWindow;
import com.mobile.maze.widget.TabViewPager;

public abstract class BaseTabViewPager extends TabActivity {
	public static final String KEY_IS_SHOW_TITLE = "is_show_title";

	protected TextView mTitleName;
	protected View mStub;

	protected TabViewPager mTabViewPager;
	protected CustomizedPopWindow mOptionMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.eshore_applist);

		mTitleName = (TextView) this.findViewById(R.id.title_name);

		// The title shows unless the caller passes false, and an absent extra counts as true; when
		// the title is hidden, setTitle is never called.
		boolean isShowTitle = getIntent().getBooleanExtra(KEY_IS_SHOW_TITLE,
				true);
		if (isShowTitle) {
			mTitleName.setText(setTitle());
		} else {
			this.findViewById(R.id.title).setVisibility(View.GONE);
		}

		ActivityStackManager.add(this);

		setupViews();
	}

	public void onBack(View v) {
		onBackPressed();
	}

	public void goBack(View view) {
		this.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOptionMenu != null && mOptionMenu.isShowing()) {
			mOptionMenu.dismiss();
		}
		ActivityStackManager.remove(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup and only finishes the activity when none is showing.
		if (mOptionMenu != null && mOptionMenu.isShowing()) {
			mOptionMenu.dismiss();
		} else {
			this.finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOptionMenu != null && mOptionMenu.isShowing()) {
			mOptionMenu.dismiss();
		}
		// If the superclass throws IndexOutOfBoundsException while dispatching, the exception is
		// only logged and the touch is reported as handled.
		boolean handled = true;
		try {
			handled = super.dispatchTouchEvent(ev);
		} catch (IndexOutOfBoundsException e) {
			LogUtil.w(BaseTabViewPager.class, e.getMessage());
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	public abstract String setTitle();

	public abstract void setupViews();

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

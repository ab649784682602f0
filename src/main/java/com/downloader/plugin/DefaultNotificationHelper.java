/*
 * Finds the text colours and sizes that the platform's default notification layout uses, so that
 * hand-built notification views can match them. On the first getter call with nothing cached, it
 * builds a legacy Notification with the placeholder title "title" and text "text". It inflates
 * that notification's content view and walks the view tree to find the two matching TextViews,
 * reading their colour and size. The results are kept in fields and in default SharedPreferences
 * under a flag, so later processes load them in the constructor and skip the probe.
 */
package com.downloader.plugin;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.util.PreferenceHelper;
import com.mobile.maze.util.Log;

public class DefaultNotificationHelper {
	private static DefaultNotificationHelper mInstance;

	/**
	 * These fallbacks are read from resources when the class loads, so AppContext.getInstance must
	 * already return a usable context by the first use of this class.
	 */
	private static final int DEFAULT_TITLE_COLOR = AppContext
			.getInstance()
			.getResources()
			.getColor(R.color.notification_default_title_color);
	private static final int DEFAULT_TEXT_COLOR = AppContext
			.getInstance()
			.getResources()
			.getColor(R.color.notification_default_text_color);
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	/**
	 * This becomes true once a probe succeeds or cached values are loaded. While it is false,
	 * every getter runs the probe again.
	 */
	private boolean mHaveColor;

	private final static String DEFAULT_NOTIFICATION_HAVE_VALUE = "default_notification_have_value";
	private final static String NOTIFICATION_TITLE_COLOR = "notification_title_color";
	private final static String NOTIFICATION_TEXT_COLOR = "notification_text_color";
	private final static String NOTIFICATION_TITLE_SIZE = "notification_title_size";
	private final static String NOTIFICATION_TEXT_SIZE = "notification_text_size";

	private static final String TITLE_STRING = "title";
	private static final String TEXT_STRING = "text";

	private int mTextColor;
	private int mTitleColor;
	private float mTitleTextSize;
	private float mTextTextSize;

	public static DefaultNotificationHelper getInstance() {
		if (mInstance == null)
			mInstance = new DefaultNotificationHelper();

		return mInstance;
	}

	/**
	 * The four values are loaded only when the flag was saved. The saved sizes default to 0, which
	 * callers treat as "no size known".
	 */
	private DefaultNotificationHelper() {
		mContext = AppContext.getInstance();
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mHaveColor = mSharedPreferences.getBoolean(
				DEFAULT_NOTIFICATION_HAVE_VALUE, false);
		if (mHaveColor) {
			mTitleColor = mSharedPreferences.getInt(NOTIFICATION_TITLE_COLOR,
					DEFAULT_TITLE_COLOR);
			mTextColor = mSharedPreferences.getInt(NOTIFICATION_TEXT_COLOR,
					DEFAULT_TEXT_COLOR);
			mTitleTextSize = mSharedPreferences.getFloat(
					NOTIFICATION_TITLE_SIZE, 0);
			mTextTextSize = mSharedPreferences.getFloat(NOTIFICATION_TEXT_SIZE,
					0);
		}
	}

	/**
	 * The flag is stored with the values so that the next constructor finds it and skips the
	 * probe.
	 */
	private void saveValues() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DEFAULT_NOTIFICATION_HAVE_VALUE, mHaveColor);
		editor.putInt(NOTIFICATION_TITLE_COLOR, mTitleColor);
		editor.putInt(NOTIFICATION_TEXT_COLOR, mTextColor);
		editor.putFloat(NOTIFICATION_TITLE_SIZE, mTitleTextSize);
		editor.putFloat(NOTIFICATION_TEXT_SIZE, mTextTextSize);
		PreferenceHelper.getInstance().save(editor);
	}

	public int getTitleColor() {
		// Each getter probes lazily, so whichever getter is called first pays for the view
		// inflation.
		if (!mHaveColor)
			getdefaultcolor();

		return mTitleColor;
	}

	public int getTextColor() {
		if (!mHaveColor)
			getdefaultcolor();

		return mTextColor;
	}

	public float getTitleSize() {
		if (!mHaveColor)
			getdefaultcolor();

		return mTitleTextSize;
	}

	public float getTextSize() {
		if (!mHaveColor)
			getdefaultcolor();

		return mTextTextSize;
	}

	@SuppressWarnings("deprecation")
	private void getdefaultcolor() {
		try {
			Notification notification = new Notification();
			// The placeholder strings are what recurseGroup later matches to tell the title view
			// from the text view.
			notification.setLatestEventInfo(mContext, TITLE_STRING,
					TEXT_STRING, null);
			LinearLayout layout = new LinearLayout(mContext);
			ViewGroup group = (ViewGroup) notification.contentView.apply(
					mContext, layout);
			recurseGroup(group);
			mHaveColor = true;
			saveValues();
			layout.removeAllViews();
		} catch (Exception e) {
			// On any failure the fallback colours and zero sizes are used. mHaveColor stays false,
			// so the next getter tries again, and nothing is saved.
			mTitleColor = DEFAULT_TITLE_COLOR;
			mTextColor = DEFAULT_TEXT_COLOR;
			mTitleTextSize = 0;
			mTextTextSize = 0;
			Log.w(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void recurseGroup(ViewGroup gp) {
		final int count = gp.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (gp.getChildAt(i) instanceof TextView) {
				TextView tv = (TextView) gp.getChildAt(i);
				if (TextUtils.equals(tv.getText(), TITLE_STRING)) {
					mTitleColor = tv.getTextColors().getDefaultColor();
					// The size comes back in pixels and is divided by scaledDensity to get scaled
					// pixels. For example, 21 px at a scaledDensity of 1.5 gives 14.
					mTitleTextSize = tv.getTextSize();
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					mTitleTextSize = mTitleTextSize / metrics.scaledDensity;
				} else if (TextUtils.equals(tv.getText(), TEXT_STRING)) {
					mTextColor = tv.getTextColors().getDefaultColor();
					mTextTextSize = tv.getTextSize();
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					mTextTextSize = mTextTextSize / metrics.scaledDensity;
				}
			} else if (gp.getChildAt(i) instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) gp.getChildAt(i);
				recurseGroup(vg);
			}
		}
	}

}

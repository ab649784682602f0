/*
 * Shows one web page, given by URL and title extras, in an HTML5 web view under a title bar.
 * onCreate reads the extras, finishes the activity when the URL has no host, and otherwise starts
 * the load. The web view client shows a progress view on the first page start, and a TimerHandler
 * hides it after five seconds if no page finish has done so first. The chrome client places
 * full-screen video views in a black holder over the activity content. Back steps out of that
 * view, then through the web history, then closes the activity.
 */
package com.mobile.maze.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mobile.maze.R;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.widget.AlwaysMarqueTextView;
import com.mobile.maze.widget.Html5WebView;

import java.lang.ref.WeakReference;

public class BaseWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = BaseWebViewActivity.class.getSimpleName();

	public static final String EXTRAS_KEY_TITLE = "EXTRAS_KEY_TITLE";
	public static final String EXTRAS_KEY_URL = "EXTRAS_KEY_URL";
	public static final String EXTRAS_KEY_FULL_SCREEN = "full_screen";

	private static final boolean SHOW_PROGRESS_DIALOG_WHEN_LOADING = true;

	/**
	 * Fills the holder and centers the video view inside it; one static instance is shared by
	 * every activity instance.
	 */
	public static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
			Gravity.CENTER);

	/**
	 * milliseconds to dismiss the progress dialog.
	 */
	private static final int DISMISS_DIALOG_DELAY_MS = 5000;

	private String mTitle;
	private String mUrl;
	private String mHost;

	private AlwaysMarqueTextView mTvTitle;
	private Html5WebView mWebView;
	private MyWebChromeClient mWebChromeClient;

	private TimerHandler mTimerHandler;


	/**
	 * Progress shown on the first page load; hidden when the page finishes or
	 * after {@link #DISMISS_DIALOG_DELAY_MS}, whichever comes first.
	 */
	private View mProgressView;

	// views of full screen
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private View mVideoProgressView;

	private ViewGroup mActivityContent;

	/**
	 * Set true by loadWebPage and cleared by the first onPageStarted, so only the first page start
	 * shows the progress view and arms the timer.
	 */
	private volatile boolean mIsLoadingFirstTime;

	public boolean mFullScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFullScreen = getIntent().getBooleanExtra(EXTRAS_KEY_FULL_SCREEN,
				false);
		// The full-screen flag goes on the window before setContentView; the title bar is hidden
		// afterward because it only exists once the layout is inflated, and landscape is requested
		// at the end of onCreate.
		if (mFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_base_webview);
		// initViews must run before getIntentExtras, which writes the title into mTvTitle, and the
		// handler must exist before loadWebPage because onPageStarted posts to it.
		initViews();
		if (mFullScreen) {
			findViewById(R.id.title).setVisibility(View.GONE);
		}
		mTimerHandler = new TimerHandler(this);
		if (getIntentExtras()) {
			loadWebPage();
		} else {
			// A missing or hostless URL closes the activity, but onCreate still continues, so the
			// orientation request below can still run.
			finish();
		}
		if (mFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending dismiss message, which is always sent with what 0.
		mWebView.stopLoading();
		mTimerHandler.removeMessages(0);
	}

	/**
	 * @return true if all necessary extras has get from intent, <code>false</code>
	 * otherwise.
	 */
	private boolean getIntentExtras() {
		boolean loaded = false;
		Intent intent = getIntent();
		mTitle = intent.getStringExtra(EXTRAS_KEY_TITLE);
		mUrl = intent.getStringExtra(EXTRAS_KEY_URL);
		LogUtil.d(TAG, "getIntentExtras, title: " + mTitle + ", url: " + mUrl);
		// Succeeds only when the URL parses to a host. A full URL with scheme and host passes,
		// while a bare path such as page.html has a null host, returns false and leaves the title
		// unset.
		if (!TextUtils.isEmpty(mUrl)) {
			Uri uri = Uri.parse(mUrl);
			if (uri != null) {
				mHost = uri.getHost();
				if (mHost != null) {
					mTvTitle.setText(mTitle);
					loaded = true;
				}
			}
		}
		return loaded;
	}

	private void initViews() {
		mActivityContent = (ViewGroup) findViewById(android.R.id.content);
		mTvTitle = (AlwaysMarqueTextView) findViewById(R.id.title_name);
		mTvTitle.setOnClickListener(this);
		mProgressView = findViewById(R.id.progress_container);
		mWebView = (Html5WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load every link itself instead of handing it
				// to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.d(TAG, "onPageStarted, url: " + url);
				if (mIsLoadingFirstTime) {
					mIsLoadingFirstTime = false;
					mProgressView.setVisibility(View.VISIBLE);
					mTimerHandler.sendEmptyMessageDelayed(0,
							DISMISS_DIALOG_DELAY_MS);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.d(TAG, "onPageFinished, url: " + url);
				// Runs for every finished page, so it also hides the progress view early if the
				// first page finishes before the timer fires.
				mProgressView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.d(TAG, "onReceivedError, url: " + failingUrl);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.FROYO)
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				LogUtil.d(TAG, "onReceivedSslError");
			}
		});

		mWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	private void loadWebPage() {
		mIsLoadingFirstTime = true;
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvTitle) {
			finish();
		}
	}

	private static class TimerHandler extends Handler {

		private static final int WHAT_DISMISS_DIALOG = 0;

		private final WeakReference<BaseWebViewActivity> mWeakRef;

		public TimerHandler(BaseWebViewActivity activity) {
			super();

			if (activity == null) {
				throw new IllegalArgumentException("activity should not be null");
			}

			// Holding the activity weakly lets a delayed message outlive the activity without
			// keeping it in memory; handleMessage then finds null or a finishing activity and does
			// nothing.
			mWeakRef = new WeakReference<BaseWebViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseWebViewActivity activity = mWeakRef.get();
			if ((activity == null) || activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case WHAT_DISMISS_DIALOG:
				LogUtil.d(TAG, "TimerHandler, dismiss progress dialog");
				activity.mProgressView.setVisibility(View.GONE);
				break;

			}
		}

	}

	/**
	 * Black container for a full-screen video view. Returning true from onTouchEvent consumes
	 * touches that reach it so they do not fall through to the page beneath. Attribute
	 * recomputation for children is deferred to a posted runnable that runs later on the UI
	 * thread.
	 */
	public static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

		private void superRecomputeViewAttributes(View child) {
			super.recomputeViewAttributes(child);
		}

		@Override
		public void recomputeViewAttributes(final View child) {
			post(new Runnable() {
				@Override
				public void run() {
					superRecomputeViewAttributes(child);
				}
			});
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@SuppressWarnings("deprecation")
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate, e.g. an estimated 5 MB database gets a 10 MB quota; the
			// app cache callback below doubles requiredStorage the same way.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		// 播放网络视频时全屏会被调用的方法
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view is shown at a time; a second request is refused at once by
			// telling its callback the view is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer = new FullscreenHolder(BaseWebViewActivity.this);// FullscreenHolder为自定义Framelayout类
			mCustomViewContainer.setBackgroundColor(Color.BLACK);
			mCustomViewContainer
					.setLayoutParams(new android.view.ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
			mCustomView = view;
			mCustomViewCallback = callback;
			// The holder is added on top of android.R.id.content, so the web view stays in place
			// underneath and is restored just by removing the holder.
			mActivityContent.addView(mCustomViewContainer);
		}

		// 视频播放退出全屏会被调用的
		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}

			mActivityContent.removeView(mCustomViewContainer);
			mCustomViewContainer.removeView(mCustomView);

			mCustomView = null;
			mCustomViewContainer = null;
			// The callback is notified only after both views are detached and the fields cleared,
			// so a null mCustomView again means nothing is showing and onBackPressed returns to
			// web history.
			mCustomViewCallback.onCustomViewHidden();
		}

		// 视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once on first request and reused for later videos.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(BaseWebViewActivity.this);
				mVideoProgressView = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		 }
	}

	@Override
	public void onBackPressed() {
		// mCustomViewContainer is non-null exactly while a full-screen view is shown, so back
		// leaves the video first.
		if (mCustomViewContainer != null) {
			mWebChromeClient.onHideCustomView();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

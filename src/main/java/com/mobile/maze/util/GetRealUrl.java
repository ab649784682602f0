/*
 * Resolves a playback address by loading a fixed helper page in a hidden WebView, then loading the
 * caller's URL once that page finishes, and passing back whatever string the page's script sends
 * through the "jsInterface" bridge. One shared instance owns a single WebView, created lazily, and
 * a weak reference to the latest listener. Each call replaces that listener, so only the most
 * recent request is answered. All WebView work and listener callbacks run on the main looper
 * through mMainHandler.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 *  获取真实播放地址
 */
public class GetRealUrl {

	public static final String TAG = GetRealUrl.class.getSimpleName();
	
	private static final String SCRIPT_URL = "http://203.0.113.10/static/geturl.html";

	public interface GetRealUrlListener {
		void onGetUrl(String url);
	}

	private WeakReference<GetRealUrlListener> mListener;
	private static GetRealUrl sGetRealUrl;

	private Context mContext;
	private WebView mWebView = null;
	private Handler mMainHandler;

	private GetRealUrl(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// Activity; only the first caller's context is ever used.
		mContext = context.getApplicationContext();
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	public static GetRealUrl getInstance(Context context) {
		if (sGetRealUrl == null) {
			synchronized (GetRealUrl.class) {
				if (sGetRealUrl == null) {
					sGetRealUrl = new GetRealUrl(context);
				}
			}
		}
		return sGetRealUrl;
	}

	public final void getRealUrl(String url, GetRealUrlListener listener) {
		if (!TextUtils.isEmpty(url) && listener != null) {
			// Held weakly, so this singleton does not keep the listener alive; if it is collected,
			// the result is dropped.
			mListener = new WeakReference<GetRealUrlListener>(listener);
			final MyWebViewClient myWebViewClient = new MyWebViewClient(url);
			// WebView must be created and driven on the main thread, hence the post.
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mWebView == null) {
						mWebView = new WebView(mContext);
						WebSettings ws = mWebView.getSettings();
						ws.setJavaScriptEnabled(true);
						ws.setSupportZoom(false);
						ws.setSaveFormData(false);
						ws.setSavePassword(false);
					}
					mWebView.addJavascriptInterface(new runJavaScript(),
							"jsInterface");
					mWebView.loadUrl(SCRIPT_URL);
					mWebView.setWebViewClient(myWebViewClient);
					mWebView.setWebChromeClient(new WebChromeClient(){
						public boolean onConsoleMessage(ConsoleMessage cm) {
							  LogUtil.d(TAG, cm.message() + " -- From line "
							                       + cm.lineNumber() + " of "
							                       + cm.sourceId());
							       // Returning true marks the console message as handled.
							       return true;
							    }
					});
				}
			});
		}
	}

	private class MyWebViewClient extends WebViewClient {
		private String mUrl;

		private MyWebViewClient(String url) {
			this.mUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.d(TAG, "onPageFinished");
			// The first finish is the helper page, which triggers loading mUrl; clearing it means
			// the second finish, for mUrl itself, loads nothing more.
			if (!TextUtils.isEmpty(this.mUrl)) {
				LogUtil.d(TAG, "javascript:javaCaller in onPageFinished");
				LogUtil.d(TAG, "scriptString is # " + mUrl);
				view.loadUrl(mUrl);
				mUrl = null;
			}
		}
	}

	public final class runJavaScript {
		@JavascriptInterface
		public void runOnAndroidJavaScript(final String value) {

			// Bridge methods are called off the main thread, so the listener call is posted to the
			// main looper.
			LogUtil.d(TAG,"runOnAndroidJavaScript:" + value);
			if (mListener != null && mListener.get() != null) {
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.get().onGetUrl(value);
					}
				});
			}
		}
	}
}

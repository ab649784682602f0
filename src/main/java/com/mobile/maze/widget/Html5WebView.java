/*
 * A WebView that configures itself on creation: JavaScript, DOM storage, a web database and an
 * application cache are enabled, the database and cache live in app-private directories, and
 * saving form data is off. Setup is skipped in the layout editor. The view destroys itself when
 * detached, so an instance cannot be shown again after it leaves the window.
 */
package com.mobile.maze.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Html5WebView extends WebView {
	
	public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public Html5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Html5WebView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		if(!isInEditMode()) {
			initWebSettings();
			initWebView();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings(){
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
            webSettings.setDatabaseEnabled(true);
            final Context context = getContext();
            // getDir creates the directory if it does not exist yet.
            String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dir);
        
        webSettings.setAppCacheEnabled(true);
        // The cache limit is 8 MiB: 8 * 1024 * 1024 = 8388608 bytes.
        webSettings.setAppCacheMaxSize(8*1024*1024);
        String cacheDir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDir);
	}
	
	private void initWebView(){
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroy() ;
	}

}

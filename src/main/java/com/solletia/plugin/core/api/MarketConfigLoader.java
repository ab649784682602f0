/*
 * Fetches three remote configuration files over HTTP. Each load builds an HttpConnection, gives it
 * the shared callback, a task type number and a parser for that file, then queues it on the
 * context's ConnectionManager. All three loads report to the one callback passed to the
 * constructor, so that callback can tell the results apart only by task type or parsed result. The
 * loads don't depend on each other's order.
 */
package com.solletia.plugin.core.api;

import android.content.Context;

import com.solletia.player.utils.http.ConnectionManager;
import com.solletia.player.utils.http.HttpCallback;
import com.solletia.player.utils.http.HttpConnection;
import com.solletia.plugin.core.api.mapping.result.FullVerDefParser;
import com.solletia.plugin.core.api.mapping.result.FullVerParser;
import com.solletia.plugin.core.api.mapping.result.PluginMarketParser;

/**
 * 加载插件市场相关的配置
 */
public final class MarketConfigLoader {
	
	/**
	 * Shared by every request this loader submits; it is set once in the constructor.
	 */
	private HttpCallback callback;
	
	public MarketConfigLoader(HttpCallback callback) {
		this.callback = callback;
	}
	
	//市场 SDK 配置
	public final void loadMarketsSdk(Context context) {
		String url = "http://android.dl.player-service.example/android/markets_sdk.cfg";
		HttpConnection conn = new HttpConnection(url);
		conn.setCallback(callback);
		// Task type 2 is distinct from the 1 and 0 used by the other two loads, which lets the
		// shared callback tell this response apart.
		conn.setTaskType(2);
		conn.setParser(new FullVerParser());
		ConnectionManager httpManager = ConnectionManager.getInstance(context);
		httpManager.submit(conn);
	}
	
	//版本配置
	public final void loadVersionConfig(Context context) {
		String url = "http://android.dl.player-service.example/android/version.cfg";
		HttpConnection conn = new HttpConnection(url);
		conn.setCallback(callback);
		conn.setTaskType(1);
		conn.setParser(new FullVerDefParser());
		ConnectionManager.getInstance(context).submit(conn);
	}
	
	//市场更新配置
	public final void loadMarketUpdate(Context context) {
		String url = "http://android.dl.player-service.example/android/markets_sdk_update.cfg";
		HttpConnection conn = new HttpConnection(url);
		conn.setCallback(callback);
		conn.setTaskType(0);
		conn.setParser(new PluginMarketParser());
		ConnectionManager.getInstance(context).submit(conn);
	}
	
}

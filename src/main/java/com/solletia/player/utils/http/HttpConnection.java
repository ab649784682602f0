/*
 * Holds one request's URL, parser, callback and task type; connect fetches the text with
 * HttpUtils.get, parses it and reports the outcome on the calling thread.
 */
package com.solletia.player.utils.http;

import java.util.Collections;

/**
 * 一次异步 GET 请求：由 ConnectionManager 执行，取回的文本交给解析器，结果回调给 HttpCallback
 */
public final class HttpConnection {

	private final String url;
	private HttpCallback callback;
	private int taskType;
	private HttpParser parser;

	public HttpConnection(String url) {
		this.url = url;
	}

	public void setCallback(HttpCallback callback) {
		this.callback = callback;
	}

	/**
	 * 任务类型，原样回传给 HttpCallback.onResult 的 type
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setParser(HttpParser parser) {
		this.parser = parser;
	}

	/**
	 * 请求并解析；成功时回调 header 1 和解析结果，任何失败回调 header 0 和 null
	 */
	void connect() {
		int header = 0;
		Object data = null;
		try {
			// Any exception, whether from an unset parser, a non-2xx status or a parse error,
			// leaves header 0 and data null.
			data = parser.parse(HttpUtils.get(url, Collections.<String, String>emptyMap()));
			header = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onResult(header, data, taskType);
		}
	}
}

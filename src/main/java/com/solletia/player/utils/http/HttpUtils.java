/*
 * Blocking GET and POST helpers over HttpURLConnection with 15-second timeouts; both go through
 * readResponse, which checks the status before reading, and both disconnect in finally.
 */
package com.solletia.player.utils.http;

import com.mobile.maze.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求；状态码不是 2xx 时抛出 HttpConnectionResultException
 */
public final class HttpUtils {

	/**
	 * GET 请求，query 中的参数编码后接在 url 后面，返回响应文本
	 */
	public static String get(String url, Map<String, String> query) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : query.entrySet()) {
			sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			sep = '&';
		}
		HttpURLConnection conn = open(sb.toString());
		try {
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST 请求，body 以 UTF-8 发送，headers 为请求头
	 */
	public static void post(String url, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// The response body is read and dropped, but the status check still throws for non-2xx
			// replies.
			readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// openConnection does not contact the server yet; network traffic starts at
		// getResponseCode or getOutputStream.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Checked first because getInputStream on an error status would throw a plain IOException
		// without the code.
		if (code < 200 || code >= 300) {
			throw new HttpConnectionResultException(code);
		}
		InputStream in = conn.getInputStream();
		try {
			return IOUtil.stream2String(in);
		} finally {
			in.close();
		}
	}
}

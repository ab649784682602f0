/*
 * Carries the status of a non-2xx response; as an IOException it reaches callers through their
 * ordinary IO error handling.
 */
package com.solletia.player.utils.http;

import java.io.IOException;

/**
 * 服务端已应答，但状态码不是 2xx
 */
public class HttpConnectionResultException extends IOException {

	private final int errorCode;

	public HttpConnectionResultException(int errorCode) {
		super("HTTP " + errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * HTTP 状态码
	 */
	public int getErrorCode() {
		return errorCode;
	}
}

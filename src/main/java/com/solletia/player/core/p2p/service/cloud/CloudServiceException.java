/*
 * Carries the error code of a failed cloud call; the message is "cloud error " followed by the
 * code, e.g. "cloud error 5".
 */
package com.solletia.player.core.p2p.service.cloud;

/**
 * 云服务调用失败，带错误码
 */
public class CloudServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public CloudServiceException(int errorCode) {
		super("cloud error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

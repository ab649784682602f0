/*
 * Holds a session id and key that the rest of the package can see directly; cleanSession resets
 * them to null and 0.
 */
package com.solletia.player.core.p2p.service.cloud;

/**
 * 云服务会话
 */
public class Session {
	String sessionId;
	int key;

	public Session(String sessionId, int key) {
		this.sessionId = sessionId;
		this.key = key;
	}

	/**
	 * 清除会话信息，之后会话不再可用
	 */
	public void cleanSession() {
		sessionId = null;
		key = 0;
	}
}

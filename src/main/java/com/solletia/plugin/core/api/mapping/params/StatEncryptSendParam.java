/*
 * Envelope sent to the statistics server, written under the explicit keys "crc", "key" and
 * "content"; only setters exist, so the fields carry the annotations.
 */
package com.solletia.plugin.core.api.mapping.params;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 发送给统计端的加密包：content 为加密后的统计 JSON 列表，crc 为其中第 key % 条数 条的校验值
 */
public class StatEncryptSendParam {

	@JsonProperty("crc")
	private long crc;

	@JsonProperty("key")
	private int key;

	@JsonProperty("content")
	private String content;

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Public fields let Jackson fill url and md5 directly.
 */
package com.solletia.plugin.core.api.mapping.result;

/**
 * 全版本的下载信息
 */
public class UpdateInfo {
	public String url;
	public String md5;
}

/*
 * Public fields filled by Jackson; an absent versionCode stays 0.
 */
package com.solletia.plugin.core.api.mapping.result;

/**
 * 插件的下载信息
 */
public class UpdatePluginInfo {
	public int versionCode;
	public String url;
	public String md5;
}

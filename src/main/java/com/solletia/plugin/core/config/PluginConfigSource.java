package com.solletia.plugin.core.config;

/**
 * 插件的配置信息，由 PluginPaths.applyConfig 读入
 */
public interface PluginConfigSource {
	/** 插件 id，即渠道 */
	String getPluginId();

	/** 插件目录（相对存储根目录） */
	String getPluginDir();

	/** 插件的 AES 密钥 */
	String getQlak();
}

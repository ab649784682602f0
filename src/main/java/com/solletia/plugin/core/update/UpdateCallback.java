package com.solletia.plugin.core.update;

/**
 * UpdateManager2 的更新通知，在主线程上回调
 */
public interface UpdateCallback {
	/** 有新版本的插件 */
	void showUpgradeDialog();

	/** 建议升级到全版本 */
	void showUpdateDialog();
}

/*
 * Lifecycle events of one DownloadTask: prepare, start, percentage progress, then completion or an
 * error code.
 */
package com.solletia.player.utils.http.download;

/**
 * DownloadTask 的下载事件，在下载线程上回调
 */
public interface DownloadCallback {
	void onPrepare();

	void onStart();

	/**
	 * @param progress 已下载的百分比 0-100
	 */
	void onProgress(int progress);

	void onComplete();

	void onStop();

	/**
	 * @param error 1 表示网络或文件读写失败
	 */
	void onError(int error);
}

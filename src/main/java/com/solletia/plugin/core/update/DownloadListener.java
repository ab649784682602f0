/*
 * Receives download events for UpdateService and turns them into notification updates, handler
 * messages or stopping the service. Progress goes to the service handler as message 1 with the
 * percentage as its object. On completion a separate thread checks the temp file's MD5 and then
 * posts completion or failure; after a failure it retries the download once before stopping the
 * service.
 */
package com.solletia.plugin.core.update;

import android.os.Message;

import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.http.download.DownloadCallback;
import com.solletia.plugin.PluginString;


final class DownloadListener implements DownloadCallback {
	
	final UpdateService service; // 引用外面的类
	
	DownloadListener (UpdateService service) {
		this.service = service;
	}
	
	@Override
	public final void onStart() {
		LogUtils.debug("UpdateService", "开始下载");
	}
	
	@Override
	public final void onStop() {
		LogUtils.debug("UpdateService", "停止下载");
		service.stopSelf();
	}

	@Override
	public final void onError(int error) {
		LogUtils.debug("UpdateService", "下载失败！错误码：" + error);
		// Only error code 1 changes the notification text; every error stops the service.
		switch (error) {
		case 1:
			service.updateNotificationText(service.getString(PluginString.download_error));
			break;
		}	
		service.stopSelf();
	}

	@Override
	public final void onProgress(int progress) {
		LogUtils.debug("UpdateService", "下载中 " + progress);
		Message msg = service.handler.obtainMessage(1);
		msg.obj =  progress;
		service.handler.sendMessage(msg);
	}

	@Override
	public final void onPrepare() {
		LogUtils.debug("UpdateService", "准备下载");
	}
	
	@Override
	public final void onComplete() {
		// 校验MD5是否正确，如果正确在进行别的操作，如果MD5不正确，需要进行下载重试
		new Thread() {
			public void run() {
				boolean succ = false;
				LogUtils.debug("UpdateService", "checkMD5 mApkMd5: " + service.apkMd5 + " mApkTempSavePath: " + service.tempSavePath);
				// A missing or empty MD5 counts as a failed check, so it takes the same retry path
				// as a mismatch.
				if (service.apkMd5 == null || service.apkMd5.equals("")) {
					service.handler.sendEmptyMessage(ServiceHandler.DOWNLOAD_FAILED);
				} else {
					if (FileUtils.checkMd5(service.apkMd5, service.tempSavePath)) {
						succ = true;
					} else {
						LogUtils.debug("UpdateService", "checkMD5 检查失败");
						service.handler.sendEmptyMessage(ServiceHandler.DOWNLOAD_FAILED);
					}
				}
				
				if (succ) {
					// Completion goes through the service handler after the progress messages, so
					// its notification text is the last one set.
					service.handler.sendEmptyMessage(ServiceHandler.DOWNLOAD_COMPLETE);
				} else {
					// retryCount lives on the service, so the first failure deletes the temp file
					// and downloads again, and the second failure stops the service.
					service.retryCount++;
					if (service.retryCount == 1) {
						FileUtils.deleteFile(service.tempSavePath);
						service.startDownload();
					} else {
						service.stopSelf();
					}
				}
				LogUtils.debug("UpdateService", "update thread end.");
			}
		}.start();
	}
	
}

/*
 * Background service that downloads one APK to a temp path and shows its progress in a single
 * notification. onCreate prepares the handler and the notification. onStart reads the URL, MD5 and
 * paths from the start intent and begins the download unless the URL is empty. DownloadListener
 * feeds events back through the handler and retryCount. On destroy the notification is cancelled
 * unless the download completed, and the process is ended.
 */
package com.solletia.plugin.core.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.StorageUtils;
import com.solletia.player.utils.StringUtil2;
import com.solletia.plugin.PluginDrawable;
import com.solletia.plugin.PluginId;
import com.solletia.plugin.PluginLayout;
import com.solletia.plugin.PluginString;

import java.io.File;

/**
 * APK下载的服务
 */
public class UpdateService extends Service {

	private NotificationManager notificationManager;
	Notification notification;	// 消息通知状态栏
	public String url = null;
	public String fileName = null;// 文件名
	public String apkMd5 = null;	// APK对应的MD5
	public String savePath = null;// APK保存路径
	public String tempSavePath = null; // APK下载临时目录
	ServiceHandler handler = null; // 异步handler
	/**
	 * Incremented from the MD5 check thread started by DownloadListener; one retry is allowed.
	 */
	volatile int retryCount = 0; // 重试次数
	/**
	 * ServiceHandler clears this on completion so the finished notification outlives the service.
	 */
	boolean needDismissNotify = true; // 是否要结束通知栏消息
	private UpdateBinder binder = new UpdateBinder(this); // 绑定

	// 开始下载
	final void startDownload() {
		String pkg = StorageUtils.getExternalDir();
		// Without an existing external storage directory or a URL, this returns without starting a
		// download or stopping the service.
		if (pkg == null) {
			return;
		}
		File path = new File(pkg);
		if (!path.exists()) {
			return;
		}

		if (null == url) {
			return;
		}

		// Both the final and the temp file are removed first, so an earlier file cannot pass the
		// MD5 check after this download.
		FileUtils.deleteFile(savePath); // 删除之前下载的文件
		FileUtils.deleteFile(tempSavePath); // 删除临时下载目录

		// 开始下载
		com.solletia.player.utils.http.download.DownloadTask download = new com.solletia.player.utils.http.download.DownloadTask(this, url, tempSavePath);
		download.setListener(new DownloadListener(this));
		download.init();
		download.start();
	}

	final void updateNotificationText(String info) {
		// 更新通知状态栏的文本
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setTextViewText(PluginId.notify_text, info);
		notificationManager.notify(999999, notification);
	}

	public IBinder onBind(Intent intent) {
		LogUtils.warn("UpdateService", "onBind() called");

		return binder;
	}

	public void onCreate() {
		LogUtils.warn("UpdateService", "onCreate() called");
		super.onCreate();

		handler = new ServiceHandler(this);

		// 初始化Notification状态
		LogUtils.debug("UpdateService", "--------- initNotification --------------");
		notificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);

		PendingIntent intent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		notification = new Notification();
		notification.icon = PluginDrawable.notify_icon;
		notification.tickerText = getString(PluginString.update_ticker);
		notification.contentIntent = intent;
		notification.contentView = new RemoteViews(getPackageName(), PluginLayout.update_notification);
		// The bar starts at 0 of 100 until the first progress message.
		notification.contentView.setProgressBar(PluginId.notify_progress, 100, 0, false);

		notificationManager.notify(999999, notification);
	}

	public void onDestroy() {
		LogUtils.warn("UpdateService", "onDestroy() called" + " mNeedDismissNotify: " + needDismissNotify);
		super.onDestroy();

		if (needDismissNotify) {
			notificationManager.cancel(999999);
		}

		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void onStart(Intent intent, int startId) {
		LogUtils.warn("UpdateService", "onStart() called");
		super.onStart(intent, startId);

		// 如果下载地址无效，需要结束自身
		boolean close;

		if (intent != null) {

			String url, md5, savePath, savePathTemp;
			Bundle bundle = intent.getExtras();
			url = bundle.getString("URL");
			md5 = bundle.getString("MD5");
			savePath = bundle.getString("SAVE_PATH");
			savePathTemp = bundle.getString("SAVE_TEMP_PATH");
			// 初始化参数
			close = this.initIntent(url, md5, savePath, savePathTemp);

		} else {
			// A null intent gives no URL, so the service stops.
			close = true;
		}
		
		if (close) {
			this.stopSelf();
			return;
		}

		// 开始下载
		startDownload();
	}
	
	public boolean onUnbind(Intent intent) {
		LogUtils.error("UpdateService", "onUnbind() called");
		return super.onUnbind(intent);
	}

	/**
	 * Returns true, meaning stop the service, only when StringUtil2 reports the URL empty;
	 * otherwise it stores the values and derives fileName from the save path for the progress
	 * text.
	 */
	private boolean initIntent(String u, String md5, String save, String saveTemp) {
		LogUtils.debug("UpdateService", "initIntent - url:" + u);
		// 将相应变量初始化，如果URL下载地址无效，则不进行下载，直接结束服务
		if (StringUtil2.isEmpty(u)) {
			return true;
		} else {
			url = u;
			apkMd5 = md5;
			savePath = save;
			tempSavePath = saveTemp;
			fileName = FileUtils.getFileName(save);
			return false; // 返回是否结束服务
		}
	}

}

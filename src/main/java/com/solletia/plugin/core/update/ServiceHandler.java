/*
 * Applies download events to UpdateService on the looper that was current when it was built, which
 * is the thread running the service's onCreate. Progress updates the bar and text. Completion
 * renames the temp file to the final path, opens the package installer and stops the service.
 * Failure only changes the notification text.
 */
package com.solletia.plugin.core.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.PluginId;
import com.solletia.plugin.PluginString;

import java.io.File;

final class ServiceHandler extends Handler
{
	final UpdateService service; // 外围类
	
	static final int UPDATE_PROGRESS = 1;
	static final int DOWNLOAD_COMPLETE = 2;
	static final int DOWNLOAD_FAILED = 3;
	
	ServiceHandler (UpdateService service) {
		this.service = service;
	}
	
  public final void handleMessage(Message msg)
  {
  	switch(msg.what)
  	{
  	case UPDATE_PROGRESS:
  	{
  		// 首先去得到download的进度信息
  		final int progress = (Integer)msg.obj;
  		// 格式化进度信息
  		String info = String.format(service.getString(PluginString.download_progress), service.fileName, progress);
  		// The bar's maximum is 100, so progress is expected as a percentage.
  		service.notification.contentView.setProgressBar(PluginId.notify_progress, 100, progress, false);
  	  service.updateNotificationText(info);  		  		
  		LogUtils.debug("UpdateService", "-------progress = " + progress + " info: " + info);
  	}
	  break;
	  
	  case DOWNLOAD_COMPLETE:
	  {
	  	// Cleared so onDestroy leaves the finished notification visible instead of cancelling it.
	  	service.needDismissNotify = false;
	  
	  	// 建立正确的apk路径
	  	FileUtils.rename(service.tempSavePath, service.savePath);
	  	// 安装APK
	  	Intent intent = new Intent(Intent.ACTION_VIEW);
	  	intent.setDataAndType(Uri.fromFile(new File(service.savePath)), "application/vnd.android.package-archive");
	  	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	  	service.startActivity(intent);
	  	
	  	// 下载完成
	  	PendingIntent downcomplete = PendingIntent.getActivity(service, 0, intent, 0);
	  	// Tapping the finished notification opens the installer again with the same intent.
	  	service.notification.contentIntent = downcomplete;
	  	service.updateNotificationText(service.getString(PluginString.download_complete));
	  	service.stopSelf();
	  }
	  break;
	  
	  case DOWNLOAD_FAILED:
	  	// 下载失败
	  	service.updateNotificationText(service.getString(PluginString.update_failed));
	  	// Stopping or retrying after a failure is left to DownloadListener.
	  	break;
  	}  	  	    
  }	
}

/*
 * Decides when to look for a newer full build or plugin package, and starts fetching or installing
 * it. checkUpgrade limits server checks to one per day and skips them while UpdateService runs.
 * Results come back through onResult, which routes them by type to handlers that pick the entry
 * for this channel, plus the CPU architecture for plugins. A newer plugin is announced by posting
 * message 257 to ManagerHandler on the main looper; upgradePlugin then installs an already
 * downloaded file whose MD5 matches, or starts UpdateService to download it.
 */
package com.solletia.plugin.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.solletia.player.utils.AppUtils;
import com.solletia.player.utils.CpuUtil;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.StringUtil2;
import com.solletia.player.utils.http.HttpCallback;
import com.solletia.plugin.core.api.MarketConfigLoader;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;
import com.solletia.plugin.core.api.mapping.result.UpdatePluginInfo;
import com.solletia.plugin.core.config.PluginPaths;
import com.solletia.plugin.core.config.UpdatePrefs;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public final class UpdateManager2 implements HttpCallback {
	
	private Handler handler;
	private Context context;		// Java上下文
	
	private MarketConfigLoader updateChecker; // 读取配置类
	/**
	 * Stays 0 until checkUpgrade reads the package version, so before that any plugin entry with a
	 * positive version code counts as newer.
	 */
	private int currentVersionCode = 0; // 当前的版本号
		
	// 和更新相关的时间间隔常量
	private final long oneDayMillis = 24 * 3600 * 1000;   //一天 = 86400000毫秒
	private final long oneWeekMillis = 7 * oneDayMillis;  //一周 = 604800000毫秒
	private final long oneMonthMillis = 30 * oneDayMillis; //一月 = 2592000000毫秒
	
	/**
	 * Channel read from PluginPaths at construction; it selects the entry in both result maps.
	 */
	private String platformKey = "";
	/**
	 * volatile so that upgradePlugin sees the values handlePluginMap wrote on whatever thread
	 * delivered the result.
	 */
	private volatile String pluginUrl = null, pluginMd5 = null;
	UpdateCallback listener; // 回调通知接口
	
	private static final int MSG_DO_PLUGIN_RESULT = 257;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param ctx Java上下文
	 * @param listener 回调接口
	 */
	public UpdateManager2 (Context ctx, UpdateCallback listener) {
		this.context = ctx;
		platformKey = PluginPaths.getChannel();
		handler = new ManagerHandler(this, this.context.getMainLooper());
		updateChecker = new MarketConfigLoader(this); // 读取插件配置
		this.listener = listener;
	}
	
	// 安装APK
	private void installApk(String pathApk) {
		Log.d("UpdateManager", "installApk path: " + pathApk);
		File apkfile = new File(pathApk);
		if (!apkfile.exists()) {
			return;
		}
		
		// 安装APK		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * 升级全版本
	 * 参数1 从配置文件读出来的URL
	 * 参数2 从配置文件读出来的MD5
	 * 
	 */
	private void upgradeToFullVersion(String u, String md5) {		
		Log.d("UpdateManager", "excuteUpgradeToFullVer url: " + u + " md5:" + md5);
		if (md5 == null || u == null) {
			return;
		}
		// If the saved full build already matches the MD5, the installer opens without downloading
		// again; otherwise a download starts only when no UpdateService is running.
		if (FileUtils.checkMd5(md5, PluginPaths.getPlayerApkFile())) { 
			// 全版本已经下载好，直接弹出安装界面
			installApk(PluginPaths.getPlayerApkFile());
		} else if (!isUpdateServiceRunning()) { // 下载服务没运行，启动之
			startUpdateService(u, md5, PluginPaths.getPlayerApkFile(), PluginPaths.getPlayerTmpFile());
		}
	}
	
	// 运行下载服务
	private void startUpdateService(String url, String md5, String savePath, String saveTempPath) {
		Log.d("UpdateManager", "startUpdateService savePath: " + savePath + " saveTempPath:" + saveTempPath);
		// 检查参数的有效性
		if (StringUtil2.isEmpty(PluginPaths.getSdCardDir())
				|| StringUtil2.isEmpty(url)
				|| StringUtil2.isEmpty(md5)) {
			return;
		}
		
		// 构造upateService服务的Intent
		Intent service = new Intent(context, UpdateService.class);
		service.putExtra("URL", url);
		service.putExtra("MD5", md5);
		service.putExtra("SAVE_PATH", savePath);
		service.putExtra("SAVE_TEMP_PATH", saveTempPath);
		context.startService(service);
	}
	
	// 处理单个UpdateInfo信息
	private void handleUpdateInfo(boolean success, UpdateInfo info) {
		// 1. SD卡不存在，结束服务
		// 2. 检查更新失败，结束服务
		if (!success || info == null || info.url == null || info.md5 == null) {
			return ;
		}
		// 使用info更新全版本
		upgradeToFullVersion(info.url, info.md5);	
	}
	
	// 处理update.json数据
	private void handleUpdateMap(boolean success, HashMap<String, UpdateInfo> map) {
		// 1. SD卡不存在，结束服务
		// 2. 检查更新失败，结束服务
		if (success && map != null) {
			// Only the entry for this channel is used; when the result failed, or the entry is
			// missing or lacks a URL or MD5, the version config is loaded instead.
			UpdateInfo updateInfoData = (UpdateInfo) map.get(platformKey);
			if (updateInfoData != null) {
				if (updateInfoData.md5 != null && updateInfoData.url != null) {
					upgradeToFullVersion(updateInfoData.url, updateInfoData.md5);
					return ;
				}
			}
		}
		
		updateChecker.loadVersionConfig(context);
	}
	
	// 处理plugin_update.json数据
	private void handlePluginMap (boolean success, HashMap<String, UpdatePluginInfo> map) {
		String cpuArch = CpuUtil.getCpuArch();
		Log.d("UpdateManager", "doPluginResult cpuArch: " + cpuArch);
		if (success && map != null && cpuArch != null) {					
			StringBuilder sbkey = new StringBuilder();
			// The key is channel, underscore, CPU arch; for example channel "c1" on arch "armeabi"
			// looks up "c1_armeabi".
			sbkey.append(platformKey).append("_").append(cpuArch);
			String key = sbkey.toString();
			
			Log.d("UpdateManager", "doPluginResult key: " + key);
			UpdatePluginInfo updateInfoData = (UpdatePluginInfo) map.get(key);
			Log.d("UpdateManager", "UpdatePluginInfo : " + updateInfoData);
			if (updateInfoData != null) {
				// Only a strictly higher version code with both URL and MD5 present stores the
				// values and notifies the listener through the main looper.
				if (updateInfoData.versionCode > currentVersionCode) {
					// 判断URL以及MD5
					if (updateInfoData.url != null && updateInfoData.md5 != null) {
						pluginMd5 = updateInfoData.md5;
						pluginUrl = updateInfoData.url;																
						handler.sendEmptyMessage(MSG_DO_PLUGIN_RESULT);
					}
				}
			}
		}
	}
	
	// 判断服务是否运行
	private boolean isUpdateServiceRunning() {		
		Log.d("UpdateManager", "UpdateService class name: " + UpdateService.class.getName());
		return  AppUtils.isServiceRunning(context, UpdateService.class.getName());				
	}
	
	/**
	 * 检查全版本
	 */
	public final void checkFullVersion() {
		// 去服务器上读取插件配置信息
		updateChecker.loadMarketsSdk(context);
	}
	
	public final void upgradePlugin() {
		// Both fields are copied once so that the null check and the later use see the same
		// values.
		String md5 = pluginMd5, url = pluginUrl;
		Log.d("UpdateManager", "excuteUpgradePlugin url: " + url + " md5:" + md5);
		if (md5 == null || url == null) {
			return;
		}
		
		// 检查插件是否存在
		if (FileUtils.checkMd5(md5, PluginPaths.getPluginApkFile())) { 
			// 插件已经下载好，直接弹出安装界面
			installApk(PluginPaths.getPluginApkFile());
		} else if (!isUpdateServiceRunning()) { // 下载服务没运行，启动之
			startUpdateService(url, md5, PluginPaths.getPluginApkFile(), PluginPaths.getPluginTmpFile());
		}
	}
	
	// 开始解析
	@Override
	public final void onResult(int header, Object data, int type) {
		// type picks the result shape: 2 is the channel-keyed UpdateInfo map, 0 the
		// channel-and-arch plugin map, 1 a single UpdateInfo. Header 1 with non-null data counts
		// as success, and any other type is ignored.
		switch (type) {
		case 2:
			if (header == 1 && data != null) {
				handleUpdateMap(true, (HashMap<String, UpdateInfo>) data);
			} else {
				handleUpdateMap(false, null);
			}
			break;
		case 0:
			if (header == 1 && data != null) {
				handlePluginMap(true, (HashMap<String, UpdatePluginInfo>)data);
			} else {
				handlePluginMap(false, null);
			}
			break;
		case 1:
			if (header == 1 && data != null) {
				handleUpdateInfo(true, (UpdateInfo) data);
			} else {
				handleUpdateInfo(false, null);
			}
			break;
		}
	}
	
	/**
	 * 检查更新
	 */
	public final void checkUpgrade() {
		
		// 获取当前的version信息，版本号
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			currentVersionCode = info.versionCode;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		boolean isUpdateRunning = isUpdateServiceRunning();
		Log.d("UpdateManager", "isUpdateRunning:" + isUpdateRunning);
		if (isUpdateRunning) {
			return;
		}
		
		// 读取记录的更新时间戳，来判断是否要做update检查
		Date date = new Date();
		long nowTime = date.getTime();
		long cfgTime = UpdatePrefs.getLastCheckTime(context);		
		boolean needCheck = false;
		
		// The check runs only after more than one day: with a last check at 1,000 ms, a now of
		// 86,401,000 does not qualify but 86,401,001 does.
		if ((oneDayMillis + cfgTime) < nowTime) {
			needCheck = true;
		}
		Log.d("UpdateManager", "checkUpgradePlugin: " + needCheck);
		
		if (needCheck) {			
			long checkTime = System.currentTimeMillis();
			// The timestamp is saved before the request, so a failed request still waits a day
			// before the next try.
			UpdatePrefs.setLastCheckTime(context, checkTime);
			// 去服务器上读取插件配置信息
			updateChecker.loadMarketUpdate(context);
		}				
	}

}

/*
 * Background IntentService that handles the start-statistics intent. It fills common fields on the
 * startup record and then either sends it at once in encrypted packets, or appends it encrypted to
 * the offline file when the intent says not to post. When posting, it also sends device info if
 * DeviceStatCollector reports a change, and then flushes the offline file through StatHelper.
 * Intents are handled one at a time on the worker thread, and the process is killed when the
 * service is destroyed.
 */
package com.solletia.plugin.core.stat;

import android.app.IntentService;
import android.content.Intent;

import com.solletia.player.utils.CryptoUtils;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.core.api.StatApi;
import com.solletia.plugin.core.api.mapping.params.CommonStatBaseParam;
import com.solletia.plugin.core.api.mapping.params.DeviceStatParam;
import com.solletia.plugin.core.api.mapping.params.StartStatParam;
import com.solletia.plugin.core.api.mapping.params.StatEncryptSendParam;
import com.solletia.plugin.core.config.PluginPaths;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计收集和发送的服务
 */
public class StatService extends IntentService {
	private static final String TAG = "StatService";

	public StatService() {
		super("StatService");
	}

	/**
	 * 填充公共字段信息；需要发送时分批加密发送，否则加密保存到离线文件
	 */
	private void dispatchParams(List<? extends CommonStatBaseParam> paramList, boolean needSend) {

		// A null or empty list means nothing is filled, sent or saved.
		if (paramList == null || paramList.size() <= 0) {
			return;
		}

		/*
		 * 填充公共字段信息
		 */
		for (CommonStatBaseParam sp : paramList) {
			StatHelper.fillCommonInfo(this, sp);
		}

		if (needSend) {
			List<StatEncryptSendParam> sendParams = null;
			/*
			 * 将数据进行拆分并进行加密操作
			 */
			if (paramList != null && paramList.size() > 0) {
				sendParams = new ArrayList<StatEncryptSendParam>();
				int size = paramList.size();
				// Packets hold up to 30 records: 70 records give ranges [0,30), [30,60) and
				// [60,70), since endIndex is clamped to size after each step.
				int count = StatApi.MAX_COUNT_OFFLINE_ONE < size ? StatApi.MAX_COUNT_OFFLINE_ONE : size;
				int startIndex = 0;
				int endIndex = startIndex + count;
				for (; startIndex < size; startIndex += StatApi.MAX_COUNT_OFFLINE_ONE) {
					List<? extends CommonStatBaseParam> packet = paramList.subList(startIndex, endIndex);
					StatEncryptSendParam send = StatHelper.buildEncryptedParam(this, packet);
					sendParams.add(send);

					endIndex += StatApi.MAX_COUNT_OFFLINE_ONE;
					if (endIndex >= size) {
						endIndex = size;
					}
				}
			}

			if (sendParams != null && sendParams.size() > 0) {
				// 发送
				LogUtils.debug(TAG, "sendParams size: " + sendParams.size());
				for (StatEncryptSendParam sp : sendParams) {
					// Send results are ignored; a failed online send is not saved to the offline
					// file.
					StatApi.sendParam(sp);
				}
			}
		} else {

			/*
			 * 离线数据进行文件存储
			 */
			final String offlineFile = PluginPaths.getOfflineStatFile();
			for (CommonStatBaseParam sp : paramList) {
				String str = sp.toString();
				String key = PluginPaths.aesKey;
				// Appends one encrypted line per record, using toString's JSON. This is the format
				// sendOfflineStats decrypts and StatApi parses by its "0" field.
				boolean success = FileUtils.writeFile(CryptoUtils.encryptString(str, key) + "\n", offlineFile, true);
				LogUtils.debug(TAG, "保存点播信息离线统计： " + str);
				LogUtils.debug(TAG, "保存是否成功： " + success);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.debug(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.debug(TAG, "onDestroy");
		// Ends the whole process once the service finishes, so anything else running in it stops
		// too.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			LogUtils.debug(TAG, "onHandleIntent: " + intent.getAction());
			if ("QvodPlayer.START_STAT".equals(intent.getAction())) {

				// When the extra is missing, the default is to post.
				boolean needSendStat = intent.getBooleanExtra("stat_need_post", true);

				// The record arrives through Parcelable, so only its four parcelled fields
				// survive; dispatchParams fills the common fields afresh.
				StartStatParam startStat = intent.getParcelableExtra("stat_start");

				List<StartStatParam> startParamList = new ArrayList<StartStatParam>();
				startParamList.add(startStat);

				// Order on each start: the startup record first, then changed device info, then
				// the offline backlog.
				dispatchParams(startParamList, needSendStat);

				/*
				 * 更新设备统计信息
				 */
				if (needSendStat) {

					DeviceStatCollector deviceStatCollector = new DeviceStatCollector(
							this);
					DeviceStatParam deviceStatParam = deviceStatCollector.collectDeviceInfo();
					if (deviceStatParam != null) {
						deviceStatParam = (DeviceStatParam) StatHelper.fillCommonInfo(this, deviceStatParam);
						List<DeviceStatParam> deviceStatParamList = new ArrayList<DeviceStatParam>();
						deviceStatParamList.add(deviceStatParam);
						StatEncryptSendParam deviceSend = StatHelper.buildEncryptedParam(this, deviceStatParamList);
						StatApi.sendParam(deviceSend);
					}
				}

				/*
				 * 发送离线统计数据
				 */
				if (needSendStat) {
					StatHelper.sendOfflineStats(this);
				}
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.debug(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

}

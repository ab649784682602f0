/*
 * Helpers shared by the statistics path. fillCommonInfo stamps version, user id, time, channel and
 * fixed type fields onto a record. buildEncryptedParam serializes a packet to JSON, encrypts it
 * with StatisticsCrypt, and attaches the CRC of one randomly chosen record plus the random key
 * that chose it. sendOfflineStats reads the offline file, decrypts each line with the shared AES
 * key and passes the JSON lines to StatApi.sendOfflineBatch. It deletes the file once the batch is
 * sent or as soon as a line fails to decrypt.
 */
package com.solletia.plugin.core.stat;

import android.content.Context;

import com.mobile.maze.util.SystemInfoUtil;
import com.solletia.player.core.stat.StatisticsCrypt;
import com.solletia.player.utils.AppUtils;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.StringUtil2;
import com.solletia.player.utils.json.JacksonUtils;
import com.solletia.plugin.user.UserIdProvider;
import com.solletia.plugin.core.api.StatApi;
import com.solletia.plugin.core.api.mapping.params.CommonStatBaseParam;
import com.solletia.plugin.core.api.mapping.params.StatEncryptSendParam;
import com.solletia.plugin.core.config.PluginPaths;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final public class StatHelper {
	
	/**
	 * 填充公共字段信息
	 * @return 填充结果
	 */
	public static CommonStatBaseParam fillCommonInfo(Context context, CommonStatBaseParam baseParam) {
		if (baseParam != null) {
			// Version code gets ".0" appended, e.g. 42 becomes "42.0". Datetime is Unix time in
			// seconds, cast to int.
			baseParam.setKbVersion(SystemInfoUtil.getClientVersionCode(context) + ".0");
			baseParam.setUid(UserIdProvider.getUserId(context));
			baseParam.setDatetime((int)(new Date().getTime() / 1000));
			
		}
		baseParam.setPackType(0);
		baseParam.setChannelType(PluginPaths.getChannel());
		baseParam.setProdType(1);
		
		return baseParam;
	}

	/**
	 * 获取统计加密数据的发送对象
	 * 
	 * @return 返回加密的发送对象
	 */
	public static StatEncryptSendParam buildEncryptedParam(Context context, List statParams) {

		if (statParams == null || statParams.size() == 0) {
			return null;
		}

		StatEncryptSendParam statEncryptSendParam = null;

		// key is 0 to 999, and index is key modulo packet size, e.g. key 437 with 30 records picks
		// index 17. The same record can be found again from the key and the packet size.
		int key = (int) Math.abs(1000 * Math.random());
		int index = key % statParams.size();
		Object crcStatParam = statParams.get(index);

		long crc = AppUtils.computeCrc(crcStatParam);

		// A zero CRC abandons the packet and returns null.
		if (crc == 0) {
			return null;
		}

		String encrypt = null;
		String statJson = JacksonUtils.shareJacksonUtils().parseObj2Json(statParams);

		// If statJson or context is null, encryption is skipped and the param is built with null
		// content.
		if (statJson != null && context != null) {
			try {
				encrypt = StatisticsCrypt.statEncrypt(context, statJson);
			} catch (Exception e) {
				e.printStackTrace();
				return statEncryptSendParam;
			}
		}

		LogUtils.verbose("StatHelp", "getStatEncryptSendParam statJson >>>" + statJson);
		LogUtils.verbose("StatHelp", "getStatEncryptSendParam statEncrypt >>>" + encrypt);

		statEncryptSendParam = new StatEncryptSendParam();
		statEncryptSendParam.setCrc(crc);
		statEncryptSendParam.setKey(key);
		statEncryptSendParam.setContent(encrypt);

		return statEncryptSendParam;
	}
	
	/**
	 * 发送离线统计数据
	 * @return true为发送成功；false为发送失败或暂无可发送数据
	 */
	public static boolean sendOfflineStats(Context context) {
		boolean result = false;
		
		//发送离线文件中的数据
		String offlineFilePath = PluginPaths.getOfflineStatFile();
		// The file holds one encrypted record per line, as StatService appends them.
		List<String> strList = FileUtils.readLines(offlineFilePath);

		int size;
		
		List<String> statList = null;
		if (strList != null && (size = strList.size()) != 0) {

			statList = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				try {
					//逐行用 AES 密钥解密
					String line = strList.get(i);
					String aesKey = PluginPaths.aesKey;
					String json = null;
					// A null line or an unset key adds a null entry. sendOfflineBatch skips it
					// because its type can't be read.
					if (line != null && aesKey != null) {
						SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
						Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
						cipher.init(Cipher.DECRYPT_MODE, keySpec);
						json = new String(cipher.doFinal(StringUtil2.decode(line)));
					}
					statList.add(json);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.error("StatHelp", "离线数据解析出错");
					//解析出错时删除离线文件
					FileUtils.deleteFile(offlineFilePath);
					return result;
				}
			}
			
			// If the batch fails, the file is kept for the next run.
			boolean success = StatApi.sendOfflineBatch(context, statList);
			if (success) {
				FileUtils.deleteFile(offlineFilePath);
				result = true;
			}
		}

		return result;
	}
}

/*
 * Encrypts statistics JSON with a per-install key that is created the first time it is needed.
 */
package com.solletia.player.core.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.solletia.player.utils.CryptoUtils;

import java.util.UUID;

/**
 * 统计数据的密钥与加密。密钥（qlak）在首次使用时随机生成，按安装保存在私有配置中，
 * 因此各进程读到的是同一个密钥。
 */
public final class StatisticsCrypt {

	/**
	 * 取插件的 AES 密钥（16 个字符）
	 */
	public static synchronized String getQlak(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("plugin_stat", Context.MODE_PRIVATE);
		String qlak = prefs.getString("qlak", null);
		if (qlak == null) {
			// A random UUID without its dashes is 32 hex characters, and the first 16 become the
			// key.
			qlak = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			// commit writes synchronously and the method is synchronized, so two callers in this
			// process cannot create different keys.
			prefs.edit().putString("qlak", qlak).commit();
		}
		return qlak;
	}

	/**
	 * 用插件密钥加密统计 JSON
	 */
	public static String statEncrypt(Context context, String json) {
		return CryptoUtils.encryptString(json, getQlak(context));
	}
}

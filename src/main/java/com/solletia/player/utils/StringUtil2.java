/*
 * Small string checks over TextUtils, plus the Base64 decoder paired with CryptoUtils.
 */
package com.solletia.player.utils;

import android.text.TextUtils;
import android.util.Base64;

/**
 * 字符串工具
 */
public final class StringUtil2 {

	/**
	 * 是否只由数字组成
	 */
	public static boolean isNumeric(String str) {
		return str != null && TextUtils.isDigitsOnly(str);
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 还原 CryptoUtils 输出的 Base64 文本
	 */
	public static byte[] decode(String text) {
		// DEFAULT also accepts the single-line NO_WRAP text CryptoUtils produces.
		return Base64.decode(text, Base64.DEFAULT);
	}
}

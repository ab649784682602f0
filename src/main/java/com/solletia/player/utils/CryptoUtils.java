/*
 * Encrypts a string with AES/ECB and returns the ciphertext as one line of Base64.
 */
package com.solletia.player.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具；StatHelper 用 StringUtil2.decode 和同一密钥解密
 */
public final class CryptoUtils {

	/**
	 * AES/ECB/PKCS7Padding 加密，结果为单行 Base64 文本；失败时返回 null
	 */
	public static String encryptString(String plain, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// NO_WRAP keeps line breaks out of the text; any failure, such as a key length AES
			// rejects, yields null.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

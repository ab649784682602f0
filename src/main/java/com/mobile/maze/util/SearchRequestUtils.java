/*
 * Prepares values for network requests and reads back responses. An outgoing string is XORed byte
 * by byte with a fixed key, then Base64-encoded and URL-encoded. buildRequest puts in front of
 * that a prefix built by Base64-decoding a constant and XORing it with a second key. The class
 * also formats byte counts as sizes, reads an HttpEntity fully into a byte array and pulls a
 * numeric id out of a path-like name.
 */
package com.mobile.maze.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;

/**
 * SearchRequestUtils is used for encoding the values for network requesting.
 *
 */
public class SearchRequestUtils {

	/**
	 * Uses 1024 steps between units with one decimal. For example, 1536 becomes 1536 / 1024 = 1.5
	 * and gives "1.5K", and 512 gives "512.0B". Zero formats as ".0B" because the "#" pattern
	 * drops a lone zero.
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.0");
		if (size < 1024L) {
			return new StringBuilder().append(df.format(size)).append("B")
					.toString();
		} else if (size < 1048576L) {
			return new StringBuilder().append(df.format((double) size / 1024))
					.append("K").toString();
		} else if (size < 1073741824L) {
			return new StringBuilder().append(
					df.format((double) size / 1048576)).append("M").toString();
		} else {
			return new StringBuilder().append(
					df.format((double) size / 1073741824)).append("G")
					.toString();
		}
	}

	/**
	 * XORs the value, then Base64- and URL-encodes it.
	 */
	public static String encode(String key) {
		String encodeKey = "";
		try {
			// XOR runs first, so Base64 then carries bytes that may not be text. Base64.DEFAULT
			// wraps lines and ends with a newline, which URL encoding turns into "%0A", just as it
			// escapes '+', '/' and '='.
			encodeKey = urlEncode(encodeBase64(encode(key, "vnhgrtiuol")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeKey;
	}

	/**
	 * Runs in the reverse direction: it Base64-decodes the data, XORs it with another key and
	 * reads the bytes as UTF-8. Malformed Base64 throws IllegalArgumentException, which is caught,
	 * and the method then returns "".
	 */
	public static String encode(byte[] data) {
		String encodeKey = "";
		try {
			encodeKey = new String(encode(decodeByte(data), "mnhklopwzs"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return encodeKey;
	}
	
	private static byte[] encode(String src, String pwd) throws UnsupportedEncodingException {
		byte[] srcBytes = src.getBytes("UTF-8");
		byte[] retBytes = new byte[srcBytes.length];

		byte[] pwdByte = pwd.getBytes("UTF-8");

		int pwdLen = pwdByte.length;
		int srcLen = srcBytes.length;

		// The key repeats over the input, so byte i uses key byte i % key length, and p always
		// equals i. Running the XOR again with the same key gives back the input.
		for (int i = 0, p = 0; i < srcLen; i++,p++) {
			retBytes[i] = srcBytes[i];
			retBytes[i] ^= pwdByte[p % pwdLen];
		}
		
		return retBytes;
	}
	
	private static byte[] encode(byte[] srcBytes, String pwd) throws UnsupportedEncodingException {
		byte[] retBytes = new byte[srcBytes.length];

		byte[] pwdByte = pwd.getBytes("UTF-8");

		int pwdLen = pwdByte.length;
		int srcLen = srcBytes.length;

		for (int i = 0, p = 0; i < srcLen; i++,p++) {
			retBytes[i] = srcBytes[i];
			retBytes[i] ^= pwdByte[p % pwdLen];
		}
		
		return retBytes;
	}

	private static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
	
	private static byte[] decodeByte(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	private static String urlEncode(String src) throws UnsupportedEncodingException {
		return URLEncoder.encode(src, "UTF-8");
	}
	
	
	
	/**
	 * Buffers the whole entity content in memory, 100 bytes at a time, until read reports the end
	 * of the stream.
	 */
	public final static byte[] decodeEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		InputStream input = entity.getContent();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buf = new byte[100];
		byte[] result;
		int count;
		while ((count = input.read(buf, 0, 100)) > 0) {
			output.write(buf, 0, count);
		}
		result = output.toByteArray();
		return result;
	}


	public static String buildRequest(String req) {
		// The prefix is decoded again on every call, and only req is run through the outgoing
		// encode.
		return encode("BRocG1ZAXwANBEMEAwMCDR0QGAUeHBwOGwteFBUeQlEDHFE=".getBytes()) + encode(req);
	}
	
	/**
	 * Parses the number between the last '/' and the first '|'; returns 0 if there is none.
	 */
	public static long parseTrailingId(String name) {
		long ret = 0;
		// Example: "a/b/42|x" gives start 4 and stop 6, so the slice is "42". When there is no
		// '|', stop is -1; that case, a '|' before the last '/', and non-digits all fall through
		// to 0.
		int start = name.lastIndexOf("/") + 1;
		int stop = name.indexOf("|");
		
		try {
			ret = Long.parseLong(name.substring(start, stop));
		} catch (StringIndexOutOfBoundsException ex) {
		} catch (NumberFormatException e) {
		}
		
		return ret;
	}
}

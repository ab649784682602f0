package com.solletia.player.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * 此类实现MD5算法。
 * </p>
 * <p>
 * 方便通过此类生成MD5码。
 * </p>
 * <p>
 * 注意：从文件生成MD5时使用二进制流InputStream读取。
 * </p>
 */
public class MD5Utils {
	/** byte转16进制字符集Map使用的字符映射 */
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/** JDK MD5 实现 */
	protected static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(MD5Utils.class.getName() + "初始化失败，MessageDigest"
					+ "不支持MD5Util。");
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 获取文件的md5码
	 * </p>
	 * <p>
	 * 注意：由于文件可能很大，所以这里分块读取二进制流并逐块更新摘要。
	 * </p>
	 * 
	 * @param file
	 *            生成md5的文件
	 * @return file的MD5码（小写十六进制字符串）
	 * @throws IOException
	 */
	public static String getFileMd5(File file) throws IOException {
		// Every caller shares one stateful MessageDigest, so hashing holds the class lock.
		// digest() also resets it for the next file.
		synchronized (MD5Utils.class) {
			InputStream in = new FileInputStream(file);
			// The file is read in 1024-byte chunks, so it never has to fit in memory.
			byte buff[] = new byte[1024];
			int length = 0;
			for (; (length = in.read(buff)) > 0;) {
				digest.update(buff, 0, length);
			}
			in.close();
			// 结束转换：digest()得到的是原始字节数组，需再转换为十六进制字符串
			byte[] dig = digest.digest();
			return toHex(dig);
		}
	}

	/**
	 * 把byte[]数组转换成十六进制字符串表示形式
	 * 
	 * @param b
	 *            要转换的byte[]
	 * @return 十六进制字符串表示形式
	 */
	private static String toHex(byte[] b) {
		synchronized (MD5Utils.class) {
			return toHex(b, b.length);
		}
	}

	/**
	 * 把byte[]数组转换成十六进制字符串表示
	 * 
	 * @param b
	 *            要转换的byte[]
	 * @param n
	 *            要转换的长度
	 * @return 十六进制字符串表示
	 */
	private static String toHex(byte[] b, int n) {
		synchronized (MD5Utils.class) {
			// Each byte becomes two hex characters, so a 16-byte MD5 gives 32 characters.
			StringBuffer sb = new StringBuffer(n * 2);
			for (int i = 0, c = n + 0; i < c; i++) {
				appendHexByte(b[i], sb);
			}
			return sb.toString();
		}
	}

	/**
	 * 把byte转换成两位十六进制字符追加到StringBuffer中保存
	 */
	private static void appendHexByte(byte b, StringBuffer sb) {
		synchronized (MD5Utils.class) {
			// The byte is masked before the shift, which keeps its sign bit out of the index. For
			// example, byte -85 (0xAB) yields "ab".
			char high = HEX_DIGITS[(b & 0xf0) >> 4];
			char low = HEX_DIGITS[b & 0x0f];
			sb.append(high).append(low);
		}
	}

}

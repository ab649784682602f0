package com.solletia.player.core.playback;

import com.solletia.player.core.url.RemoteUrlPrefix;
import com.solletia.player.core.p2p.P2pUtil;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.StringUtil2;

import java.util.regex.Pattern;

public final class PlayUrlUtil {
	public static String tag = "PlayUtil";

	private static final String[] supportedExtensions = { "3gp", "mp4" };

	public static String fromHttpUrl(String httpUrl) {
		LogUtils.debug(tag, "resolveHttpUrl");
		if (httpUrl == null) {
			LogUtils.debug(tag, "return null qvodUrl is null");
			return null;
		}

		String qvodUrl = httpUrl;
		if (qvodUrl.contains("http://")) {
			int index = qvodUrl.indexOf("http://");
			qvodUrl = qvodUrl.substring(index + "http://".length());
		}

        //trim
        qvodUrl = Pattern.compile("\\s*|\t|\r|\n").matcher(qvodUrl)
                .replaceAll("");
		LogUtils.debug(tag, "qvodUrl:" + qvodUrl);

		String[] temp = qvodUrl.split("/");
		if (temp.length >= 4 && StringUtil2.isNumeric(temp[1])
				&& temp[2].length() == 40) {
			// [0]location;[1]size;[2]hash;[3]file_name
			int index = 1;
			// size
			String size = temp[index];
			LogUtils.debug(tag, "qvodUrlItem size:" + size);
			// isNumeric has passed, but parsing can still fail, e.g. for a digit string too large
			// for a long; that failure and a size of zero or less both give null.
			try {
				long _size = Long.parseLong(size);
				if (_size <= 0) {
					// empty file
					return null;
				}
			} catch (Exception ex) {
				// number format exception
				return null;
			}
			index++;
			// hash:QVOD hash need uppercase
			String hash = temp[index].toUpperCase();
			LogUtils.debug(tag, "qvodUrlItem hash:" + hash + " length:"
					+ hash.length());
			index++;

			// name
			String name = temp[index];
			LogUtils.debug(tag, "qvodUrlItem name:" + name);

			String location = temp[0];
			LogUtils.debug(tag, "qvodUrlItem name:" + location);

			// The host segment temp[0] is left out of the result; only size, hash and name follow
			// the prefix.
			StringBuffer sb = new StringBuffer(RemoteUrlPrefix.getPrefix());
			sb.append(size).append("/");
			sb.append(hash).append("/");
			sb.append(name);
			qvodUrl = sb.toString();
			LogUtils.debug(tag, "resolveQvodUrl http:" + qvodUrl);
		} else {
			LogUtils.debug(tag, "return null");
			return null;
		}

		return qvodUrl;
	}

	/**
	 * Resolves a qvod protocol url of the form qvod://size|hash|name
	 * into a play url below the remote url prefix.
	 * 
	 * @param qvodUrl the qvod url
	 * @return the play url, or null if the url cannot be resolved
	 */
	public static String fromQvodUrl(String qvodUrl) {
		LogUtils.debug(tag, "resolveQvodUrl");
		if (qvodUrl == null) {
			LogUtils.debug(tag, "return null qvodUrl is null");
			return null;
		}

		if (qvodUrl.contains("qvod://")) {
			int index = qvodUrl.indexOf("qvod://");
			qvodUrl = qvodUrl.substring(index + "qvod://".length());
		}

        //trim
        qvodUrl = Pattern.compile("\\s*|\t|\r|\n").matcher(qvodUrl)
                .replaceAll("");

		// Example: 2048|<40 chars>|a.mp4 becomes <prefix>2048/<converted hash>/a.mp4; unlike
		// fromHttpUrl, the hash goes through P2pUtil.qvodHash2HttpHash instead of being
		// uppercased, and a null result from that conversion rejects the url.
		String[] temp = qvodUrl.split("\\|");
		if (temp.length >= 3 && StringUtil2.isNumeric(temp[0])
				&& temp[1].length() == 40) {
			// [0]size;[1]hash;[2]name
			int index = 0;
			// size
			String size = temp[index];
			LogUtils.debug(tag, "qvodUrlItem size:" + size);

			index++;

			// hash
			String hash = P2pUtil
					.qvodHash2HttpHash(temp[index]);
			LogUtils.debug(tag, "qvodUrlItem hash:" + hash);

			index++;
			// name
			String name = temp[index];
			LogUtils.debug(tag, "qvodUrlItem name:" + name);

			try {
				// size
				long _size = Long.parseLong(size);
				if (_size <= 0 || hash == null) {
					// empty file
					return null;
				}
			} catch (Exception ex) {
				// number format exception
				return null;
			}
			StringBuffer sb = new StringBuffer(RemoteUrlPrefix.getPrefix());
			sb.append(size).append("/");
			sb.append(hash).append("/");
			sb.append(name);

			qvodUrl = sb.toString();

			LogUtils.debug(tag, "resolveQvodUrl qvodurl:" + qvodUrl);

		} else {
			LogUtils.debug(tag, "return null");
			return null;

		}
		return qvodUrl;
	}

	/**
	 * Works in the opposite direction to the converters: it strips the prefix, takes the second
	 * /-separated part as the 40-character hash and converts it with P2pUtil.httpHash2QvodHash, so
	 * <prefix>2048/<hash>/a.mp4 yields the converted hash, while a url with another prefix, no "/"
	 * or a hash of another length gives null.
	 */
	public static String extractQvodHash(String playUrl) {
		if (playUrl == null || !playUrl.startsWith(RemoteUrlPrefix.getPrefix())) {
			return null;
		}

		String subUrl = playUrl.substring(RemoteUrlPrefix.getPrefix().length());
		if (subUrl.contains("/")) {
			String[] fractions = subUrl.split("/");
			if (fractions != null && fractions.length >= 2 && fractions[1].length() == 40) {
				String info_hash = fractions[1];
				return P2pUtil.httpHash2QvodHash(info_hash);
			}
		}

		return null;
	}

}

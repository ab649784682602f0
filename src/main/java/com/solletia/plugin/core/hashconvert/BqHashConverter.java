/*
 * Converts a hash link by sending it to a web service as the "bdplay" parameter of an HTTP GET. A
 * reply is accepted only if it starts with the expected link scheme. If the input link has a third
 * "|"-separated segment, the reply is rebuilt with that segment in place of its own third one.
 * Null is returned on a rejected reply or an IOException.
 */
package com.solletia.plugin.core.hashconvert;

import com.solletia.player.utils.http.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class BqHashConverter {
	
	/**
	 * 通过服务端将 hash 链接转换为新的 qvod hash 链接，转换失败时返回 null
	 */
	public static String convertHashLink(String hashLink) {
		String result = null;
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("bdplay", hashLink);
		try {
			result = HttpUtils.get("http://fbd.player-service.example/bqhashconvert_get.ashx", getParams);
			//限定 null 和 qvod hash 链接
			if (result == null || hashLink == null || !result.startsWith("qvod://"))
				return null;
			//原链接的第三段为文件大小，存在时保留到新链接中
			String[] hashLinkSegs = hashLink.split("\\|");
			String fileSize = null;	//文件大小，字符串形式
			if (hashLinkSegs.length >= 3)
				fileSize = hashLinkSegs[2];
			if (fileSize != null) {
				StringBuilder sb = new StringBuilder();
				String[] resultSegs = result.split("\\|");
				sb.append(resultSegs[0]).append("|");
				sb.append(resultSegs[1]).append("|");
				sb.append(fileSize).append("|");
				result = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		if (result == null) {
			result = null;
		}
		return result;
	}
	
}

/*
 * Same pattern as FullVerParser, but values map to UpdatePluginInfo, including versionCode; a key
 * missing from the text leaves that field at 0 or null.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.HttpParser;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;

/**
 * 解析 markets_sdk_update.cfg：{"渠道_CPU架构": {"versionCode": ..., "url": ..., "md5": ...}, ...}
 */
public final class PluginMarketParser implements HttpParser {
	@Override
	public Object parse(String content) throws IOException {
		return new ObjectMapper().readValue(content, new TypeReference<HashMap<String, UpdatePluginInfo>>() {});
	}
}

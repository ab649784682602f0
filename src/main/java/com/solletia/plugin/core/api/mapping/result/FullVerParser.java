/*
 * Reads a JSON object whose values each map to UpdateInfo; the anonymous TypeReference keeps the
 * value type, so entries become UpdateInfo objects rather than generic maps.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.HttpParser;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;

/**
 * 解析 markets_sdk.cfg：{"渠道": {"url": ..., "md5": ...}, ...}
 */
public final class FullVerParser implements HttpParser {
	@Override
	public Object parse(String content) throws IOException {
		return new ObjectMapper().readValue(content, new TypeReference<HashMap<String, UpdateInfo>>() {});
	}
}

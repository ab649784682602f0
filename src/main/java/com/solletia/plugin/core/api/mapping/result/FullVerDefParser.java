/*
 * Maps the text onto UpdateInfo with a default ObjectMapper; malformed JSON or unknown keys raise
 * an IOException subclass.
 */
package com.solletia.plugin.core.api.mapping.result;

import com.solletia.player.utils.http.HttpParser;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * 解析 version.cfg：{"url": ..., "md5": ...}
 */
public final class FullVerDefParser implements HttpParser {
	@Override
	public Object parse(String content) throws IOException {
		return new ObjectMapper().readValue(content, UpdateInfo.class);
	}
}

/*
 * Turns response text into a result object; failures surface as IOException.
 */
package com.solletia.player.utils.http;

import java.io.IOException;

/**
 * 把 HttpConnection 取回的响应文本解析成结果对象
 */
public interface HttpParser {
	Object parse(String content) throws IOException;
}

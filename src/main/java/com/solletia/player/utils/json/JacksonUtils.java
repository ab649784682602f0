/*
 * Wraps one configured ObjectMapper; shareJacksonUtils lazily creates a shared instance, while the
 * public constructor still allows separate ones.
 */
package com.solletia.player.utils.json;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Java 对象与 JSON 字符串之间的转换（Jackson），出错时返回 null
 */
public final class JacksonUtils {

	private static JacksonUtils shared;

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * 只写出带 @JsonProperty 的 getter（统计参数的键都是数字），
	 * 不写出 Parcelable 等接口带来的其他 getter
	 */
	public JacksonUtils() {
		// With getter detection off, only getters carrying @JsonProperty are written; annotated
		// fields are still written.
		mapper.configure(SerializationConfig.Feature.AUTO_DETECT_GETTERS, false);
	}

	public static synchronized JacksonUtils shareJacksonUtils() {
		if (shared == null) {
			shared = new JacksonUtils();
		}
		return shared;
	}

	public String parseObj2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null return means either failure or a JSON null, and the caller cannot tell them apart.
	 */
	public Object parseJson2Obj(String json, Class cls) {
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

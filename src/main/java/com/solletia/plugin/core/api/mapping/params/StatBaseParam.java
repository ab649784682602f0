package com.solletia.plugin.core.api.mapping.params;

/**
 * 所有统计数据的基类，按 Jackson 映射为 JSON
 */
public class StatBaseParam {
}

package com.solletia.player.utils.http;

/**
 * HttpConnection 的结果回调
 */
public interface HttpCallback {
	/**
	 * @param header 1 表示成功，此时 data 为解析结果；0 表示失败，data 为 null
	 * @param data 解析器返回的对象
	 * @param type 请求时设置的任务类型
	 */
	void onResult(int header, Object data, int type);
}

/*
 * Sends statistics records to the report endpoint as JSON POST bodies. sendOfflineBatch takes
 * saved JSON lines and picks a parameter class for each from its "0" type field through
 * findParamClass. It deserializes them, splits them into packets of at most 30, wraps each packet
 * with StatHelper.buildEncryptedParam and posts it with sendParam. sendParam serializes the object
 * and hands the text to postJson, which counts a completed post or any 4xx reply as delivered.
 */
package com.solletia.plugin.core.api;

import android.content.Context;

import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.http.HttpConnectionResultException;
import com.solletia.player.utils.http.HttpUtils;
import com.solletia.player.utils.json.JacksonUtils;
import com.solletia.plugin.core.api.mapping.params.StartStatParam;
import com.solletia.plugin.core.api.mapping.params.StatBaseParam;
import com.solletia.plugin.core.api.mapping.params.StatEncryptSendParam;
import com.solletia.plugin.core.stat.StatHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计相关API接口<BR>
 * 用于发送所有的统计数据
 */
public final class StatApi {
	private static final String TAG = "StatApi";
	
	/**
	 * 发送统计数据的URL地址
	 */
	private static final String URL_SEND_STAT = "http://statis.player-service.example/report/";
	
	/**
	 * 根据 json 中 "0" 字段的类型值查找对应的参数类
	 */
	private static Class findParamClass(String json) {
		int type = 0;
		try {
			// Reads the integer between the "0": key and the next comma, e.g. {"0":30,"12":1}
			// yields "30". Any exception here returns null, so the caller skips that line.
			int typeIdx = json.indexOf("\"0\":") + "\"0\":".length();
			String subStr = json.substring(typeIdx, json.indexOf(",", typeIdx));
			type = Integer.parseInt(subStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Class paramClass = null;
		// Only StartStatParam.TYPE (30) maps to a class. Any other type logs an error and returns
		// null, so such lines are dropped from the offline batch.
		switch (type) {
		case StartStatParam.TYPE:
			paramClass = StartStatParam.class;
			break;
		default:
			LogUtils.error(TAG, "findParseClass - 未找到匹配数据类型");
			break;
		}
		return paramClass;
	}
	/**
	 * 每一批离线数据最多30条
	 */
	public static final int MAX_COUNT_OFFLINE_ONE = 30;
	/**
	 * 离线数据最大发送条数：5批 * 30条每批 = 150条
	 */
	static final int MAX_COUNT_OFFLINE_ALL = 150;
	/**
	 * 批量发送离线统计数据
	 * @return 发送成功或返回true, 发送失败或返回false
	 */
	public static boolean sendOfflineBatch(Context context, List<String> statList) {
		if (statList == null || statList.size() == 0) {
			return false;
		}
		LogUtils.debug(TAG, "发送离线统计 - sendStatParam");
		boolean result = false;
		try {
			final int size = statList.size();
			// Caps the work at 150 lines; lines past that are neither parsed nor sent by this
			// call.
			final int count = size > MAX_COUNT_OFFLINE_ALL ? MAX_COUNT_OFFLINE_ALL : size;
			
			/*
			 * 将 json 格式的字符串反序列化成 java 对象
			 */
			List<StatBaseParam> paramList = new ArrayList<StatBaseParam>(count);
			for (int i = 0; i < count; i++) {
				String json = statList.get(i);
				Class paramClass = findParamClass(json);
				if (paramClass == null) {
					LogUtils.error(TAG, "无法找到相应的数据转化类型，跳过该条数据 : " + json);
					continue;
				}
				StatBaseParam param = (StatBaseParam)JacksonUtils.shareJacksonUtils().parseJson2Obj(json, paramClass);
				// Lines that Jackson maps to null are dropped without a log, so paramList can be
				// shorter than count.
				if (param != null)
					paramList.add(param);
			}
			
			/*
			 * 将java对象进行分批次
			 */
			List<List> statPackets = new ArrayList<List>();
			final int paramCount = paramList.size();
			// Splits into packets of 30, with the last one holding the remainder, e.g. 75 records
			// give packets of 30, 30 and 15.
			for (int i = 0; i < paramCount; i += MAX_COUNT_OFFLINE_ONE) {
				int nCount = MAX_COUNT_OFFLINE_ONE;
				if (i + MAX_COUNT_OFFLINE_ONE > paramCount) {
					nCount = paramCount - i;
				}
				List packet = new ArrayList(nCount);
				for (int j = 0; j < nCount; j++) {
					StatBaseParam sp = paramList.get(i + j);
					packet.add(sp);
				}
				statPackets.add(packet);
			}
			/*
			 * 所有数据装配完毕
			 */
			JacksonUtils ju = new JacksonUtils();
			for (int i = 0; i < statPackets.size(); i++) {
				List sp = statPackets.get(i);
				StatEncryptSendParam param = StatHelper.buildEncryptedParam(context, sp);
				if (param != null) {
					// This serialization is only for the debug log; sendParam serializes the
					// object again.
					String send = ju.parseObj2Json(param);
					LogUtils.debug(TAG, "发送一组离线请求: " + sp.size() + " - " + "内容： " + send);
					// Each send's result is ignored, so one failed packet neither stops the rest
					// nor changes the returned value.
					sendParam(param);
				}
			}
			// True once every packet has been attempted, even if posts failed or every line was
			// skipped. It is false only on empty input or an escaped exception.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 将参数序列化为JSON后发送
	 * @return 发送成功或返回true, 发送失败或返回false
	 */
	public static boolean sendParam(Object param) {
		JacksonUtils ju = new JacksonUtils();
		String postValue = ju.parseObj2Json(param);
		LogUtils.debug(TAG, "sendParam [ " + param + " ]  postValue : " + postValue);
		return postJson(postValue);
	}
	/**
	 * 向统计端发送信息
	 */
	private static boolean postJson(String postValue) {
		boolean result = false;

		//post 到统计端
		Map<String, String> postParams = new HashMap<String, String>();
		// The map gives HttpUtils.post the JSON content type for the body.
		postParams.put("Content-Type", "application/json");
		try {
			HttpUtils.post(URL_SEND_STAT, postValue, postParams);
			result = true;
		} catch (HttpConnectionResultException e) {
			//已经收到应答包
			int responseCode = e.getErrorCode();
			// A 4xx reply means the server answered and rejected the record; it counts as sent so
			// it isn't retried. 5xx replies and IOExceptions leave result false.
			if (responseCode >= 400 && responseCode < 500) {
				//收到 4xx 应答也视为发送成功
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}

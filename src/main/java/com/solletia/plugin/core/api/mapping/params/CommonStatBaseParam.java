/*
 * Statistic fields common to every report, written to JSON under the numeric keys "0" to "6";
 * subclasses continue the numbering with their own keys.
 */
package com.solletia.plugin.core.api.mapping.params;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 带公共字段的统计数据。JSON 键都是数字（AppUtils.computeCrc 按数字键排序），"0" 为统计类型
 */
public class CommonStatBaseParam extends StatBaseParam {

	/**
	 * Unannotated, so it is written as "0" only through the annotated getType and read through the
	 * annotated setType.
	 */
	private int type;

	/** 插件版本 */
	@JsonProperty("1")
	private String kbVersion;

	/** 用户 id */
	@JsonProperty("2")
	private String uid;

	/** 时间，秒 */
	@JsonProperty("3")
	private int datetime;

	/** 包类型 */
	@JsonProperty("4")
	private int packType;

	/** 渠道 */
	@JsonProperty("5")
	private String channelType;

	/** 产品类型 */
	@JsonProperty("6")
	private int prodType;

	@JsonProperty("0")
	public void setType(int type) {
		this.type = type;
	}

	@JsonProperty("0")
	public int getType() {
		return type;
	}

	/**
	 * Only setters exist here, so Jackson writes these values from the annotated fields.
	 */
	public void setKbVersion(String kbVersion) {
		this.kbVersion = kbVersion;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setDatetime(int datetime) {
		this.datetime = datetime;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setProdType(int prodType) {
		this.prodType = prodType;
	}
}

/*
 * Device description for statistics that adds the keys "40" to "53" to the common keys of
 * CommonStatBaseParam; callers fill it one setter at a time, and it is serialized through the
 * annotated fields.
 */
package com.solletia.plugin.core.api.mapping.params;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 设备信息统计
 */
public class DeviceStatParam extends CommonStatBaseParam {

	@JsonProperty("40")
	private String osVersion;

	@JsonProperty("41")
	private String mac;

	@JsonProperty("42")
	private int operator;

	@JsonProperty("43")
	private int hasGoogleMap;

	@JsonProperty("44")
	private int width;

	@JsonProperty("45")
	private int height;

	@JsonProperty("46")
	private float density;

	@JsonProperty("47")
	private String cpuType;

	@JsonProperty("48")
	private String cpuArch;

	@JsonProperty("49")
	private String brand;

	@JsonProperty("50")
	private String model;

	/**
	 * long rather than int, so values above 2^31 - 1 fit.
	 */
	@JsonProperty("51")
	private long ram;

	@JsonProperty("52")
	private long rom;

	@JsonProperty("53")
	private int cpuFrequency;

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getHasGoogleMap() {
		return hasGoogleMap;
	}

	public void setHasGoogleMap(int hasGoogleMap) {
		this.hasGoogleMap = hasGoogleMap;
	}

	/**
	 * The remaining fields have no getter and reach the JSON only through their field annotations.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public void setCpuArch(String cpuArch) {
		this.cpuArch = cpuArch;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setRam(long ram) {
		this.ram = ram;
	}

	public void setRom(long rom) {
		this.rom = rom;
	}

	public void setCpuFrequency(int cpuFrequency) {
		this.cpuFrequency = cpuFrequency;
	}
}

/*
 * Serializable record of a position's coordinates and its address parts, with public fields set
 * and read directly.
 */
package com.solletia.player.core.model;

import java.io.Serializable;

/**
 * 位置信息
 * 
 */
public class Location implements Serializable {
	/**
	 * A fixed ID keeps saved instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = -444863589571993454L;
	public double latitude;
	public double longitude;
	public double altitude;
	/** 市 */
	public String city;
	/** 市区号 */
	public String cityCode;
	/** 县 */
	public String district;
	/** 省 */
	public String province;
	/** 街道 */
	public String street;
}

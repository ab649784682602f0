/*
 * Holds twenty-one static int arrays of attribute resource ids, each a fixed group used for
 * styleable attribute lookups by index. Several groups share ids.
 */
package com.solletia.plugin.for_all;

/**
 * 自定义属性的 styleable 数组
 */
public final class Styleables {
	/**
	 * Every array here lists its ids in ascending order, and a lookup uses positions within an
	 * array, so inserting or reordering values shifts which attribute each index refers to. final
	 * fixes only the array reference; the elements can still be written.
	 */
	public static final int[] attrsOne = 
		{ 2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
			2130771982, 2130771983, 2130771984 };
	/**
	 * 16842964 starts this array and attrsFour, attrsSix and attrsSixteen, and is third in
	 * attrsFifteen; changing it in one array does not change the others.
	 */
	public static final int[] attrsTwo = { 16842964 };
	public static final int[] attrsThree = 
		{ 2130772062, 2130772063 };
	public static final int[] attrsFour = 
		{ 16842964, 2130772012, 2130772013, 2130772014, 2130772015,
			2130772016, 2130772017, 2130772018, 2130772019, 2130772020,
			2130772021 };
	public static final int[] attrsFive = 
		{ 2130772060, 2130772061 };
	public static final int[] attrsSix = 
		{ 16842964, 2130772012, 2130772018, 2130772035, 2130772036,
			2130772037, 2130772038 };
	public static final int[] attrsSeven = { 2130772057 };
	/**
	 * attrsSeventeen repeats the first two ids of this array, 2130772022 and 2130772023, as its
	 * own indexes 0 and 1.
	 */
	public static final int[] attrsEight = 
		{ 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
			2130772027, 2130772028 };
	public static final int[] attrsNine = 
		{ 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
			2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
			2130772004, 2130772005, 2130772006, 2130772007, 2130772008 };
	public static final int[] attrsTen = 
		{ 2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
			2130771975, 2130771976 };
	public static final int[] attrsEleven = { 2130772058 };
	public static final int[] attrsTwelve = 
		{ 2130772054, 2130772055 };
	public static final int[] attrsThirteen = { 2130772009 };
	public static final int[] attrsFourteen = { 2130772056 };
	/**
	 * Largest group, fifteen ids; the first three are the lower-range values and the rest continue
	 * ascending from 2130772035.
	 */
	public static final int[] attrsFifteen = 
		{ 16842901, 16842904, 16842964, 2130772035, 2130772039,
			2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
			2130772045, 2130772046, 2130772047, 2130772048, 2130772049 };
	public static final int[] attrsSixteen = 
		{ 16842964, 2130772035, 2130772050, 2130772051, 2130772052 };
	public static final int[] attrsSeventeen = 
		{ 2130772022, 2130772023 };
	public static final int[] attrsEighteen = 
		{ 2130772010, 2130772011, 2130772029, 2130772030, 2130772031,
			2130772032, 2130772033, 2130772034 };
	public static final int[] attrsNineteen = 
		{ 2130771968, 2130771969 };
	public static final int[] attrsTwenty = { 2130772053 };
	public static final int[] attrsTwentyOne = { 2130772059 };
}

/*
 * Holds int arrays of attribute resource ids, some from android.R.attr and the rest as literal
 * integers, and an entry's position in its array is its index. Several arrays share entries:
 * attrsSwitch and attrsPlayerView both begin with android.R.attr.background and 2130772012, and
 * attrsDivider repeats the first two ids of attrsButtonBar.
 */
package com.solletia.player.attrs;

public final class StyleableIds {
	/**
	 * The eight ids run consecutively from 2130771977 to 2130771984.
	 */
	public static final int attrsRatio[] = {
		2130771977,
		2130771978, 2130771979,
		2130771980, 2130771981,
		2130771982, 2130771983, 2130771984
	};
	public static final int attrsBackground[] = {
		android.R.attr.background
	};
	public static final int attrsSwitch[] = {
		android.R.attr.background, 2130772012, 2130772013,
		2130772014, 2130772015,
		2130772016, 2130772017, 2130772018,
		2130772019, 2130772020,
		2130772021
	};
	/**
	 * 2130772035 here also appears in attrsPanel at index 3 and in attrsRing at index 1.
	 */
	public static final int attrsPlayerView[] = {
		android.R.attr.background, 2130772012, 2130772018,
		2130772035, 2130772036,
		2130772037, 2130772038
	};
	public static final int attrsButtonBar[] = {
		2130772022, 2130772023, 2130772024,
		2130772025, 2130772026,
		2130772027, 2130772028
	};
	/**
	 * The fifteen ids run consecutively from 2130771994 to 2130772008.
	 */
	public static final int attrsProgress[] = {
		2130771994, 2130771995, 2130771996,
		2130771997, 2130771998,
		2130771999, 2130772000,
		2130772001, 2130772002,
		2130772003, 2130772004,
		2130772005, 2130772006,
		2130772007, 2130772008
	};
	public static final int attrsSlider[] = {
		2130771970, 2130771971, 2130771972,
		2130771973, 2130771974,
		2130771975, 2130771976
	};
	public static final int attrsFrame[] = {
		2130772009
	};
	/**
	 * attrsPanel is the only array holding android.R.attr.textSize and textColor, at indexes 0 and
	 * 1, with background at index 2.
	 */
	public static final int attrsPanel[] = {
		android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background,
		2130772035, 2130772039,
		2130772040, 2130772041, 2130772042,
		2130772043, 2130772044,
		2130772045, 2130772046, 2130772047,
		2130772048, 2130772049
	};
	public static final int attrsRing[] = {
		android.R.attr.background, 2130772035, 2130772050,
		2130772051, 2130772052
	};
	public static final int attrsDivider[] = {
		2130772022, 2130772023
	};
	public static final int attrsIndicator[] = {
		2130772010, 2130772011, 2130772029,
		2130772030, 2130772031,
		2130772032, 2130772033, 2130772034
	};
	public static final int attrsText[] = {
		2130771968, 2130771969
	};
}

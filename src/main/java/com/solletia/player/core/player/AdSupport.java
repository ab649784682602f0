package com.solletia.player.core.player;

import android.app.Activity;

/**
 * 广告支持类. 提供广告显示接口
 */
public class AdSupport  {

	private static AdSupport sInstance;
	
	/**
	 * 获取单例
	 */
	public static AdSupport getInstance() {
		// Falls back to this base class, whose ad methods do nothing and report no ad shown,
		// unless register supplied an instance first.
		if (sInstance == null) {
			sInstance = new AdSupport();
		}
		return sInstance;
	}
	
	/**
	 * 注册一个AdSupport对象
	 * @param adSupport
	 */
	public static void register(AdSupport adSupport) {
		// Replaces the current instance. Passing null makes getInstance create a default one.
		sInstance = adSupport;
	}
	
	/**
	 * 创建插屏广告
	 * @param activity to show ad
	 * @param adappid ad id
	 * @param adtype ad type
	 */
	public void createIntersititialAd(final Activity activity, final String adappid, final String adtype) {
		
	}
	
	/**
	 * 显示插屏广告
	 */
	public void showIntersititialAd() {

	}
	
	/**
	 * 销毁广告
	 */
	public void destroyIntersititialAd() {

	}
	
	/**
	 * dismiss the interstitial ad
	 */
	public void dismissIntersititialAd() {

	}
	
	/**
	 * if is ad shown.
	 */
	public boolean isAdShown() {
		return false;
	}
}

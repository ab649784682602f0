/*
 * Loads one interstitial ad and shows it as a popup, but only while the stored ad settings enable
 * the "poster" ad type. createIntersititialAd reads the settings and starts loading. The listener
 * marks the ad ready when it arrives. showIntersititialAd either shows the ad at once or sets a
 * pending flag, and the listener then shows it on arrival. The three flags are shared between the
 * listener callbacks and the public methods, and createIntersititialAd must run first because
 * every other method reads mAdSettings.
 */
package com.mobile.maze.ad;

import android.app.Activity;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.manager.AdSettingsManager;
import com.mobile.maze.model.AdSettings;
import com.mobile.maze.util.Log;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.solletia.player.core.player.AdSupport;

public class GdtMobAdSupport extends AdSupport {

	private static final String TAG = "GdtMobAdSupport";
	
	private static final String AD_PLATFORM_NAME = "GdtMob";
	
	/**
	 * mLabel is the label sent with every ad analytics event from this class.
	 */
	private String mContentName, mContentId, mAdPlatformName, mLabel;
	private AdSettings mAdSettings;
	
	/**
	 * Ready means the ad has been received, shown means the popup is open, and can-show means a
	 * show was requested before the ad arrived.
	 */
	private boolean mIsAdReady, mIsAdShown, mCanAdShown;
	private InterstitialAd mInterstitialAd;
	
	private InterstitialAdListener mListener = new InterstitialAdListener() {
		
		@Override
		public void onFail() {
			Log.d(TAG, "InterstitialAdListener, onFail");
			mIsAdReady = false;
			LorviRenAnalytics.trackEvent("ad", "error", mLabel);
		}
		
		@Override
		public void onBack() {
			Log.d(TAG, "InterstitialAdListener, onBack");
		}
		
		@Override
		public void onAdReceive() {
			Log.d(TAG, "InterstitialAdListener, onAdReceive");
			mIsAdReady = true;
			// This is the deferred show: showIntersititialAd ran before the ad loaded and set
			// mCanAdShown, so the popup opens here.
			if(mCanAdShown){
				mInterstitialAd.showAsPopupWindown();
				mIsAdShown = true;
				LorviRenAnalytics.trackEvent("ad", "show", mLabel);
			}
		}
	};
	
	@Override
	public void createIntersititialAd(Activity activity, String contentName, String contentId) {
		AdSettingsManager manager = AdSettingsManager.getInstance(activity);
		// The settings are reloaded before being read, so the poster check uses the values stored
		// now.
		manager.loadAdSettings();
		mAdSettings = manager.getAdSettings();
		
		Log.d(TAG, "createIntersititialAd, " + mAdSettings);
		
		if(mAdSettings.isAdTypeEnabled("poster")){
			mContentName = contentName;
			mContentId = contentId;
			mAdPlatformName=AD_PLATFORM_NAME;
			// For example, contentName "Maze" and contentId "7" give the label "Maze_7_GdtMob".
			mLabel = mContentName + "_" + mContentId + "_" + mAdPlatformName;
			mInterstitialAd = new InterstitialAd(activity, mAdSettings.getAppId(), mAdSettings.getPosId());
			mInterstitialAd.setAdListener(mListener);
			mInterstitialAd.loadAd();
		}
	}

	@Override
	public void destroyIntersititialAd() {
		if(mAdSettings.isAdTypeEnabled("poster")){
			dismissIntersititialAd();
			// The listener is detached before the ad reference is dropped, and all three flags are
			// reset so a later create starts from scratch.
			mInterstitialAd.setAdListener(null);
			mInterstitialAd = null;
			
			mIsAdReady=false;
			mIsAdShown=false;
			mCanAdShown=false;
		}
	}

	@Override
	public void showIntersititialAd() {
		if(mAdSettings.isAdTypeEnabled("poster")){
			if(mIsAdReady){
				mInterstitialAd.showAsPopupWindown();
				mIsAdShown=true;
				LorviRenAnalytics.trackEvent("ad", "show", mLabel);
			}else{
				mCanAdShown=true;
			}
		}
	}

	@Override
	public void dismissIntersititialAd() {
		if(mAdSettings.isAdTypeEnabled("poster")){
			if(mIsAdShown){
				mInterstitialAd.closePopupWindow();
				mIsAdShown=false;
			}
			// Clearing the pending request stops an ad that is still loading from opening after a
			// dismiss.
			mCanAdShown=false;
		}
	}
	
	@Override
	public boolean isAdShown(){
		return mIsAdShown;
	}
}

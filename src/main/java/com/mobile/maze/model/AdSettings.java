/*
 * Ad configuration, parsed from server JSON or built directly: an adsmogo id, app id, position id
 * and the set of enabled ad types. Callers pass one of the AD_TYPE_ constants to isAdTypeEnabled
 * to decide whether to show that kind of ad.
 */
package com.mobile.maze.model;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSettings {
    public static final String AD_TYPE_APP = "app";
    public static final String AD_TYPE_SPLASH = "splash";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_POSTER = "poster";
    
    
    private final String mAppId;
    private final String mPosId;
    private final String mAdsmogoId;
    /**
     * A set, so repeated keys in the input collapse to one and lookups ignore their order.
     */
    private final Set<String> mAdTypes = new HashSet<String>();

    public AdSettings(String adsmogoId,String appId, String posId, Set<String> adTypes) {
        mAdsmogoId = adsmogoId;
        mAppId = appId;
        mPosId = posId;
        mAdTypes.addAll(adTypes);
    }

    /**
     * Missing string keys become empty strings through optString; a missing or non-array show_ad
     * leaves no type enabled.
     */
    public AdSettings(JSONObject json) {
        mAdsmogoId = json.optString("adsmogo_app_id");
        mAppId = json.optString("ad_app_id");
        mPosId = json.optString("ad_position_id");
        
        JSONArray array = json.optJSONArray("show_ad");
        if (array != null) {
            int cnt = array.length();
            for (int i = 0; i < cnt; i++) {
                String key = array.optString(i);
                // Empty entries are skipped, so an empty string can never count as an enabled
                // type.
                if (!TextUtils.isEmpty(key)) {
                    mAdTypes.add(key);
                }
            }
        }
        
    }

    public boolean isAdTypeEnabled(String key) {
        return mAdTypes.contains(key);
    }

    public String getAdsmogoId() {
        return mAdsmogoId;
    }
    
    public String getAppId() {
        return mAppId;
    }

    public String getPosId() {
        return mPosId;
    }

    /**
     * Returns the live set, so changes made by the caller alter what isAdTypeEnabled reports.
     */
    public Set<String> getAdTypes() {
        return mAdTypes;
    }

    @Override
    public String toString() {
        return "AdSettings [mAppId=" + mAppId + ", mPosId=" + mPosId
                + ", mAdTypes=" + mAdTypes + "]";
    }


}

/*
 * Holds search suggestions for one query: matched keywords, matched history entries and matched
 * apps, plus start and ending times. An item can be built from a JSON response, copied from
 * another item, or rebuilt from a Parcel. The Parcel constructor reads in the same order
 * writeToParcel writes: query, keywords, history, apps. The nested MatchedApp describes one
 * suggested app and writes and reads its own fields in one fixed order.
 */
package com.mobile.maze.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAutomaticItem implements Parcelable {

	String mQueryString;

	ArrayList<String> mMatchedKeywords = new ArrayList<String>();
	ArrayList<String> mMatchedHistory = new ArrayList<String>();
	ArrayList<MatchedApp> mMatchedApps = new ArrayList<MatchedApp>();
	
	/**
	 * Public timing fields assigned from outside this class; the copy constructor carries them
	 * over.
	 */
	public long mStartTime ;
	public long mEndingTime ;
	
	/**
	 * readArrayList replaces the lists created at field initialization. This class's loader lets
	 * MatchedApp entries be found and rebuilt.
	 */
	public SearchAutomaticItem(Parcel source){
		mQueryString = source.readString();
		mMatchedKeywords = source.readArrayList(SearchAutomaticItem.class.getClassLoader());
		mMatchedHistory = source.readArrayList(SearchAutomaticItem.class.getClassLoader());
		mMatchedApps = source.readArrayList(SearchAutomaticItem.class.getClassLoader());
		
	}
	
	/**
	 * The contents are copied into this item's own lists, so adding to or removing from one item's
	 * lists leaves the other unchanged; the MatchedApp objects themselves are shared.
	 */
	public SearchAutomaticItem(SearchAutomaticItem copyItem){
		mQueryString = copyItem.mQueryString;
		mMatchedApps.addAll(copyItem.mMatchedApps);
		mMatchedHistory.addAll(copyItem.mMatchedHistory);
		mMatchedKeywords.addAll(copyItem.mMatchedKeywords);
		mStartTime = copyItem.mStartTime;
		mEndingTime = copyItem.mEndingTime;
		
	}
	public SearchAutomaticItem(JSONObject jsonObject) {
		// A null object leaves the query null and all three lists empty.
		if(jsonObject == null)return;
		mQueryString = jsonObject.optString("query");

		// Only keywords come from JSON. Entries in items that are not objects are skipped, and an
		// object without text adds an empty string. For example, [{"text":"a"}, 5] gives ["a"].
		JSONArray data = jsonObject.optJSONArray("items");
		if (data != null) {
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject keyWords = data.optJSONObject(i);
				if(keyWords != null){
					mMatchedKeywords.add(keyWords.optString("text"));
				}
			}
		}
		
	}

	/**
	 * Each entry is followed by " , ", so the last one also carries that separator before the
	 * closing bracket.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("keywords is [ ");
		if (mMatchedKeywords != null) {
			for (String keyword : mMatchedKeywords) {
				builder.append(keyword).append(" , ");
			}
		}
		builder.append(" ] \n");

		builder.append("history is [");
		if (mMatchedHistory != null) {
			for (String history : mMatchedHistory) {
				builder.append(history).append(" , ");
			}
		}
		builder.append(" ] \n");

		builder.append("matched app is [");
		if (mMatchedApps != null) {
			for (MatchedApp app : mMatchedApps) {
				builder.append(app.toString()).append(" , ");
			}
		}
		builder.append(" ]");
		return builder.toString();
	}

	public String getQueryString() {
		return mQueryString;
	}

	/**
	 * The getters return the live lists, so changes a caller makes show up in this item.
	 */
	public ArrayList<String> getMatchedKeywords() {
		return mMatchedKeywords;
	}

	public ArrayList<String> getMatchedHistory() {
		return mMatchedHistory;
	}

	public ArrayList<MatchedApp> getMatchedApps() {
		return mMatchedApps;
	}
	
	private static final int DEFAULT_SEARCH_RECOMMEND_APP_SIZE = 1;
	/**
	 * One suggested app. The JSON constructor reads the name from "text" and does not touch
	 * mIsUpdate, which stays false until assigned or read from a Parcel.
	 */
	public static final class MatchedApp implements Parcelable {

		public String mAppName;
		public long mAppId;
		public String mIconUrl;
		public String mDisplayDownloadCount;
		public String mDisplaySize;
		public String mTag;

		public String mPackageName;
		public String mVersionName; // 安装包版本
		public boolean mIsUpdate; // 是否更新

		/**
		 * The object must not be null; a missing id gives 0 and missing text fields give empty
		 * strings.
		 */
		public MatchedApp(JSONObject jsonObject){
			mAppName = jsonObject.optString("text");
			mAppId = jsonObject.optLong("id");
			mIconUrl = jsonObject.optString("icon_url");
			mDisplayDownloadCount = jsonObject.optString("display_download_count");
			mDisplaySize = jsonObject.optString("size");
			mTag = jsonObject.optString("tag");
			mPackageName = jsonObject.optString("package_name");
			mVersionName = jsonObject.optString("version");
			
		}
		
		/**
		 * Reads in exactly the order writeToParcel writes; the trailing byte is true when nonzero.
		 */
		public MatchedApp(Parcel source){
			mAppName = source.readString();
			mAppId = source.readLong();
			mIconUrl = source.readString();
			mDisplayDownloadCount = source.readString();
			mDisplaySize = source.readString();
			mTag = source.readString();
			mPackageName = source.readString();
			mVersionName = source.readString();
			mIsUpdate = source.readByte() != 0;
		}

		@Override
		public String toString() {
			return "MatchedApp [mAppName=" + mAppName + ", mAppId=" + mAppId + ", mIconUrl=" + mIconUrl + ", mDisplayDownloadCount=" + mDisplayDownloadCount + ", mDisplaySize=" + mDisplaySize
					+ ", mTag=" + mTag + ", mPackageName=" + mPackageName + ", mVersionName=" + mVersionName + ", mIsUpdate=" + mIsUpdate + "]";
		}
		
		

		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Parcelable.Creator<MatchedApp> CREATOR = new Parcelable.Creator<MatchedApp>() {
	 	    @Override
	 	    public MatchedApp createFromParcel(Parcel source) {
	     	     return new MatchedApp(source);
	 	    }
	 	    
	 	    @Override
	 	    public MatchedApp[] newArray(int size) {
	 	        return new MatchedApp[size];
	 	    }
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mAppName);
			dest.writeLong(mAppId);
			dest.writeString(mIconUrl);
			dest.writeString(mDisplayDownloadCount);
			dest.writeString(mDisplaySize);
			dest.writeString(mTag);
			dest.writeString(mPackageName);
			dest.writeString(mVersionName);
			// The boolean is stored as byte 1 or 0, which the Parcel constructor turns back into a
			// boolean.
			dest.writeByte((byte)(mIsUpdate ? 1 : 0));
			
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeList stores each string and each MatchedApp with a type marker, which lets
	 * readArrayList in the Parcel constructor rebuild them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mQueryString);
		dest.writeList(mMatchedKeywords);
		dest.writeList(mMatchedHistory);
		dest.writeList(mMatchedApps);
	}

	public static final Parcelable.Creator<SearchAutomaticItem> CREATOR = new Parcelable.Creator<SearchAutomaticItem>() {
		@Override
		public SearchAutomaticItem createFromParcel(Parcel source) {
			return new SearchAutomaticItem(source);
		}

		@Override
		public SearchAutomaticItem[] newArray(int size) {
			return new SearchAutomaticItem[size];
		}
	};
}

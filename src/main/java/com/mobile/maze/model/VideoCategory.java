/*
 * Holds one video category: title, type, id, description, icon, order and a list of VideoInfo
 * items parsed from the JSON items array. It also holds a push flag and a message id, both set
 * from outside. The Parcel stream carries title, icon, description, type, id, order, the push flag
 * as an int, and the message id, in that order in both directions. isEmpty needs a non-empty id
 * and at least two videos.
 */
package com.mobile.maze.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mobile.maze.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCategory implements Parcelable {

	public static final String TAG = VideoCategory.class.getSimpleName();

	private String mTitle;
	private ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	private String mType;
	private String mId;
	private String mDescription;
	private String mIconUrl;
	private String mOrder;
	/**
	 * Defaults are not-from-push and an empty message id, so a category built from JSON has both
	 * unless the setters are called.
	 */
	private boolean mIsFromPush = false;
	private String mMessageId = "";

	public VideoCategory() {

	}

	/**
	 * A null Parcel leaves the defaults; otherwise the reads must keep the order of writeToParcel.
	 */
	public VideoCategory(Parcel source) {

		if (source != null) {
			mTitle = source.readString();
			mIconUrl = source.readString();
			mDescription = source.readString();
			mType = source.readString();
			mId = source.readString();
			mOrder = source.readString();
			// Only 1 means true; any other int reads as false.
			mIsFromPush = source.readInt() == 1;
			mMessageId = source.readString();
		}

	}

	/**
	 * A null object is logged and leaves the text fields null and the video list empty.
	 */
	public VideoCategory(JSONObject jsonObj) {
		if (jsonObj == null) {
			LogUtil.i(TAG, "object is null !");
			return;
		}
		mTitle = jsonObj.optString("title");
		mIconUrl = jsonObj.optString("image");
		mDescription = jsonObj.optString("description");
		mType = jsonObj.optString("type");
		mId = jsonObj.optString("id");
		mOrder = jsonObj.optString("order");

		// Every entry in items becomes a VideoInfo; optJSONObject gives null for entries that are
		// not objects, and that null is passed to the VideoInfo constructor.
		JSONArray jsonArray = jsonObj.optJSONArray("items");
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				mVideoInfos.add(new VideoInfo(jsonArray.optJSONObject(i)));
			}
		}

	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Returns the live list, so a caller's changes go into this category.
	 */
	public ArrayList<VideoInfo> getVideoInfos() {
		return mVideoInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mIconUrl);
		dest.writeString(mDescription);
		dest.writeString(mType);
		dest.writeString(mId);
		dest.writeString(mOrder);
		// Written as 1 or 0 to match the int read in the Parcel constructor.
		dest.writeInt(mIsFromPush ? 1 : 0);
		dest.writeString(mMessageId);
	}

	public static final Parcelable.Creator<VideoCategory> CREATOR = new Parcelable.Creator<VideoCategory>() {
		@Override
		public VideoCategory createFromParcel(Parcel source) {
			return new VideoCategory(source);
		}

		@Override
		public VideoCategory[] newArray(int size) {
			return new VideoCategory[size];
		}
	};

	public void setIsFromPush(boolean value) {

		mIsFromPush = value;
	}

	public boolean isFromPush() {

		return mIsFromPush;
	}

	public String getMessageId() {
		return mMessageId;

	}

	public void setMessageId(String value) {
		mMessageId = value;

	}

	public String getId() {
		return mId;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean isSubject() {
		return true;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setIsSubject(boolean is_subject) {

	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getType() {
		return mType;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	/**
	 * True when the id is null or empty or there are fewer than two videos; a category with
	 * exactly one item counts as empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(mId) || mVideoInfos == null || mVideoInfos.size()<2 ;
	}

}

/*
 * Read-only holder for one related-video entry parsed from JSON, with the video type derived from
 * the numeric category id. All fields are set once in the constructor.
 */
package com.mobile.maze.model;

import android.text.TextUtils;

import com.mobile.maze.track.VideoType;

import org.json.JSONObject;

public class RelatedVideoInfo {

	private int mVisitors;
	private String mImageUrl;
	private String mContentId;
	private int mCategoryId;
	private String mTitle;
	private String mScore;
	private VideoType mVideoType;
	
	/**
	 * The object must not be null; missing keys give 0 for numbers and empty strings for text.
	 */
	public RelatedVideoInfo(JSONObject jsonObject){
		mVisitors = jsonObject.optInt("visitors");
		mImageUrl = jsonObject.optString("image");
		mContentId = jsonObject.optString("content_id");
		mCategoryId = jsonObject.optInt("category_id");
		mTitle = jsonObject.optString("title");
		mScore = jsonObject.optString("score");
		// The score is cut to its first three characters: "8.75" becomes "8.7" and "9" stays "9".
		if(!TextUtils.isEmpty(mScore)){
			mScore = mScore.substring(0, Math.min(3, mScore.length()));
		}
		// Runs after mCategoryId is read, so a missing category_id is passed as 0.
		mVideoType = VideoType.fromCategoryId(mCategoryId);
	}
	
	
	public int getVisitors() {
		return mVisitors;
	}


	public String getImageUrl() {
		return mImageUrl;
	}


	public String getContentId() {
		return mContentId;
	}


	public int getCategoryId() {
		return mCategoryId;
	}


	public String getTitle() {
		return mTitle;
	}


	public String getScore() {
		return mScore;
	}


	public VideoType getVideoType() {
		return mVideoType;
	}


	@Override
	public String toString() {
		return "RelatedVideoInfo [mVisitors=" + mVisitors + ", mImageUrl=" + mImageUrl + ", mContentId=" + mContentId + ", mCategoryId=" + mCategoryId + ", mTitle=" + mTitle
				+ ", mScore=" + mScore + ", mVideoType=" + mVideoType + "]";
	}


}

/*
 * Holds a user's name, id and score. The JSON constructor fills only the name and id, so the score
 * stays null until setUserScore is called.
 */
package com.mobile.maze.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用于存储用户基本信息的实体类
 */
public class UserInfo
{	
	private String mUserName;
	private String mUserId;
	private String mUserScore;
	
	public UserInfo(){}
	/**
	 * 从json中获取用户信息
	 * @param object json对象
	 */
	public UserInfo(JSONObject object){
		// The object must not be null; missing keys become empty strings.
		mUserName = object.optString("nickname");
		mUserId = object.optString("id");
	}
	
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}	
	public String getUserScore() {
		return mUserScore;
	}
	public void setUserScore(String userScore) {
		this.mUserScore = userScore;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	/**
	 * True when either the name or the id is null or empty, for example a user parsed from JSON
	 * that has no nickname.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(mUserName)||TextUtils.isEmpty(mUserId);
 	}
}

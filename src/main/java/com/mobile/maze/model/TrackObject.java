/*
 * Base class for analytics data shared by subclasses. It holds a Beluga category, action and label
 * for click events, and a track category, content name and content id. Every field starts as an
 * empty string, so subclasses can test or compare them without null checks unless a setter stores
 * null.
 */
package com.mobile.maze.model;

/**
 * Beluga分析数据的基类，任何需要用Beluga 统计的都要继承此统计
 * 将属性记录在此
 */
public class TrackObject {

	protected String mBelugaCategory = ""; //Beluage分析点击事件的category
	protected String mBelugaAction = "";// Belug分析点击事件的action
	protected String mBelugaLabel = "";

	
	
	protected String mTrackCategoryName = "";// 后台统计的category名字
	protected String mTrackContentName = "";// 后台统计的名字，比如视频的名字
	protected String mTrackContentId = "";// 后台统计的id，比如视频的id

	/**
	 * The setters store the value as given; passing null replaces the empty default with null.
	 */
	public void setBelugaCategory(String category) {
		mBelugaCategory = category;
	}
	public void setBelugaAction(String action){
		mBelugaAction = action;
	}
	public void setBelugaLabel(String label){
		mBelugaLabel = label;
	}

	public String getTrackCategoryName() {
		return mTrackCategoryName;
	}

	public String getTrackContentName() {
		return mTrackContentName;
	}
	public String getTrackContentId(){
		return mTrackContentId;
	}
	public void setTrackCategoryName(String category){
		mTrackCategoryName = category;
	}
	public void setTrackContentName(String category){
		mTrackContentName = category;
	}
	public void setTrackContentId(String content_id){
		mTrackContentId= content_id;
	}
	

}

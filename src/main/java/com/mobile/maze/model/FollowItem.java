/*
 * Represents one followed video in the follow-management list, filled from a database row, a JSON
 * update or setters. A JSON item carries only the content id and chapter count, and merge copies
 * that count onto an existing item. equals compares content ids only, so list lookups match items
 * from either source. bindView fills a row and wires the unfollow and open-detail clicks.
 */
package com.mobile.maze.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.follow.Follow;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.widget.RemoteImageView;

import org.json.JSONObject;

public class FollowItem {
	
	private static final String TAG = FollowItem.class.getSimpleName();
	
	private VideoType mVideoType;
	private String mTitle;
	private String mContentId;
	private int mTotalCount;
	
	private String mIconUrl;

	public FollowItem() {
	}
	
	public FollowItem(Cursor cursor) {
		// Reads the cursor's current row, so the caller must position it first. An empty or closed
		// cursor leaves every field null or zero.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
			mTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			mIconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
			mContentId = cursor.getString(cursor.getColumnIndexOrThrow("content_id"));
			mVideoType = VideoType.fromCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("video_type")));
			mTotalCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_count"));
		}
	}
	
	public FollowItem(JSONObject json) {
		if (json != null) {
			mContentId = json.optString("content_id");
			// The server's "chapters" count becomes the total count; title, icon and type stay
			// unset.
			mTotalCount = json.optInt("chapters");
		}
	}
	
	public void setVideoType(VideoType videoType) {
		mVideoType = videoType;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setContentId(String contentId) {
		mContentId = contentId;
	}
	
	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getIconUrl() {
		return mIconUrl;
	}
	
	public void setIconUrl(String url) {
		mIconUrl = url;
	}
	
	public String getContentId() {
		return mContentId;
	}
	
	public int getTotalCount() {
		return mTotalCount;
	}
	
	public VideoType getVideoType() {
		return mVideoType;
	}
	
	/**
	 * True for a null or empty content id, such as an item built from an empty cursor.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(mContentId);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (!(o instanceof FollowItem)) {
			result = false;
		} else {
			FollowItem anotherFollowItem = (FollowItem) o;
			// Identity is the content id alone; title, type and count are ignored.
			result = mContentId.equals(anotherFollowItem.getContentId());
		}
		return result;
	}
	
	/**
	 * Only the total count is taken, so the update's unset title and icon never overwrite this
	 * item's. A null argument changes nothing, and the method returns this for chaining.
	 */
	public FollowItem merge(FollowItem followItem) {
		if (followItem != null) {
			mTotalCount = followItem.getTotalCount();
		}
		return this;
	}
	
	public void bindView(View convertView) {
		if (convertView != null) {
			RemoteImageView imageView = (RemoteImageView) convertView.findViewById(R.id.icon);
			// The default image stays in place when no icon URL is set.
			imageView.setDefaultImage(R.drawable.default_image_port);
			if (!TextUtils.isEmpty(mIconUrl)) {
				imageView.setImageUrl(mIconUrl, Configuration.HOT_VIDEO_ICON);
			}
			
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			titleView.setText(mTitle);
			
			TextView updateNoteView = (TextView) convertView.findViewById(R.id.updateNote);
			// TV and every other type share the video string; only ENTERTAINMENT uses the variety
			// string. Each is formatted with the total count.
			switch (getVideoType()) {
			case TV:
				updateNoteView.setText(AppContext.getInstance().getString(R.string.video_not_complete, getTotalCount()));
				break;
            case ENTERTAINMENT:
                updateNoteView.setText(AppContext.getInstance().getString(R.string.variety_not_complete, getTotalCount()));
                break;
			default:
				updateNoteView.setText(AppContext.getInstance().getString(R.string.video_not_complete, getTotalCount()));
				break;
			}
			
			ImageView unfollowImageView = (ImageView) convertView.findViewById(R.id.btn_unfollow);
			unfollowImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes this item through Follow, then tracks the event with the
					// title_contentId label.
					Follow.unFollow(FollowItem.this);
					LorviRenAnalytics.trackEvent("follow", 
							"unfollow_follow_manage_list", FollowItem.this.getBelugaLabel());
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail page by content id and type, with follow analytics fields
					// attached. It launches from the application context, not the row's.
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setBelugaCategory("follow");
					videoInfo.setBelugaAction("click");
					videoInfo.setBelugaLabel(FollowItem.this.getBelugaLabel());
					videoInfo.mUrlType = VideoInfo.URL_TYPE.DETAIL_INFO;
					videoInfo.mVideoType = FollowItem.this.mVideoType;
					videoInfo.mContentId = FollowItem.this.mContentId;
					videoInfo.mTitle = FollowItem.this.mTitle;
                    videoInfo.setTrackCategoryName(FollowItem.this.mVideoType.getTitle());
					videoInfo.handleClick(AppContext.getInstance());
				}
			});
		}
	}
	
	public String getBelugaLabel() {
		// For example, title "Show" and id "12" give "Show_12".
		return mTitle + "_" + mContentId;
	}
}

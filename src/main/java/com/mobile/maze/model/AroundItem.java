/*
 * A shared video or novel item built from a JSON object, carrying tracking fields from TrackObject
 * and binding itself into a list row. The constructor maps cid to the content type, direct_play to
 * the URL type and, for videos, category_id to a VideoType whose title also becomes the tracking
 * category. A tap on the bound row goes through handleClick, which copies the fields into a
 * VideoInfo or NovelInfo and hands the click to it. Items sort by numeric id, largest first.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.widget.RemoteImageView;
import com.mobile.maze.widget.ShareView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享的视频或者小说，从json构造
 * 
 */
public class AroundItem extends TrackObject implements Comparable<AroundItem>, Serializable,
        DataViewBinder {

    public enum AROUND_ITEM_TYPE {
        /** 影视 */
        TYPE_VIDEO,
        /** 小说 */
        TYPE_NOVEL
    }

    /** 用户id */
    public String mUserId;

    /** 用户昵称 */
    public String mUserNickName;

    /** 标题 */
    public String mTitle;

    /** 类型名称 */
    public String mCName;

    /** 视频封面 */
    public ArrayList<String> mImages = new ArrayList<String>();
      
    /** 0表示是详情地址1,表示站外无详情的播放地址 */
    public int mDirectPlay = 0;

    /** url类型 */
    public VideoInfo.URL_TYPE mUrlType = VideoInfo.URL_TYPE.DETAIL_INFO;

    /** 视频类型 */
    public VideoType mVideoType = VideoType.OTHER;

    /** 内容id */
    public String mContentId = "";
    
    private static final long serialVersionUID = 2L;

    /** 主体id */
    public String mId;

    /** 主体类型 */
    public AROUND_ITEM_TYPE mContentType = AROUND_ITEM_TYPE.TYPE_NOVEL;

    /** 主体地址 */
    public String mUrl;

    /** 创建时间 */
    public String mCreateTime;

    /** 分类id */
    public String mCategoryId;


    /**
     * vip标签
     */
    public boolean mIsVip = false;

    /**
     * A null content leaves every field at its declared default.
     */
    public AroundItem(JSONObject content) {
        if (content != null) {
            mUserId = content.optString("user_id");
            mTitle = content.optString("title");
            mId = content.optString("id");
            mCreateTime = content.optString("create_time");
            mCName = content.optString("cname");
            mContentId = content.optString("content_id");

            // Cover image URLs are kept in array order; the first one serves as the icon in
            // binding and conversion.
            JSONArray iamges = content.optJSONArray("images");
            if (iamges != null) {
                for (int i = 0, size = iamges.length(); i < size; i++) {
                    mImages.add(iamges.optString(i));
                }
            }
            mUserNickName = content.optString("user_nickname");

            // A missing cid reads as 0.
            int cid = content.optInt("cid");

            // Only cid 3 marks a video; 4 and any other value, including a missing cid read as 0,
            // fall back to novel with tracking category "novel".
            switch (cid) {
                case 3:
                    mContentType = AROUND_ITEM_TYPE.TYPE_VIDEO;
                    mTrackCategoryName = "other";
                    break;
                case 4:
                    mContentType = AROUND_ITEM_TYPE.TYPE_NOVEL;
                    mTrackCategoryName = "novel";
                    break;
                default:
                    mContentType = AROUND_ITEM_TYPE.TYPE_NOVEL;
                    mTrackCategoryName = "novel";
            }

            mUrl = content.optString("url");
            // 直接播放
            mDirectPlay = content.optInt("direct_play");
            // Values other than 0 and 1 leave mUrlType at its default DETAIL_INFO.
            if (mDirectPlay == 1) {
                mUrlType = VideoInfo.URL_TYPE.CAN_PLAY;
            } else if (mDirectPlay == 0) {
                mUrlType = VideoInfo.URL_TYPE.DETAIL_INFO;
            }

            mCategoryId = content.optString("category_id");

            // For videos category_id must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException out of the constructor; when it parses, for example "5" gives
            // VideoType.fromCategoryId(5), and that type's title replaces "other" as the tracking
            // category.
            if (mContentType == AROUND_ITEM_TYPE.TYPE_VIDEO && !TextUtils.isEmpty(mCategoryId)) {
                mVideoType = VideoType.fromCategoryId(Integer.parseInt(mCategoryId));
                mTrackCategoryName = mVideoType.getTitle();
            }
            mTrackContentName = mTitle;
            mTrackContentId = mContentId;
            mIsVip = content.optBoolean("is_vip");
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public AROUND_ITEM_TYPE getContentType() {
        return mContentType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    /**
     * 是否包含图片
     */
    public boolean hasDrawable() {
        return mImages.size() > 0;
    }

    /**
     * 处理item点击事件
     * 
     * @param context
     */
    public void handleClick(Context context) {
        switch (mContentType) {
            case TYPE_VIDEO:
                handleVideoItem(context);
                break;

            case TYPE_NOVEL:
                handleNovelItem(context);
                break;
            // Reached only by a constant with no case above; a null mContentType throws
            // NullPointerException at the switch instead.
            default:
                throw new IllegalArgumentException("invalid content type # " + mContentType);
        }
    }

    private final void handleVideoItem(Context context) {
        VideoInfo videoInfo = convertToVideo();
        videoInfo.handleClick(context);
    }

    /**
     * Builds a fresh VideoInfo from the URL, title, URL type, video type, content id and tracking
     * fields. It uses the first image as the icon when there is one and flags the result as coming
     * from an around item.
     */
    public VideoInfo convertToVideo() {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.mUrl = mUrl;
        videoInfo.mTitle = mTitle;
        videoInfo.mUrlType = mUrlType;
        videoInfo.mVideoType = mVideoType;
        videoInfo.mContentId = mContentId;
        videoInfo.setBelugaCategory(mBelugaCategory);
        videoInfo.setBelugaAction(mBelugaAction);
        videoInfo.setBelugaLabel(mBelugaLabel);
        videoInfo.setTrackCategoryName(mTrackCategoryName);
        videoInfo.setTrackContentId(mContentId);
        if (hasDrawable()) {
            videoInfo.mIconUrl = getImages().get(0);
        }
        videoInfo.isFromAroundItem = true;
        return videoInfo;
    }

    /**
     * Fills a NovelInfo the same way as convertToVideo, minus the URL type, video type and track
     * content id, then hands it the click at once.
     */
    private final void handleNovelItem(Context context) {
        NovelInfo novelInfo = new NovelInfo();
        novelInfo.mUrl = mUrl;
        novelInfo.mTitle = mTitle;
        novelInfo.mContentId = mContentId;
        novelInfo.setBelugaCategory(mBelugaCategory);
        novelInfo.setBelugaAction(mBelugaAction);
        novelInfo.setBelugaLabel(mBelugaLabel);
        novelInfo.setTrackCategoryName(mTrackCategoryName);
        if (hasDrawable()) {
            novelInfo.mIconUrl = getImages().get(0);
        }
        novelInfo.handleClick(context);
    }

    @Override
    public int compareTo(AroundItem item) {
        // Both ids must be decimal integer strings. A larger own id returns -1, so sorting puts
        // larger ids first: ids 9 and 4 order as 9 then 4.
        int id = Integer.parseInt(item.mId);
        int mine = Integer.parseInt(this.mId);
        return mine > id ? -1 : mine == id ? 0 : 1;
    }

    /**
     * The row must contain R.id.title and R.id.show_image views; btn_share is used only when it is
     * a ShareView.
     */
    @Override
    public void bind(View convertView) {
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(mTitle);

        RemoteImageView icon = (RemoteImageView) convertView.findViewById(R.id.show_image);
        // Without images the placeholder drawable is set directly and no URL is loaded.
        if (hasDrawable()) {
            icon.setDefaultImage(R.drawable.default_image_orien);
            icon.setImageUrl(getImages().get(0), Configuration.FRIEND_DETAIL_LIST_ICON);
        } else {
            icon.setImageResource(R.drawable.default_image_orien);
        }

        View shareView = convertView.findViewById(R.id.btn_share);
        if(shareView instanceof ShareView){
            ((ShareView) shareView).setVideo(this);
        }
        // Replaces any earlier listener on a recycled row, so a tap always opens the item bound
        // last.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(v.getContext());
            }
        });
    }

}

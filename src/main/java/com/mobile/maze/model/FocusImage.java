/*
 * Describes a banner entry parsed from JSON and turns a click on it into analytics plus
 * navigation. handleClick first logs an event chosen by the numeric "cid". It then switches on the
 * action type to open a friend page, play directly, show a video or novel detail, list a video or
 * novel subject, or start the game activity. Direct play runs asynchronously through PlayUtils:
 * the context is kept in a weak reference that the nested listener reads when the real URL arrives
 * or the lookup times out. Action 0 and unlisted codes pass through the switch without navigating.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.R;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.MoreNovelAcivitiy;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;

import java.lang.ref.WeakReference;

import org.cocos2dx.hellocpp.HelloCpp;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusImage {

    private static final String TAG = FocusImage.class.getSimpleName();
    /**
     * Action codes read from the "action" key. handleClick dispatches on them, and
     * FocusImageActionEnum maps them to analytics names.
     */
    public static final int ACTION_TYPE_NONE = 0;
    public static final int ACTION_TYPE_FRIEND_DETAIL_PAGE = 1;
    public static final int ACTION_TYPE_VIDEO_DIRECT_PLAY = 2;
    public static final int ACTION_TYPE_VIDEO_DETAIL = 3;
    public static final int ACTION_TYPE_NOVEL_DETAIL = 4;
    public static final int ACTION_TYPE_VIDEO_SUBJECT = 5;
    public static final int ACTION_TYPE_NOVEL_SUBJECT = 6;
    public static final int ACTION_TYPE_GAME = 7;
    private String mTitle;
    private String mContentId;
    private String mIconUrl;
    /**
     * Raw "cid" text, parsed as an integer only when a click is tracked.
     */
    private String mContentType;
    private String mOrder;
    private String mUrl;
    private String mStreamUrl;
    private String mUserNickName;
    private String mUserId;
    private int mActionType;
    private boolean mIsVip = false;
    private int mVideoCategory;
    /**
     * Starts with a null referent, so listener callbacks before any click do nothing. Being weak,
     * it does not keep the Context reachable while a URL lookup is pending.
     */
    private WeakReference<Context> mContextWeakRef = new WeakReference<Context>(null);

    /**
     * One listener is shared by every direct-play click on this banner, and it reads mContentId,
     * mTitle and mStreamUrl at callback time, not at click time.
     */
    private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener() {

        @Override
        public void onGetUrl(final String url) {
            Log.d(TAG, "onGetUrl: " + url);
            if (mContextWeakRef != null) {
                Context context = mContextWeakRef.get();
                if (context != null) {
                    // Plays the resolved URL in the built-in player and passes the stream URL
                    // alongside it.
                    PlayUtils.openWithBuiltinPlayer(context, mContentId, mTitle, url, mStreamUrl, "");
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.d(TAG, "onTimeout:");
            if (mContextWeakRef != null) {
                Context context = mContextWeakRef.get();
                if (context != null) {
                    // On timeout the user sees a toast, and the content id and stream URL are
                    // reported to ApkStore.
                    Toast.makeText(context, R.string.toast_error_get_real_url, Toast.LENGTH_SHORT).show();
                    ApkStore.getStore(context).reportErrorJsAddress(mContentId, mStreamUrl, "");
                }
            }
        }

    };

    /**
     * Missing keys become empty strings, 0 or false through the opt methods; a null object leaves
     * all fields at their defaults.
     */
    public FocusImage(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            mActionType = jsonObject.optInt("action");
            mContentId = jsonObject.optString("content_id");
            mVideoCategory = jsonObject.optInt("category");
            mTitle = jsonObject.optString("title");
            mUrl = jsonObject.optString("url");
            mStreamUrl = jsonObject.optString("stream_url");
            mUserId = jsonObject.optString("user_id");
            mUserNickName = jsonObject.optString("user_nickname");
            mIconUrl = jsonObject.optString("icon_url");
            mOrder = jsonObject.optString("order");
            mContentType = jsonObject.optString("cid");
            mIsVip = jsonObject.optBoolean("is_vip");
        }
    }

    public void handleClick(Context context) {
        // A null context does nothing at all, not even tracking.
        if (context != null) {
            // A "cid" that does not hold an integer is not tracked. Only 3 (video
            // banner) and 4 (novel banner) are tracked.
            int cid = 0;
            try {
                cid = Integer.parseInt(mContentType);
            } catch (NumberFormatException e) {
                Log.d(TAG, "cid is not an integer: " + mContentType);
            }
            if (cid == 3) {
                LorviRenAnalytics.trackEvent("click_recommend",
                        "video_banner", "video" + "_" + FocusImageActionEnum.getAction(mActionType));
            } else if (cid == 4) {
                LorviRenAnalytics.trackEvent("click_recommend",
                        "novel_banner", mContentType + "_" + mActionType);
            }
            // Set before the dispatch so that the listener passed to playWithPlayer can find this
            // context when its callback fires.
            mContextWeakRef = new WeakReference<Context>(context);
            switch (mActionType) {
                case ACTION_TYPE_FRIEND_DETAIL_PAGE:
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.setId(mUserId);
                    friendInfo.setNickName(mUserNickName);
                    friendInfo.setVip(mIsVip);
                    friendInfo.handleClick(context);
                    break;
                case ACTION_TYPE_VIDEO_DIRECT_PLAY:
                    // mStreamUrl is passed twice. The resolved URL comes back through
                    // mGetRealUrlListener rather than as a return value.
                    PlayUtils.playWithPlayer(context, mContentId, mTitle, mUrl, mStreamUrl, mStreamUrl, "", mGetRealUrlListener);
                    break;
                case ACTION_TYPE_VIDEO_DETAIL:
                    VideoInfo videoInfo = new VideoInfo();
                    // The detail page is located by category, content id and url, and is tracked
                    // under the "video_banner" action with the type's title as track category.
                    videoInfo.mCategoryId = mVideoCategory;
                    videoInfo.mContentId = this.mContentId;
                    videoInfo.mVideoType = VideoType.fromCategoryId(mVideoCategory);
                    videoInfo.mUrlType = VideoInfo.URL_TYPE.DETAIL_INFO;
                    videoInfo.mUrl = this.mUrl;
                    videoInfo.mTitle = mTitle;
                    videoInfo.setBelugaAction("video_banner");
                    videoInfo.setTrackCategoryName(videoInfo.mVideoType.getTitle());
                    videoInfo.handleClick(context);
                    break;
                case ACTION_TYPE_NOVEL_DETAIL:
                    // A novel detail needs only the url and title; the content id is not passed.
                    NovelInfo novelInfo = new NovelInfo();
                    novelInfo.mUrl = this.mUrl;
                    novelInfo.mTitle = mTitle;
                    novelInfo.setBelugaAction("novel_banner");
                    novelInfo.setTrackCategoryName("novel");
                    novelInfo.handleClick(context);
                    break;
                case ACTION_TYPE_VIDEO_SUBJECT:
                    // A subject list is opened by treating the content id as a category marked as
                    // a subject.
                    Intent VideoIntent = new Intent(context,MoreVideoAcivitiy.class);
                    VideoCategory category = new VideoCategory();
                    category.setIsSubject(true);
                    category.setId(mContentId);
                    category.setTitle(mTitle);
                    category.setType("video");
                    VideoIntent.putExtra("key_video_category", category);
                    VideoIntent.putExtra("key_track_category", "from_banner");
                    context.startActivity(VideoIntent);
                    break;
                case ACTION_TYPE_NOVEL_SUBJECT:
                    Intent novelIntent = new Intent(context,MoreNovelAcivitiy.class);
                    NovelCategory novelCategory = new NovelCategory();
                    novelCategory.setIsSubject(true);
                    novelCategory.setId(mContentId);
                    novelCategory.setTitle(mTitle);
                    novelCategory.setType("novel");
                    // Uses the same extra key as the video subject intent and sets no track
                    // category extra.
                    novelIntent.putExtra("key_video_category", novelCategory);
                    context.startActivity(novelIntent);
                    break;
                case ACTION_TYPE_GAME:
                    // The game action uses none of the parsed fields and simply starts the
                    // HelloCpp activity.
                    Intent intent = new Intent(context,HelloCpp.class);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    public String getIconUrl() {
        return mIconUrl;
    }
}

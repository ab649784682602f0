/*
 * Models one video entry parsed from a server JSON object and handles what follows when a user
 * taps, shares or records it. The JSON constructor fills the public fields and derives the
 * category type, the URL type and the detail style. bind writes those fields into a list item view
 * and installs a shared click listener that reads the VideoInfo back from the view tag. A tap
 * either plays at once and saves a history record, or opens the detail screen, depending on the
 * URL type. Playback resolves a real stream address asynchronously and answers through a listener
 * that reaches the tapping context only through a weak reference set by handleClick.
 */
package com.mobile.maze.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.record.Records;
import com.mobile.maze.share.ShareSdkWrapper;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.ShowProgressDialogInterface;
import com.mobile.maze.ui.VideoDetailActivity;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.widget.RemoteImageView;
import com.mobile.maze.widget.ShareView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both a list item binder through bind and a history record through getRecordString,
 * getRecordContentId and getMinRecordInterval; the tracking fields it fills or reads, such as
 * mTrackCategoryName, are inherited from TrackObject.
 */
public class VideoInfo extends TrackObject implements DataViewBinder, IRecordable {

    private static final String TAG = VideoInfo.class.getSimpleName();

    /**
     * One stateless listener is shared by every bound view and finds its video through the view
     * tag, so a view must pass through bind before its clicks do anything; a view whose tag is not
     * a VideoInfo is ignored.
     */
    private static final View.OnClickListener VIDEO_CLICK_LISTENER = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof VideoInfo) {
                ((VideoInfo) tag).handleClick(v.getContext());
            }
        }
    };

    /**
     * Used by the no-argument constructor and whenever the JSON "direct_play" value is anything
     * other than 1.
     */
    private static final URL_TYPE DEFAULT_URL_TYPE = URL_TYPE.DETAIL_INFO;

    public static final String HTTP_SCHEMAS = "http";

    public static final String JAVASCRIPT_SCHEMAS = "javascript:";

    public static final String BAIDU_SCHEMAS = "bdhd";

    public static final String KUAIBO_SCHEMAS = "qvod";

    public static final String KEY_DIRECT_PLAY = "play_now";

    /**
     * Extra key under which gotoDetailActivity passes the push message id, an empty string when
     * the detail screen is not opened from a push.
     */
    public static final String KEY_PUSH_ID = "push_id";

    public static final String KEY_FROM_FOLLOW = "from_follow_notification";

    /**
     * Extra key for the boolean push flag that gotoDetailActivity puts on every intent it starts.
     */
    public static final String KEY_FROM_PUSH = "from_push";

    public String mTitle;

    public String mIconId;

    public String mIconUrl;

    public String mUrl;

    public String mDescription;

    /**
     * Starts as an empty string so getSubDesc can trim it even after the no-argument constructor;
     * the JSON constructor fills it from the same "promotion_text" key as mPromotionText.
     */
    public String mSubDesc = "";

    /**
     * Trimmed stream address handed to the player in handlePlay, reported on timeout, and used to
     * build the link in shareLink.
     */
    public String mStreamUrl = "";

    public String mCategoryName;

    public ArrayList<String> mDirectors = new ArrayList<String>();

    public ArrayList<String> mActors = new ArrayList<String>();

    public ArrayList<String> mTags = new ArrayList<String>();

    public ArrayList<String> mSubCategories = new ArrayList<String>();

    public int mOrder;

    /**
     * Holds at most three characters after parsing, so "8.75" is kept as "8.7".
     */
    public String mScore;

    public String mVisitors;

    /**
     * Milliseconds; the JSON carries seconds, so 1400000000 becomes 1400000000000.
     */
    public long mReleaseTime;

    public String mArea;

    public String mSource;

    public boolean mUpdateState;

    public String mChapters;

    public String mLastChapter;

    public String mPromotionText;

    public String mContentId;

    /**
     * Decides between immediate play and the detail screen in handleClick and share, and is
     * written out as its int value by getRecordString.
     */
    public URL_TYPE mUrlType = DEFAULT_URL_TYPE;

    public VideoType mVideoType = VideoType.OTHER;

    /**
     * A weak reference does not keep the context from being garbage collected; once it is gone,
     * both callbacks of mGetRealUrlListener do nothing. Only handleClick sets it.
     */
    private WeakReference<Context> mContextWeakRef;

    public int mCategoryId;

    /**
     * Copied from mUpdateState in the constructor; bindTVPlayView uses it to choose between the
     * complete text and the chapters text.
     */
    public boolean mIsComplete;

    public ArrayList<RelatedVideoInfo> mRelatedVideos = new ArrayList<RelatedVideoInfo>();

    public String mStatusString = "";

    public String mSubjectTitle = "";

    public String mSubjectDesc = "";

    private boolean mIsFromPush = false;

    private String mMessageId = "";

    /**
     * Defaults to SERIES, which is also what the constructor picks for any "detail_style" other
     * than 1 or 3.
     */
    private DETAIL_STYLE mDetailStyle = DETAIL_STYLE.SERIES;

    /**
     * 1800000 ms is 30 minutes, the value getMinRecordInterval reports for history records.
     */
    public static final long MIN_RECORD_INTERVAL = 1800000;

    /**
     * getShareAction reports "nearby" when this is true and no category rule checked before it
     * matches.
     */
    public boolean isFromAroundItem = false;

    public VideoInfo() {
    }

    /**
     * A null object only logs and leaves every field at its default; otherwise a missing string
     * key reads as an empty string and a missing number or boolean as 0 or false.
     */
    public VideoInfo(JSONObject rawJson) {
        if (rawJson == null) {
            LogUtil.i(TAG, "[VideoInfo] json is null!");
        } else {
            mTitle = rawJson.optString("title");
            mIconUrl = rawJson.optString("image");
            mLastChapter = rawJson.optString("last_chapter");
            mDescription = rawJson.optString("description");
            mSubDesc = rawJson.optString("promotion_text");
            mCategoryName = rawJson.optString("category_name");
            // An empty or missing category name is replaced by a fixed fallback label so the
            // category line in the list is never blank.
            if (TextUtils.isEmpty(mCategoryName)) {
                mCategoryName = "其他";
            }
            mCategoryId = rawJson.optInt("category_id");
            // The numeric category drives mVideoType, which picks the binder in bind and supplies
            // the inherited tracking category name.
            mVideoType = VideoType.fromCategoryId(mCategoryId);
            mTrackCategoryName = mVideoType.getTitle();
            mOrder = rawJson.optInt("order");
            mUrl = rawJson.optString("url");
            if (!TextUtils.isEmpty(mUrl)) {
                mUrl = mUrl.trim();
            }
            mReleaseTime = rawJson.optLong("release_time") * 1000;
            mSource = rawJson.optString("source");
            mScore = rawJson.optString("score");
            // Cuts longer score text to three characters; isScoreValid and the binders depend on
            // this, for example "0.00" becomes "0.0" and so counts as no score.
            if (!TextUtils.isEmpty(mScore) && mScore.length() > 3) {
                mScore = mScore.substring(0, 3);
            }
            mArea = rawJson.optString("area");
            mContentId = rawJson.optString("content_id");
            // Falls back to the plain "id" key when "content_id" is absent or empty.
            if (TextUtils.isEmpty(mContentId)) {
                mContentId = rawJson.optString("id");
            }
            mVisitors = rawJson.optString("visitors");
            mChapters = rawJson.optString("chapters");
            mUpdateState = rawJson.optBoolean("update_state");
            mPromotionText = rawJson.optString("promotion_text");

            // Each list is optional; a missing array leaves its list empty, and elements are
            // appended in array order.
            JSONArray directorArray = rawJson.optJSONArray("directors");
            if (directorArray != null) {
                for (int i = 0, size = directorArray.length(); i < size; i++) {
                    mDirectors.add(directorArray.optString(i));
                }
            }
            JSONArray actorArray = rawJson.optJSONArray("actors");
            if (actorArray != null) {
                for (int i = 0, size = actorArray.length(); i < size; i++) {
                    mActors.add(actorArray.optString(i));
                }
            }
            JSONArray tagArray = rawJson.optJSONArray("tags");
            if (tagArray != null) {
                for (int i = 0, size = tagArray.length(); i < size; i++) {
                    mTags.add(tagArray.optString(i));
                }
            }
            JSONArray subCategoryArray = rawJson.optJSONArray("sub_categories");
            if (subCategoryArray != null) {
                for (int i = 0, size = subCategoryArray.length(); i < size; i++) {
                    mSubCategories.add(subCategoryArray.optString(i));
                }
            }

            // Only 1 makes the item directly playable; 0, a missing key and any other value all
            // end as DETAIL_INFO.
            int canPlay = rawJson.optInt("direct_play");
            if (canPlay == 1) {
                mUrlType = URL_TYPE.CAN_PLAY;
            } else if (canPlay == 0) {
                mUrlType = URL_TYPE.DETAIL_INFO;
            }
            mStreamUrl = rawJson.optString("streams");
            if (!TextUtils.isEmpty(mStreamUrl)) {
                mStreamUrl = mStreamUrl.trim();
            }

            mIsComplete = mUpdateState;
            
            // Related entries that are not JSON objects are skipped rather than added as empty
            // items.
            JSONArray relatedVideoInfoArray = rawJson.optJSONArray("related_from_fangying");
            if (relatedVideoInfoArray != null) {
                for (int i = 0, l = relatedVideoInfoArray.length(); i < l; i++) {
                    JSONObject json = relatedVideoInfoArray.optJSONObject(i);
                    if (json != null) {
                        mRelatedVideos.add(new RelatedVideoInfo(json));
                    }
                }
            }
            // Copies title and id into the inherited tracking fields so events carry this video's
            // identity.
            mTrackContentName = mTitle;
            mTrackContentId = mContentId;
            
            // Maps 1 to MOVIE, 2 to SERIES and 3 to VARIETY; a missing key reads as 0 and falls to
            // SERIES.
            int detailType = rawJson.optInt("detail_style");
            switch(detailType){
                case 1:
                    mDetailStyle = DETAIL_STYLE.MOVIE;
                    break;
                case 2:
                    mDetailStyle = DETAIL_STYLE.SERIES;
                    break;
                case 3:
                    mDetailStyle = DETAIL_STYLE.VARIETY;
                    break;
                default:
                    mDetailStyle = DETAIL_STYLE.SERIES;
                    break;
            }
        }
    }
    
    public void setIsFromPush(boolean isFromPush){
        mIsFromPush = isFromPush;
    }
    
    public boolean isFromPush(){
        return mIsFromPush;
    }
    
    public String getMessageId(){
        return mMessageId;
    }
    
    public void setMessageId(String id){
        mMessageId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getVisitors() {
        return mVisitors;
    }

    public String getContentId() {
        return mContentId;
    }

    @Override
    public String getRecordContentId() {
        return mContentId;
    }

    public String getLastChapter() {
        return mLastChapter;
    }
    
    public void setSubjectTitle(String subjectTitle){
        mSubjectTitle = subjectTitle;
    }
    
    public String getSubjectTitle(){
        return mSubjectTitle;
    }
    
    public String getSubjectDesc(){
    	return mSubjectDesc;
    }
    
	public void setSubjectDesc(String desc) {
		mSubjectDesc = desc;
	}

    public long getReleaseTime() {
        return mReleaseTime;
    }
    
    
    public DETAIL_STYLE getDetailStyle(){
        return mDetailStyle;
    }

    /**
     * Stores the context weakly before anything else so the asynchronous play callback can reach
     * it. The click event is sent only when both inherited tracking category and action are
     * non-empty. A playable item starts playback and writes a history record through Records; any
     * other item opens the detail screen and writes no record.
     */
    public void handleClick(Context context) {
        mContextWeakRef = new WeakReference<Context>(context);
        if (!TextUtils.isEmpty(mBelugaAction) && !TextUtils.isEmpty(mBelugaCategory)) {
            LorviRenAnalytics.trackEvent(mBelugaCategory, mBelugaAction, mBelugaLabel);
        }
        if (mUrlType == URL_TYPE.CAN_PLAY) {
            handlePlay(context);
            Records.record(context.getContentResolver(), this);
        } else {
            handleDetail(context);
        }
    }

    /**
     * Sends a page view event whose category is the tracking category name plus "_detail"; the
     * first matching rule picks the label, and it stays empty when none matches. For example
     * tracking name "Movie" with category "click_channel" gives category "Movie_detail" and label
     * "channel_Movie".
     */
    private void trackVideoDetailPv() {
        String action = "pv";
        String category = mTrackCategoryName + "_detail";
        String label = "";
        if ("click_channel".equals(mBelugaCategory)) {
            label = "channel_" + mTrackCategoryName;
        } else if ("nearby".equals(mBelugaCategory)) {
            label = "nearby";
        } else if ("friend_ground".equals(mBelugaCategory)) {
            label = "friend_ground";
        } else if ("friend_vip".equals(mBelugaCategory)) {
            label = "friend_vip";
        } else if (mBelugaAction.equals("video_banner")) {
            label = "recommend_banner";
        } else if (mBelugaAction.equals("video_subject")) {
            label = "recommend_subject";
        } else if (mBelugaAction.equals("video_subject_more")) {
            label = "recommend_subject_more";
        } else if (mBelugaCategory.equals("follow")) {
            label = "follow";
        }
        LorviRenAnalytics.trackEvent(action, category, label);
    }
    
    /**
     * Sends two events under "detail", one for playability and one for downloadability, both
     * labelled title_contentId; isPlayable true with label "x" gives action "playable_x".
     */
    public void trackDetailAvailability(boolean isPlayable, boolean isDownloadable, String label){
        String labelString = mTitle + "_" + mContentId;
        LorviRenAnalytics.trackEvent("detail", (isPlayable ? "playable_" : "unplayable_") + label, labelString);
        LorviRenAnalytics.trackEvent("detail", (isDownloadable ? "downloadable_" : "undownloadable_") + label, labelString);
    }

    /**
     * Opens the detail screen for a bare id with no push data; an empty id starts nothing.
     */
    public static void handleDetail(Context context, String contentId) {
        gotoDetailActivity(context, VideoDetailActivity.class, contentId, false, "");
    }

    /**
     * Passes this item's push flag and message id along; the page view is tracked even when an
     * empty content id means no screen was started.
     */
    public void handleDetail(Context context) {
        gotoDetailActivity(context, VideoDetailActivity.class, mContentId, mIsFromPush, mMessageId);
        trackVideoDetailPv();
    }

    /**
     * onGetUrl opens the built-in player only when the stored context still exists and is an
     * Activity, then closes its progress dialog if it offers one; onTimeout works for any live
     * context.
     */
    private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener(){

        @Override
        public void onGetUrl(String url) {
            Log.d(TAG, "onGetUrl: " + url);
            if (mContextWeakRef != null) {
                Context context = mContextWeakRef.get();
                if (context != null && context instanceof Activity) {
                    PlayUtils.openWithBuiltinPlayer(context, mContentId, mTitle, url, mStreamUrl, "");
                    if (context instanceof ShowProgressDialogInterface) {
                        ((ShowProgressDialogInterface) context).dismissProgressDialog();
                    }
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.d(TAG, "onTimeout:");
            if (mContextWeakRef != null) {
                Context context = mContextWeakRef.get();
                if (context != null) {
                    if (context instanceof ShowProgressDialogInterface) {
                        ((ShowProgressDialogInterface) context).dismissProgressDialog();
                    }
                    // On timeout the dialog is closed first, then the user is told, then the
                    // stream address that failed is reported along with the content id.
                    Toast.makeText(context, R.string.toast_error_get_real_url, Toast.LENGTH_SHORT).show();
                    ApkStore.getStore(context).reportErrorJsAddress(getContentId(), mStreamUrl, "");
                }
            }
        }
    };
    
    /**
     * The stream address is passed twice, and the real-address result comes back through
     * mGetRealUrlListener; calling this without handleClick first leaves the weak reference unset,
     * so those callbacks then do nothing.
     */
    public void handlePlay(Context context) {
        PlayUtils.playWithPlayer(context, mContentId, mTitle, mUrl, mStreamUrl, mStreamUrl, "", mGetRealUrlListener);
    }

    /**
     * Opens the given address in a web view screen and returns the result from PlayUtils
     * unchanged.
     */
    public static boolean handleOtherDetail(Context context, String url, String title, boolean isBottomBarHideRequested) {
        return PlayUtils.playWithWebView(context, url, title, isBottomBarHideRequested);
    }

    /**
     * Returns false and starts nothing for an empty id. Starting an activity from a context that
     * is not an Activity requires FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
     */
    private static boolean gotoDetailActivity(Context context, Class<?> cls, String content_id, boolean isFromPush,
            String messageId) {
        if (TextUtils.isEmpty(content_id)) {
            return false;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("content_id", content_id);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_FROM_PUSH, isFromPush);
        intent.putExtra(KEY_PUSH_ID, messageId);
        context.startActivity(intent);
        return true;
    }

    public ArrayList<String> getDirectors() {
        return mDirectors;
    }

    public ArrayList<String> getActors() {
        return mActors;
    }

    public String getScore() {
        return mScore;
    }

    /**
     * Empty, "0" and "0.0" count as no score; because the constructor keeps three characters,
     * "0.00" also ends up invalid.
     */
    public boolean isScoreValid() {
        if (!TextUtils.isEmpty(mScore) && !"0.0".equals(mScore) && !"0".equals(mScore)) {
            return true;
        }
        return false;
    }

    /**
     * Trimmed on every read, so a promotion text with surrounding spaces shows without them.
     */
    public String getSubDesc() {
        return mSubDesc.trim();
    }

    /**
     * Returns the chapters text from the JSON, not mStatusString.
     */
    public String getStatusString() {
        return mChapters;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * MOVIE, TV and COMIC each have a binder and every other type uses the movie layout, so
     * bindShortMovieView is not reached from here. The tag and the shared listener are set last,
     * and the click listener depends on that tag.
     */
    @Override
    public void bind(View view) {
        switch (mVideoType) {
            case MOVIE:
                bindMovieView(view);
                break;
            case TV:
                bindTVPlayView(view);
                break;
            case COMIC:
                bindComicView(view);
                break;
            default:
                bindMovieView(view);
                break;
        }
        View mShareButton = view.findViewById(R.id.btn_share);
        if (mShareButton instanceof ShareView) {
            ((ShareView) mShareButton).setVideo(this);
        }
        view.setTag(this);
        view.setOnClickListener(VIDEO_CLICK_LISTENER);
    }

    /**
     * Expects a layout holding all the looked-up ids. When the score parses above zero, the
     * formatted text gets 14dp size on offset 0 to 1, 11dp on offsets 1 to 3 and a colour on 0 to
     * 3; otherwise the no-score text is shown.
     */
    public void bindMovieView(View view) {
        RemoteImageView thumb = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
        thumb.setDefaultImage(R.drawable.default_image_orien);
        thumb.setImageUrl(getIconUrl(), Configuration.HOT_VIDEO_ICON);
        TextView info = (TextView) view.findViewById(R.id.video_list_item_title);
        info.setText(getTitle());
        TextView desc = (TextView) view.findViewById(R.id.video_list_item_subcategory);
        desc.setText(getSubDesc());
        TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
        category.setText(view.getResources().getString(R.string.category_name, getCategoryName()));
        TextView duration = (TextView) view.findViewById(R.id.video_list_item_info);
        if (!TextUtils.isEmpty(getScore()) && Float.valueOf(getScore()) > 0) {
            Spannable score = new SpannableString(view.getContext().getString(R.string.score_name, getScore()));
            score.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(new AbsoluteSizeSpan(11, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(
                    new ForegroundColorSpan(view.getResources().getColor(R.color.inner_tab_text_selectd)),
                    0,
                    3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            duration.setText(score);
        } else {
            duration.setText(view.getResources().getString(R.string.no_score));
        }
    }

    /**
     * Same fields as the movie layout, except the last line shows the complete text, or the
     * not-complete text filled with the chapters string.
     */
    public void bindTVPlayView(View view) {
        Resources res = view.getResources();
        RemoteImageView thumb = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
        thumb.setDefaultImage(R.drawable.default_image_orien);
        thumb.setImageUrl(getIconUrl(), Configuration.HOT_VIDEO_ICON);
        TextView info = (TextView) view.findViewById(R.id.video_list_item_title);
        info.setText(getTitle());
        TextView desc = (TextView) view.findViewById(R.id.video_list_item_subcategory);
        desc.setText(getSubDesc());
        TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
        category.setText(view.getResources().getString(R.string.category_name, getCategoryName()));
        TextView duration = (TextView) view.findViewById(R.id.video_list_item_info);
        if (isComplete()) {
            duration.setText(res.getString(R.string.video_complete));
        } else {
            duration.setText(res.getString(R.string.video_not_complete, getStatusString()));
        }
    }

    /**
     * Binds exactly like bindMovieView, including the score spans, but reads the category string
     * through the cached resources.
     */
    public void bindComicView(View view) {
        Resources res = view.getResources();
        RemoteImageView thumb = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
        thumb.setDefaultImage(R.drawable.default_image_orien);
        thumb.setImageUrl(getIconUrl(), Configuration.HOT_VIDEO_ICON);
        TextView info = (TextView) view.findViewById(R.id.video_list_item_title);
        info.setText(getTitle());
        TextView desc = (TextView) view.findViewById(R.id.video_list_item_subcategory);
        desc.setText(getSubDesc());
        TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
        category.setText(res.getString(R.string.category_name, getCategoryName()));
        TextView duration = (TextView) view.findViewById(R.id.video_list_item_info);
        if (!TextUtils.isEmpty(getScore()) && Float.valueOf(getScore()) > 0) {
            Spannable score = new SpannableString(view.getContext().getString(R.string.score_name, getScore()));
            score.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(new AbsoluteSizeSpan(11, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(
                    new ForegroundColorSpan(view.getResources().getColor(R.color.inner_tab_text_selectd)),
                    0,
                    3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            duration.setText(score);
        } else {
            duration.setText(view.getResources().getString(R.string.no_score));
        }
    }

    /**
     * Same binding as bindComicView, kept as its own entry point for short videos.
     */
    public void bindShortMovieView(View view) {
        Resources res = view.getResources();
        RemoteImageView thumb = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
        thumb.setDefaultImage(R.drawable.default_image_orien);
        thumb.setImageUrl(getIconUrl(), Configuration.HOT_VIDEO_ICON);
        TextView info = (TextView) view.findViewById(R.id.video_list_item_title);
        info.setText(getTitle());
        TextView desc = (TextView) view.findViewById(R.id.video_list_item_subcategory);
        desc.setText(getSubDesc());
        TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
        category.setText(res.getString(R.string.category_name, getCategoryName()));
        TextView duration = (TextView) view.findViewById(R.id.video_list_item_info);
        if (!TextUtils.isEmpty(getScore()) && Float.valueOf(getScore()) > 0) {
            Spannable score = new SpannableString(view.getContext().getString(R.string.score_name, getScore()));
            score.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(new AbsoluteSizeSpan(11, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score.setSpan(
                    new ForegroundColorSpan(view.getResources().getColor(R.color.inner_tab_text_selectd)),
                    0,
                    3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            duration.setText(score);
        } else {
            duration.setText(view.getResources().getString(R.string.no_score));
        }
    }

    /**
     * Writes the keys the JSON constructor reads back, with direct_play as 1 or 0, so a record can
     * be rebuilt through new VideoInfo(json); if a put fails, the keys added so far are still
     * returned.
     */
    @Override
    public String getRecordString() {
        JSONObject rawJson = new JSONObject();
        try {
            rawJson.put("url", mUrl);
            rawJson.put("title", mTitle);
            rawJson.put("direct_play", mUrlType.value);
            rawJson.put("category_id", mVideoType.getCategoryId());
            rawJson.put("content_id", mContentId);
            rawJson.put("image", mIconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rawJson.toString();
    }

    /**
     * History records for the same content closer together than this interval are governed by
     * Records, which reads this value.
     */
    @Override
    public long getMinRecordInterval() {
        return MIN_RECORD_INTERVAL;
    }

    /**
     * Each constant's value matches the "direct_play" encoding parsed in the constructor and
     * written in getRecordString.
     */
    public enum URL_TYPE {

        CAN_PLAY(1), DETAIL_INFO(0);

        public final int value;

        URL_TYPE(int value) {
            this.value = value;
        }
    }
    
    public enum DETAIL_STYLE {

        MOVIE, SERIES, VARIETY;
    }

    /**
     * Intents other than ACTION_VIEW carry the id as an extra. A VIEW intent carries it as a query
     * parameter, and when its last path segment parses as an integer a share-receive event is
     * sent; for example segment "12" with content_id "abc" and title "T" gives label "T_abc". A
     * non-numeric segment only skips the event, and the id is still returned.
     */
    public static String parseContentId(Intent intent) {
        String id;
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            id = intent.getStringExtra("content_id");
        } else {
            final Uri data = intent.getData();
            Log.d(TAG, "receive share intent, data: " + data);
            id = data.getQueryParameter("content_id");
            String title = data.getQueryParameter("title");
            String categoryString = data.getLastPathSegment();
            try {
                Integer categoryId = Integer.parseInt(categoryString);
                if (categoryId != null) {
                    VideoType type = VideoType.fromCategoryId(categoryId);
                    LorviRenAnalytics.trackEvent("share_receive", "details_"
                            + type.getTitle().toLowerCase(), title + "_" + id);
                }
            } catch (NumberFormatException e) {
            }
        }
        return id;
    }

    /**
     * The share-send event is sent only when getShareAction finds a source; playable items share a
     * stream link and others a detail link.
     */
    public void share() {
        String action = getShareAction();
        if (!TextUtils.isEmpty(action)) {
            LorviRenAnalytics.trackEvent("share_send", action, getTitle() + "_" + getContentId());
        }
        if (mUrlType == URL_TYPE.CAN_PLAY) {
            shareLink();
        } else {
            shareDetail();
        }
    }

    /**
     * Reads strings through the application resources because no context is passed in; the built
     * link serves as both the message body link and the share target.
     */
    private void shareDetail() {
        Resources resources = AppContext.getInstance().getResources();
        String shareUrl = ShareSdkWrapper.buildShareContent(mContentId, getTitle(), mVideoType);
        ShareSdkWrapper.share(resources.getString(R.string.share_title),
                resources.getString(R.string.share_content, getTitle(), shareUrl), getIconUrl(), shareUrl);
    }

    /**
     * Builds the link from the stream address and play address as well as the id and title, unlike
     * shareDetail.
     */
    private void shareLink() {
        Resources resources = AppContext.getInstance().getResources();
        String shareUrl = ShareSdkWrapper.buildShareStreamContent(mContentId, getTitle(), mStreamUrl, mUrl);
        ShareSdkWrapper.share(resources.getString(R.string.share_title),
                resources.getString(R.string.share_content, getTitle(), shareUrl), getIconUrl(), shareUrl);
    }

    /**
     * Checks run in order and the first match wins, so category "friend_vip" gives "friend" even
     * when isFromAroundItem is true; no match returns an empty string.
     */
    public String getShareAction() {
        String action = "";
        if ("search".equals(mBelugaCategory)) {
            action = "search";
        } else if ("detail".equals(mBelugaCategory)) {
            action = "detail";
        } else if (mBelugaCategory != null && mBelugaCategory.startsWith("friend")) {
            action = "friend";
        } else if (isFromAroundItem) {
            action = "nearby";
        }
        return action;
    }
}

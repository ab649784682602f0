/*
 * Shows the detail screen for one video, whose content id is read from the launching intent.
 * onCreate builds the views, reads intent extras to work out how the screen was opened, and asks
 * ApkStore for the video detail, with this activity as the listener. onVideoDetailSuccess fills in
 * the views, picks an AbsDetailStyle and starts chapter loading. That loading reports back through
 * onSuccess or onFail, which set the play, download and follow buttons. Playing hands the
 * chapter's first stream address to PlayUtils together with mGetRealUrlListener, which then opens
 * the built-in player or reports the address as broken.
 */
package com.mobile.maze.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.RelatedVideosAdapter;
import com.mobile.maze.follow.Follow;
import com.mobile.maze.follow.FollowManager;
import com.mobile.maze.model.AbsVideoStreamAddress;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.Chapter;
import com.mobile.maze.model.FollowItem;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.LimitedActivityManager;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.StringUtil;
import com.mobile.maze.widget.AbsDetailStyle;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener passed to ApkStore.fetchVideoDetail,
 * AbsDetailStyle.startLoading and FollowManager. Its callbacks therefore share and mutate the
 * mVideoInfo, mChapters and mChapter fields below.
 */
public class VideoDetailActivity extends BaseActivity
       implements ApkStore.VideoDetailListener, ShowProgressDialogInterface
                , View.OnClickListener, AbsDetailStyle.DetailChapterListener
                , FollowManager.FollowStatusListener {

    protected static final String TAG = VideoDetailActivity.class.getSimpleName();

    /**
     * MODE_DEFAULT is the initial value and has no case in setViewMode. Because of that, the first
     * call with MODE_LOADING is not skipped by the same-mode early return.
     */
    private static final int MODE_DEFAULT = -1;
    private static final int MODE_LOADING = 0;
    private static final int MODE_LOAD_OK = 1;
    private static final int MODE_LOAD_ERROR = 2;
    private static final int MAX_INSTANCE_COUNT = 5;

    /**
     * A single static limiter shared by every instance, built with a capacity of
     * MAX_INSTANCE_COUNT (5). Each instance registers in onCreate and unregisters in onDestroy.
     */
    private static final LimitedActivityManager<VideoDetailActivity> COUNT_LIMITER =
            new LimitedActivityManager<>(MAX_INSTANCE_COUNT);

    /** Basic info view */
    private TextView mTvTitleName;             //标题

    /** Detail video info view */
    private TextView mTvVideoTitle;            //视频标题
    private TextView mTvScore;                 //视频评分
    private TextView mTvDirectors;             //导演
    private TextView mTvActors;                //主演
    private TextView mTvType;                  //类型
    /**
     * The D-prefixed views get exactly the same strings as mTvDirectors, mTvActors and mTvType in
     * initBasicInfo.
     */
    private TextView mTvDDirectors;
    private TextView mTvDActors;
    private TextView mTvDType;
    private RemoteImageView mIvCoverImage;     //电影封面图
    private Button mBtnPlay;                   //播放
    private Button mBtnDownload;
    private TextView mReleaseTime;
    private TextView mMadeArea;
    private TextView mTvIntroduction;          //电影简介

    private View mRelatedVideosContainer;
    private GridView mGvRelatedVideos;

    /** Error message view */
    private TextView mTvLoadingError;
    
    private View mMainContent;

    private TextView mTvChaptersTotalInfo;

    private String mContentId;
    private VideoInfo mVideoInfo;
    /**
     * Stays null until the detail style calls onSuccess. getChapterCount treats null as 0, and the
     * follow button is only enabled once this is non-null.
     */
    private ArrayList<Chapter> mChapters;

    private LinearLayout mVideoMainContent;

    /** Control state */
    private int mCurrentViewMode = MODE_DEFAULT;

    private AbsDetailStyle mDetailStype;
    private ApkStore mApkStore;

    private CustomProgressView mProgressView;
    private ImageView mFollowButton;
    
    /**
     * Holds a value only when the intent carries from_push. playChapter sends it with the push
     * play event.
     */
    private String mMessageId = "";
    /**
     * The chapter most recently passed to playChapter. mGetRealUrlListener reads its title and
     * first stream once the real URL resolves or times out.
     */
    private Chapter mChapter;
    /**
     * Taken from the play_now extra. After chapters load, directPlayIfNeeded simulates a tap on
     * the play button.
     */
    private boolean mDirectPlay = false;

    /**
     * Set in onCreate by initFollowTrack, then initPushTrack, then initShareTrack, and each may
     * overwrite it. For an intent that matches several, the last one wins: share over push, push
     * over follow notification.
     */
    private SOURCE mSource = SOURCE.UNKNOWN;

    enum SOURCE {
        UNKNOWN,
        FROM_PUSH,
        FROM_FOLLOW_NOTIFICATION,
        FROM_SHARE
    }

    /**
     * Passed to PlayUtils.playWithPlayer from playChapter. It relies on mVideoInfo and mChapter
     * having been set there before the callback fires.
     */
    private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener() {

        // actual movie url is RealUrl
        @Override
        public void onGetUrl(String RealUrl) {
            Log.d(TAG, "onGetUrl: " + RealUrl);
            // Takes the first stream of the current chapter again, so the player gets the original
            // URL and source next to the resolved URL. Both stay empty strings if the chapter has
            // no streams.
            AbsVideoStreamAddress videoStreamAddress = getCurrentStreamAddress();
            String playSource = "";
            String decodeMode = "";
            if (videoStreamAddress != null){
            	playSource = videoStreamAddress.getOriginalUrl();
            	decodeMode = videoStreamAddress.getSource();
            }
            PlayUtils.openWithBuiltinPlayer(VideoDetailActivity.this ,
                    mVideoInfo.getContentId(), mChapter.getTitle(),
                    RealUrl, playSource, decodeMode);

            // Hides the progress view once the URL is known, so it does not stay over the screen
            // after the player opens.
            if (VideoDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onTimeout() {
            Log.d(TAG, "onTimeout: ");
            if (VideoDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }
            Toast.makeText(VideoDetailActivity.this, R.string.toast_error_get_real_url,
                    Toast.LENGTH_SHORT).show();

            // After a timeout, the first stream address of the current chapter is reported to the
            // store as a failing address. Nothing is reported when there is no chapter or the
            // chapter has no streams.
            AbsVideoStreamAddress videoStreamAddress = getCurrentStreamAddress();
            if (videoStreamAddress != null){
	            mApkStore.reportErrorJsAddress(mContentId,
	            							   videoStreamAddress.getOriginalUrl(),
	            							   videoStreamAddress.getSource());
            }
        }
    };
	
	/**
	 * Returns null if no chapter has been played yet or if the chapter's stream list is empty;
	 * otherwise it returns the first entry. This matches the first-address choice in playChapter.
	 */
	private AbsVideoStreamAddress getCurrentStreamAddress(){
  		AbsVideoStreamAddress videoStreamAddress = null;
  		if (mChapter != null){
  			List<AbsVideoStreamAddress> addresses = mChapter.getStreams();
  			if (!addresses.isEmpty()){
  				videoStreamAddress = addresses.get(0);
  			}
  		}
  		return videoStreamAddress;
  	}

    /**
     * The order of steps matters. Views must exist before setViewMode runs inside
     * loadVideoDetailInfo. mContentId must be parsed before initFollowTrack uses it in events.
     * trackLaunch runs last because it reads mSource as set by the three init methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        COUNT_LIMITER.onActivityCreated(this);

        LorviRenAnalytics.onCreate(this);
        setupViews();

        mApkStore = ApkStore.getStore(this);
        Intent intent = getIntent();
        mContentId = VideoInfo.parseContentId(intent);

        FollowManager.getInstance().addFollowStatusListener( this );
        initFollowTrack();

        cancelFollowNotification();
        loadVideoDetailInfo();

        initPushTrack();
        initShareTrack();
        trackLaunch();
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from the shared limiter, balancing the registration made in
        // onCreate.
        COUNT_LIMITER.onActivityDestroy(this);
        super.onDestroy();
    }

    private void initFollowTrack() {
        Intent intent = getIntent();
        // play_now is read whatever the source is. It only affects the follow tracking when the
        // follow-notification flag is also set.
        mDirectPlay = intent.getBooleanExtra("play_now", false);
        if (intent.getBooleanExtra("from_follow_notification", false)) {
            mSource = SOURCE.FROM_FOLLOW_NOTIFICATION;
            LorviRenAnalytics.trackEvent("follow", "notification_click", mContentId);
            if (mDirectPlay) {
                LorviRenAnalytics.trackEvent("follow", "notification_direct_play", mContentId);
            }
        }
    }

    private void initShareTrack() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)
                && Intent.ACTION_VIEW.equals(action)) {
            mSource = SOURCE.FROM_SHARE;
        }
    }

    /**
     * Logs app launch events only when ActivityStackManager reports at most one activity and the
     * source is a follow notification or a share link; push launches are not counted here.
     * Example: a share intent arrives with a count of 1, so launch and launch_method "share" are
     * logged.
     */
    private void trackLaunch() {
        int count = ActivityStackManager.getActivityCount();
        if (count <= 1) {
            boolean fromFollow = (mSource == SOURCE.FROM_FOLLOW_NOTIFICATION);
            boolean fromShare = (mSource == SOURCE.FROM_SHARE);
            if (fromFollow || fromShare) {
                LorviRenAnalytics.trackEvent("app", "launch", DateUtil.getCurrentTimeGrad(1));
                LorviRenAnalytics.trackEvent("app", "launch_method", fromFollow ? "follow" : "share");
            }
        }
    }

    private void cancelFollowNotification() {
        // The default of -1 and any id of 0 or below skip the cancel. Only positive ids are passed
        // to FollowManager.
        int id = getIntent().getIntExtra("key_follow_notification_id", -1);
        if (id > 0) {
            FollowManager.getInstance().cancelFollowNotification(id);
        }
    }

    private void initPushTrack() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("from_push", false)) {
            mMessageId = intent.getStringExtra("push_id");
            mSource = SOURCE.FROM_PUSH;
        }
    }

    /**
     * The result comes back through onVideoDetailSuccess or onVideoDetailError. The error text
     * calls this again as a retry.
     */
    private void loadVideoDetailInfo() {
        setViewMode(MODE_LOADING);
        mApkStore.fetchVideoDetail(mContentId, this);
    }

    /**
     * The follow button starts hidden and disabled. The detail style later decides whether it is
     * visible, and setBtnFollowEnableState enables it once chapters have loaded.
     */
    private void setupViews() {
        setContentView(R.layout.activity_video_detail);

        mTvTitleName = (TextView) findViewById(R.id.title_name);
        mTvTitleName.setText(R.string.content_detail_title);
        mFollowButton = (ImageView) findViewById(R.id.follow_icon);
        mFollowButton.setVisibility( View.GONE );
        mFollowButton.setEnabled( false );
        mFollowButton.setOnClickListener( this );

        mMainContent = findViewById(R.id.main_content);
        /** Main detail views */
        mVideoMainContent = (LinearLayout)findViewById(R.id.video_detail_content);
        mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
        mIvCoverImage = (RemoteImageView) findViewById(R.id.cover_image);
        mTvVideoTitle = (TextView) findViewById(R.id.video_title);
        mTvScore = (TextView) findViewById(R.id.score);
        mTvDirectors = (TextView) findViewById(R.id.directors);
        mTvActors = (TextView) findViewById(R.id.actors);
        mTvType = (TextView) findViewById(R.id.type);
        mTvDDirectors = (TextView) findViewById(R.id.d_directors);
        mTvDActors = (TextView) findViewById(R.id.d_actors);
        mTvDType = (TextView) findViewById(R.id.d_type);
        mBtnPlay = (Button) findViewById(R.id.play);
        mBtnDownload = (Button) findViewById(R.id.download);
        mReleaseTime = (TextView) findViewById(R.id.d_release_time);
        mMadeArea = (TextView) findViewById(R.id.d_made_area);
        mTvIntroduction = (TextView) findViewById(R.id.introduction);

        mRelatedVideosContainer = findViewById(R.id.related_videos_container);
        mGvRelatedVideos = (GridView) findViewById(R.id.related_videos);

        mBtnPlay.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);

        /** Error message view */
        mTvLoadingError = (TextView) findViewById(R.id.tv_loading_error);
        mTvLoadingError.setOnClickListener(this);
        
        mTvChaptersTotalInfo = (TextView) findViewById(R.id.chapters_total_info);

    }
    
    private void setViewMode(int mode) {
        // Repeating a call with the current mode does nothing, so toggling visibility stays cheap.
        // Exactly one of error text, main content and progress view is visible per mode.
        if (mCurrentViewMode == mode) return;
        mCurrentViewMode = mode;
        switch (mCurrentViewMode) {
        case MODE_LOADING:
            mTvLoadingError.setVisibility(View.GONE);
            mMainContent.setVisibility((View.GONE));
            mProgressView.setVisibility(View.VISIBLE);
            break;
        case MODE_LOAD_OK:
            mTvLoadingError.setVisibility(View.GONE);
            mMainContent.setVisibility((View.VISIBLE));
            mProgressView.setVisibility(View.GONE);
            break;
        case MODE_LOAD_ERROR:
            mTvLoadingError.setVisibility(View.VISIBLE);
            mMainContent.setVisibility((View.GONE));
            mProgressView.setVisibility(View.GONE);
            break;
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * super is not called. Leaving the screen is left entirely to ActivityStackManager.
     */
    @Override
    public void onBackPressed(){
        ActivityStackManager.jumpToMainActivityIfNeeded(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Toggles on FollowManager's current state, so it needs mVideoInfo. That is guaranteed
        // because the button is enabled only after chapters load, and chapter loading starts only
        // after the detail loaded. Series follows use the event category follow_tv; everything
        // else uses follow_entertainment.
        case R.id.follow_icon: //follow or unfollow
            if (FollowManager.getInstance().hasFollowed( mContentId )) { //if it has already followed then we unfollow it
                Follow.unFollow( getFollowItem() );
                LorviRenAnalytics.trackEvent("follow",
                		"unfollow_detail",
                		mVideoInfo.getTitle() + "_" + mVideoInfo.getContentId());
            } else {
                Follow.follow( getFollowItem() );
                String category = "";
                if (mVideoInfo.getDetailStyle() == VideoInfo.DETAIL_STYLE.SERIES) {
                    category = "follow_tv";
                } else {
                    category = "follow_entertainment";
                }
                LorviRenAnalytics.trackEvent("follow",
                        category,
                		mVideoInfo.getTitle() + "_" + mVideoInfo.getContentId());
            }
            break;
        case R.id.play:
            Chapter chapter = null;
            // A complete video plays its first chapter, otherwise the style's newest chapter.
            // Nothing plays until mChapters is loaded and non-empty.
            if (mVideoInfo.isComplete()) {
                chapter = getChapterCount() > 0 ? mChapters.get(0) : null;
            } else {
                chapter = mDetailStype.getNewestChapter();
            }

            if (chapter != null) {
                playChapter(chapter);
            }

            break;
        case R.id.download:
            // The style exists only after a successful detail load, so a tap before that is
            // ignored.
            if (mDetailStype != null) {
                mDetailStype.offlineDownload(mVideoInfo);
            }
            break;
        case R.id.tv_loading_error:
            // The error text is only visible in MODE_LOAD_ERROR. This restarts the whole detail
            // request.
            loadVideoDetailInfo();
            break;
        default:
            break;
        }
    }

    /**
     * The total count comes from the loaded chapters. It is 0 if chapters have not arrived yet.
     */
    public FollowItem getFollowItem() {
        FollowItem item = new FollowItem();
        item.setIconUrl( mVideoInfo.getIconUrl() );
        item.setContentId( mVideoInfo.getContentId() );
        item.setTotalCount(getChapterCount());
        item.setTitle(mVideoInfo.getTitle());
        item.setVideoType(mVideoInfo.mVideoType);
        return item;
    }

    private int getChapterCount() {
        return mChapters == null ? 0 : mChapters.size();
    }

    private void setChapterCountView() {
        if (mDetailStype != null) {
            // Skipped until the detail style exists. The style decides the wording from whether
            // the video is complete.
            mDetailStype.setChapterCountView(mTvChaptersTotalInfo, mVideoInfo.isComplete());
        }
    }

    public void playChapter(Chapter chapter) {
        // The push play event is sent only for push launches that carried a non-empty push id.
        if (mSource == SOURCE.FROM_PUSH && !TextUtils.isEmpty(mMessageId)) {
            LorviRenAnalytics.trackEvent("push", "detail_play", mMessageId);
        }
        // Must be set before playWithPlayer, because mGetRealUrlListener reads mChapter when it
        // calls back.
        mChapter = chapter;
        List<AbsVideoStreamAddress> addresses = chapter.getStreams();
        String playSource = "";
        String decodeMode = "";
        if (!addresses.isEmpty()){
            // we always pick up the first address to play 
        	AbsVideoStreamAddress videoStreamAddress = addresses.get(0);
            playSource = videoStreamAddress.getOriginalUrl();
            decodeMode = videoStreamAddress.getSource();
        }

        // The cover URL is copied onto the chapter before Records.record, so the saved record
        // carries the video's icon.
        chapter.setIconUrl(mVideoInfo.getIconUrl());
        PlayUtils.playWithPlayer(this, mVideoInfo.getContentId(), chapter.getTitle(),
                chapter.getUrl() , playSource, playSource, decodeMode, mGetRealUrlListener);
        Records.record(getContentResolver(), chapter);
        LorviRenAnalytics.trackEvent("detail", "click_play_video", mChapter.getTitle()+"_"+mChapter.getContentId());
        // One label_play event is sent per sub-category. Area and year events follow only when
        // those fields are present; a release time of 0 counts as absent.
        for (String eCategory : mVideoInfo.mSubCategories){
            LorviRenAnalytics.trackEvent("label_play",
                    mVideoInfo.getTrackCategoryName()+"_interest",
                    eCategory);
        }

        if (!StringUtil.isNull(mVideoInfo.mArea)){
            LorviRenAnalytics.trackEvent("label_play",
                    "place",
                    mVideoInfo.mArea);
        }

        if (mVideoInfo.mReleaseTime != 0){
            LorviRenAnalytics.trackEvent("label_play",
                    "time",
                    DateFormat.format("yyyy", mVideoInfo.mReleaseTime).toString());
        }
    }

    /**
     * Joins the visible title with the content id. For example, title "Abc" and id "42" give
     * "Abc_42".
     */
    private String getTrackLabel(){
        return mTvVideoTitle.getText()+"_"+mContentId;
    }
    
    @Override
    public void onVideoDetailSuccess(VideoInfo videoInfo) {

        // mVideoInfo and the detail style must be set first. initBasicInfo, setBtnFollowVisibility
        // and loadChapterInfo all read mDetailStype.
        mVideoInfo = videoInfo;
        initDetailStyle();

        mIvCoverImage.setDefaultImage(R.drawable.default_image_port);
        mIvCoverImage.setImageUrl(videoInfo.mIconUrl, 
                                  Configuration.VIDEO_COVER_IMAGE_TYPE);
        mTvVideoTitle.setText(videoInfo.mTitle);
        
        if (videoInfo.isScoreValid()) {
            // The first two characters of the formatted score get 18dp, the third gets 14dp, and
            // all three take the selected-tab colour. The formatted string must be at least three
            // characters long, or setSpan throws.
            SpannableString spanText = new SpannableString(
                    getString(R.string.score_name,  videoInfo.mScore));
            spanText.setSpan(new AbsoluteSizeSpan(18, true), 0, 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new AbsoluteSizeSpan(14, true), 2, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources()
                    .getColor(R.color.inner_tab_text_selectd)), 0, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvScore.setText(spanText);
            mTvScore.setVisibility(View.VISIBLE);
        } else {
            mTvScore.setVisibility(View.GONE);
        }
        
        initBasicInfo();
        
        mTvIntroduction.setText(videoInfo.mDescription);

        // With no related videos the whole section is hidden. Otherwise one adapter serves both as
        // the grid's data source and as its item click handler.
        if (videoInfo.mRelatedVideos.isEmpty()){
            mRelatedVideosContainer.setVisibility(View.GONE);
            LorviRenAnalytics.trackEvent("detail",
                    "has_related_video",
                    "no");
        } else {
            RelatedVideosAdapter relatedVideosAdapter =
                    new RelatedVideosAdapter(this,
                                             videoInfo.mRelatedVideos,
                                             videoInfo.mTitle,
                                             videoInfo.mContentId);
            mGvRelatedVideos.setAdapter(relatedVideosAdapter);
            mGvRelatedVideos.setOnItemClickListener(relatedVideosAdapter);
            LorviRenAnalytics.trackEvent("detail",
                    "has_related_video",
                    "yes");
        }

        // The area line is hidden when the area is null per StringUtil. Otherwise it is shown and
        // a label_click place event is logged.
        if (StringUtil.isNull(videoInfo.mArea)){
            mMadeArea.setVisibility(View.GONE);
        }else {
            mMadeArea.setText(getString(R.string.content_detail_made_area,
                                        videoInfo.mArea));
            LorviRenAnalytics.trackEvent("label_click",
                    "place",
                    videoInfo.mArea);
        }

        // A release time of 0 means unknown and hides the line. Otherwise only the four-digit year
        // is shown and tracked.
        if (videoInfo.mReleaseTime == 0){
            mReleaseTime.setVisibility(View.GONE);
        } else {
            mReleaseTime.setText(getString(R.string.content_detail_release_time,
                    DateFormat.format("yyyy", videoInfo.mReleaseTime)));
            LorviRenAnalytics.trackEvent("label_click",
                    "time",
                    DateFormat.format("yyyy", videoInfo.mReleaseTime).toString());
        }
        videoInfo.setBelugaCategory("detail");
        findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        // mVideoInfo was just assigned, so this always moves the screen to MODE_LOAD_OK here.
        switchViewModeIfReady();
        mDetailStype.setBtnFollowVisibility( mFollowButton );
        resetBtnFollowBg();
        // Starts the second stage of loading. Chapters arrive later through onSuccess or onFail.
        loadChapterInfo();

    }

    private void initBasicInfo(){
        ArrayList<String> basicInfo = new ArrayList<String>();
        // The style fills the list in the order directors, actors, type. With fewer than three
        // entries the views keep their layout text.
        mDetailStype.fillBasicInfo(basicInfo, mVideoInfo);
        if (basicInfo == null || basicInfo.size() < 3){
            return;
        }
        mTvDirectors.setText(basicInfo.get(0));
        mTvDDirectors.setText(basicInfo.get(0));
        mTvActors.setText(basicInfo.get(1));
        mTvDActors.setText(basicInfo.get(1));
        mTvType.setText(basicInfo.get(2));
        mTvDType.setText(basicInfo.get(2));
    }
    
    private void setBtnFollowEnableState() {
        // The follow button is enabled only after a successful chapter load. onFail leaves it
        // disabled.
        if ( mChapters != null ) {
            mFollowButton.setEnabled( true );
        }
    }

    private void resetBtnFollowBg() {
        if (FollowManager.getInstance().hasFollowed( mContentId ) ) {
            mFollowButton.setImageResource(R.drawable.followed_button);

        }
        else {
            mFollowButton.setImageResource(R.drawable.follow_button);
        }
    }

    private void initDetailStyle() {
        // The style is created only on the first successful load, and later successes reuse it.
        if (mDetailStype == null) {
            mDetailStype = AbsDetailStyle.parseDetailStyle(
                    this, mVideoInfo.getDetailStyle());
        }
    }

    private void loadChapterInfo() {
        // The style's view is inserted at index 1 of the detail column, so it sits after the first
        // child.
        mVideoMainContent.addView(mDetailStype.getView(), 1);
        mDetailStype.startLoading(mVideoInfo.getContentId(), mVideoInfo.mVideoType,
                                  this);
    }

    @Override
    public void onVideoDetailError() {
        setViewMode(MODE_LOAD_ERROR);
    }

    private boolean isDataReady() {
        return mVideoInfo != null;
    }
    
    private void switchViewModeIfReady() {
        if (isDataReady()) {
            setViewMode(MODE_LOAD_OK);
        }
    }
    
    private void trackPlayable() {
        // Must run after the play and download buttons are updated, because it reports their
        // current state.
        mVideoInfo.trackDetailAvailability(mBtnPlay.isEnabled(),
                mBtnDownload.getVisibility() == View.VISIBLE,
                "movie");
    }

    @Override
    public void showProgressDialog(boolean grayTheme) {
        // The view is looked up lazily, so the show and dismiss calls work even if setupViews has
        // not assigned it yet.
        if( mProgressView == null ){
            mProgressView = (CustomProgressView) getView();
        }
        if( grayTheme )
            mProgressView.initText();
        mProgressView.setVisibility( View.VISIBLE );
    }

    @Override
    public boolean dismissProgressDialog() {
        if( mProgressView == null ) {
            mProgressView = (CustomProgressView) getView();
        }
        // Returns true only when the view was actually visible and has now been hidden.
        if(mProgressView.getVisibility() == View.VISIBLE ) {
            mProgressView.setVisibility( View.GONE );
            return true;
        }
        return false;
    }

    @Override
    public View getView() {
        if( mProgressView == null ) {
            mProgressView = (CustomProgressView) findViewById( R.id.custom_progress_loading_view );
        }
        return mProgressView;
    }

    public void onShare(View view) {
        mVideoInfo.share();
    }

    @Override
    public void onSuccess(ArrayList<Chapter> chapters) {
        // mChapters is stored first because every following step reads it. directPlayIfNeeded
        // comes last so that the click handler sees the loaded chapters.
        mChapters = chapters;
        setBtnDownloadState();
        setBtnPlayState();
        trackPlayable();
        setChapterCountView();
        setBtnFollowEnableState();
        directPlayIfNeeded();
    }

    @Override
    public void onFail() {
        // mChapters is unchanged here. If it was never set, the play button becomes disabled and
        // the download button keeps its current visibility.
        setBtnDownloadState();
        setBtnPlayState();
    }

    private void directPlayIfNeeded() {
    	if (mDirectPlay) {
    		mBtnPlay.performClick();
    	}
    }

    private void setBtnDownloadState() {
        // Shows the button as soon as any chapter is downloadable. This method never hides it, so
        // otherwise it keeps its layout visibility.
        if (mChapters != null && mChapters.size() > 0) {
            for (Chapter chapter: mChapters) {
                if (chapter.isDownloadable()) {
                    mBtnDownload.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    private void setBtnPlayState() {
        // Only the first chapter decides the play state. A chapter with at least one stream or a
        // non-empty URL counts as playable.
        if (mChapters == null || mChapters.isEmpty()) {
            mBtnPlay.setEnabled(false);
            mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
        } else {
        	Chapter chapter = mChapters.get(0);
            // 第一集有播放地址或url时可以播放
        	List<AbsVideoStreamAddress> addresses = chapter.getStreams();
            if (!addresses.isEmpty() || !TextUtils.isEmpty(chapter.getUrl())) {
                mBtnPlay.setEnabled(true);
                mBtnPlay.setText(R.string.content_detail_btn_play);
            } else {
                mBtnPlay.setEnabled(false);
                mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
            }
        }
    }

    /**
     * Called by FollowManager when follow state changes, so the icon tracks follows made
     * elsewhere.
     */
    @Override
    public void onFollowStatusChanged() {
        resetBtnFollowBg();
    }

}

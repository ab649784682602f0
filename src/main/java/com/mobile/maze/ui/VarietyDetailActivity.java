/*
 * Shows the detail page of an entertainment video: its cover, score, credits, description, related
 * videos and a paged list of chapter buttons, with play, download, follow and share actions.
 * onCreate starts two independent fetches from ApkStore, one for the video detail and one for the
 * source and chapter info. Each success callback fills its part of the page, and
 * switchViewModeIfReady reveals the content only once both have arrived; either error callback
 * switches to the error text, and tapping that text fetches both again. Playing a chapter stores
 * it in mChapter so the real-URL listener can later open the player or report the failed address
 * for that same chapter.
 */
package com.mobile.maze.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.mobile.maze.model.VideoSource;
import com.mobile.maze.model.VideoSourceInfo;
import com.mobile.maze.record.Records;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.util.BigDataTransactionUtil;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.StringUtil;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class VarietyDetailActivity extends BaseActivity implements ApkStore.VideoDetailListener,
ApkStore.VideoSourceInfoListener, ShowProgressDialogInterface, View.OnClickListener {
    private static final String TAG = VarietyDetailActivity.class.getSimpleName();
    /**
     * Number of chapter buttons added on each showMoreChapter call.
     */
    private static final int SHOW_SIZE_PER_TIME = 5;
    /**
     * Values for setViewMode, which decide which of the progress view, the main content and the
     * error text is visible.
     */
    private static final int MODE_LOADING = 0;
    private static final int MODE_LOAD_OK = 1;
    private static final int MODE_LOAD_ERROR = 2;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private static final ViewGroup.LayoutParams WC_WC = new ViewGroup.LayoutParams(WC, WC);
    private static final ViewGroup.LayoutParams WC_FP = new ViewGroup.LayoutParams(WC, FP);
    private static final ViewGroup.LayoutParams FP_WC = new ViewGroup.LayoutParams(FP, WC);

    private TextView mTvTitleName;
    private RemoteImageView mIvCoverImage;
    private TextView mTvVideoTitle;
    private TextView mTvScore;
    private TextView mTvEmcee;
    private TextView mTvArea;
    private TextView mTvType;
    private TextView mDTvEmcee;
    private TextView mDTvArea;
    private TextView mDTvType;
    private TextView mReleaseTime;
    private TextView mMadeArea;
    private TextView mTvIntroduction;
    private TextView mTvChaptersTotalInfo;
    private TextView mTvLatestChapter;

    private LinearLayout mChaptersContainer;

    private View mRelatedVideosContainer;

    private TextView mCLickShowMore;

    private Resources mResources;

    private int mChapterBtnTextColor;

    private int mChapterBtnHorizontalPadding;
    private int mChapterBtnVerticalPadding;
    private int mChapterBtnVerticalMargin;

    private ApkStore mApkStore;

    private TextView[] mBtnChapters;
    private Button mBtnPlay;
    private Button mBtnDownload;
    private VideoInfo mVideoInfo;

    /**
     * Starts at -1, which matches no mode, so the first setViewMode call always applies its
     * visibility changes.
     */
    private int mCurrentViewMode = -1;

    private VideoSourceInfo mVideoSourceInfo;
    private VideoSource mVideoSource;
    private ArrayList<Chapter> mChapters;

    private String mContentId;
    private CustomProgressView mProgressView;
    private View mMainContent;
    private boolean mIsFromPush = false;
    private String mMessageId = "";
    private boolean mDirectPlay = false;
    private GridView mGvRelatedVideos;
    private TextView mTvLoadingError;
    private boolean mFromFollowNotification = false;

    private ImageView mFollowButton;

    /**
     * Receives the result of resolving a chapter's playable address, started from playChapter
     * through PlayUtils.playWithPlayer. Both callbacks read mChapter, so playChapter must assign
     * it before that call.
     */
    private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener() {
        @Override
        public void onGetUrl(String realUrl) {
            Log.d(TAG, "onGetUrl: " + realUrl);

            // The resolved URL is played in the built-in player, while the chapter's original URL
            // and source are passed along with it.
            PlayUtils.openWithBuiltinPlayer(VarietyDetailActivity.this, mVideoInfo.getContentId(),
                    mChapter.getTitle(), realUrl, getOriginalStreamUrl(), getStreamSource());

            if (VarietyDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onTimeout() {
            Log.d(TAG, "onTimeout: ");

            // The activity implements ShowProgressDialogInterface, so this check holds and the
            // progress view is hidden before the toast.
            if (VarietyDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }

            Toast.makeText(VarietyDetailActivity.this, R.string.toast_error_get_real_url,
                    Toast.LENGTH_SHORT).show();
            // Reports the chapter's original address and source to the store, so a failed
            // resolution is recorded against that address.
            mApkStore.reportErrorJsAddress(mContentId, getOriginalStreamUrl(), getStreamSource());
        }
    };

    /**
     * Returns the original URL of the first stream of mChapter, or "" when no chapter has been
     * played yet or it has no streams.
     */
    private String getOriginalStreamUrl() {
        String url = "";
        if (mChapter != null) {
            List<AbsVideoStreamAddress> streams = mChapter.getStreams();
            if (!streams.isEmpty()) {
                AbsVideoStreamAddress videoStream = streams.get(0);
                url = videoStream.getOriginalUrl();
            }
        }
        return url;
    }

    /**
     * The source of the same stream as getOriginalStreamUrl, or "".
     */
    private String getStreamSource() {
        String source = "";
        if (mChapter != null) {
            List<AbsVideoStreamAddress> streams = mChapter.getStreams();
            if (!streams.isEmpty()) {
                source = streams.get(0).getSource();
            }
        }
        return source;
    }

    private Chapter mChapter;

    /**
     * Plays the given chapter and records it. It stores the chapter in mChapter, uses the original
     * URL of its first stream (null if it has no streams), stamps the video's icon on it and hands
     * everything to PlayUtils together with mGetRealUrlListener. It then writes the chapter to the
     * play records through the content resolver and sends play analytics for each sub-category,
     * the area and the release year.
     */
    private void playChapter(Chapter selectedChapter) {

        /* 详情页面的播放 */
        if (mIsFromPush && !TextUtils.isEmpty(mMessageId)) {
            LorviRenAnalytics.trackEvent("push", "detail_play", mMessageId);
        }

        mChapter = selectedChapter;
        List<AbsVideoStreamAddress> streams = selectedChapter.getStreams();
        String originalUrl = null;
        if (!streams.isEmpty()) {
            AbsVideoStreamAddress videoStream = streams.get(0); // using first address
            originalUrl = videoStream.getOriginalUrl();
        }
        // The icon is set before Records.record, so the saved record includes the cover.
        selectedChapter.setIconUrl(mVideoInfo.getIconUrl());
        PlayUtils.playWithPlayer(this, mVideoInfo.getContentId(), selectedChapter.getTitle(),
                selectedChapter.getUrl(), originalUrl, originalUrl, getStreamSource(), mGetRealUrlListener);
        Records.record(getContentResolver(), selectedChapter);
        LorviRenAnalytics.trackEvent("detail", "click_play_video",
                mChapter.getTitle() + "_" + mChapter.getContentId());

        for (String type : mVideoInfo.mSubCategories) {
            LorviRenAnalytics.trackEvent("label_play", "entertainment_interest", type);
        }

        if (!StringUtil.isNull(mVideoInfo.mArea)) {
            LorviRenAnalytics.trackEvent("label_play", "place", mVideoInfo.mArea);
        }

        // A release time of 0 means none is known. Otherwise only the year is sent; for example, a
        // time that falls in 2015 is tracked as "2015".
        if (mVideoInfo.mReleaseTime != 0L) {
            LorviRenAnalytics.trackEvent("label_play", "time",
                    DateFormat.format("yyyy", mVideoInfo.mReleaseTime).toString());
        }
    }

    /**
     * Shared by every chapter button. The tag set in showMoreChapter holds the button's position
     * in mChapters, so tag 3 plays mChapters.get(3).
     */
    private View.OnClickListener mBtnChapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag(R.id.tag_key_chapter);
            Chapter selectedChapter = mChapters.get(index);
            playChapter(selectedChapter);
        }
    };

    /**
     * Views and resources must exist before the fetches start, because the callbacks write to
     * them. mContentId is parsed before the follow tracking and the fetches, which both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        initResources();
        mApkStore = ApkStore.getStore(this);
        mContentId = VideoInfo.parseContentId(getIntent());
        initFollowTrack();
        cancelFollowNotification();
        loadVideoDetailInfo();
        initPushTrack();
    }

    /**
     * Reads the follow-notification extras. "play_now" sets mDirectPlay, which makes
     * switchViewModeIfReady press the play button once all data has loaded.
     */
    private void initFollowTrack() {
        mFromFollowNotification = getIntent().getBooleanExtra("from_follow_notification", false);
        mDirectPlay = getIntent().getBooleanExtra("play_now", false);

        if (mFromFollowNotification) {
            LorviRenAnalytics.trackEvent("follow", "notification_click", mContentId);
            if (mDirectPlay) {
                LorviRenAnalytics.trackEvent("follow", "notification_direct_play", mContentId);
            }
        }
    }

    /**
     * These push extras are read only by playChapter; the message id is null when the intent has
     * no "push_id".
     */
    private void initPushTrack() {
        mIsFromPush = getIntent().getBooleanExtra("from_push", false);
        mMessageId = getIntent().getStringExtra("push_id");
    }

    private void cancelFollowNotification() {
        // The extra defaults to -1, and only a positive id is passed to FollowManager.
        int follow_notification_id = getIntent().getIntExtra("key_follow_notification_id", -1);
        if (follow_notification_id > 0) {
            FollowManager.getInstance().cancelFollowNotification(follow_notification_id);
        }
    }

    /**
     * Shows the progress view and requests both parts of the page; the content appears only after
     * both success callbacks have run. Called again when the error text is tapped.
     */
    private void loadVideoDetailInfo() {
        setViewMode(MODE_LOADING);
        mApkStore.fetchVideoDetail(mContentId, this);
        mApkStore.fetchVideoSourceInfo(mContentId, VideoType.ENTERTAINMENT, this);
    }

    private void setupViews() {
        setContentView(R.layout.activity_variety_detail);
        mTvTitleName = (TextView) findViewById(R.id.title_name);
        mTvTitleName.setText(R.string.content_detail_title);
        mFollowButton = (ImageView) findViewById(R.id.follow_icon);
        mFollowButton.setVisibility(View.VISIBLE);
        // The follow button stays disabled until switchViewModeIfReady, because getFollowItem
        // needs mVideoInfo.
        mFollowButton.setEnabled(false);
        mFollowButton.setOnClickListener(this);

        mMainContent = findViewById(R.id.main_content);
        mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
        mIvCoverImage = (RemoteImageView) findViewById(R.id.cover_image);
        mTvVideoTitle = (TextView) findViewById(R.id.video_title);
        mTvScore = (TextView) findViewById(R.id.score);
        mTvEmcee = (TextView) findViewById(R.id.emcee);
        mTvArea = (TextView) findViewById(R.id.area);
        mTvType = (TextView) findViewById(R.id.type);
        mDTvEmcee = (TextView) findViewById(R.id.d_emcee);
        mDTvArea = (TextView) findViewById(R.id.d_area);
        mDTvType = (TextView) findViewById(R.id.d_type);
        mTvIntroduction = (TextView) findViewById(R.id.introduction);
        mTvChaptersTotalInfo = (TextView) findViewById(R.id.chapters_total_info);
        mTvLatestChapter = (TextView) findViewById(R.id.latest_chapter);

        mChaptersContainer = (LinearLayout) findViewById(R.id.chapters_container);
        mBtnPlay = (Button) findViewById(R.id.play);
        mBtnDownload = (Button) findViewById(R.id.download);
        mBtnPlay.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);

        mRelatedVideosContainer = findViewById(R.id.related_videos_container);
        mGvRelatedVideos = (GridView) findViewById(R.id.related_videos);

        mCLickShowMore = (TextView) findViewById(R.id.show_more_chapter);
        mCLickShowMore.setOnClickListener(this);
        mTvLoadingError = (TextView) findViewById(R.id.tv_loading_error);
        mTvLoadingError.setOnClickListener(this);

        mReleaseTime = (TextView) findViewById(R.id.d_release_time);
        mMadeArea = (TextView) findViewById(R.id.d_made_area);
    }

    /**
     * Caches the chapter button colour and its paddings and margin in pixels, so showMoreChapter
     * does not have to look them up for every button.
     */
    private void initResources() {
        mResources = getResources();
        mChapterBtnTextColor = mResources.getColor(R.color.variety_chapter_btn_text_color);

        mChapterBtnHorizontalPadding = mResources
        .getDimensionPixelOffset(R.dimen.variety_chapter_btn_h_padding);
        mChapterBtnVerticalPadding = mResources
        .getDimensionPixelOffset(R.dimen.variety_chapter_btn_v_padding);
        mChapterBtnVerticalMargin = mResources
        .getDimensionPixelOffset(R.dimen.variety_chapter_btn_v_margin);
    }

    /**
     * Changes visibility only when the mode differs from the current one, so repeated calls with
     * the same mode do nothing. An unknown mode is stored but changes no view.
     */
    @SuppressWarnings("InlinedApi")
    private void setViewMode(int mode) {
        if (mCurrentViewMode != mode) {
            mCurrentViewMode = mode;
            switch (mode) {
                case MODE_LOADING:
                    mTvLoadingError.setVisibility(View.GONE);
                    mMainContent.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    break;
                case MODE_LOAD_OK:
                    mTvLoadingError.setVisibility(View.GONE);
                    mMainContent.setVisibility(View.VISIBLE);
                    mProgressView.setVisibility(View.GONE);
                    break;
                case MODE_LOAD_ERROR:
                    mTvLoadingError.setVisibility(View.VISIBLE);
                    mMainContent.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onVideoSourceInfoSuccess(VideoSourceInfo videoChapters) {
        mVideoSourceInfo = videoChapters;
        if (mVideoSourceInfo.hasVideoSource()) {
            mVideoSource = mVideoSourceInfo.getSelectedVideoSource();
            mChapters = mVideoSource.getChapters();
            initChaptersLayout(mChapters);
        }

        if (mChapters != null && mChapters.size() > 0) {
            for (Chapter chapter : mChapters) {
                if (chapter.isDownloadable()) {
                    mBtnDownload.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        setPlayButtonState(mVideoSource);

        switchViewModeIfReady();
    }

    /**
     * A null source or one without chapters disables play and shows the "cannot play" text.
     */
    private void setPlayButtonState(VideoSource videoSource) {
        if (videoSource != null && videoSource.hasChapters()) {
            mBtnPlay.setEnabled(true);
            mBtnPlay.setText(R.string.content_detail_btn_play);
        } else {
            mBtnPlay.setEnabled(false);
            mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
        }
    }

    /**
     * Sizes the button array to the full chapter count but creates only the first page of buttons.
     */
    private void initChaptersLayout(List<Chapter> chapters) {
        int size = chapters.size();
        mBtnChapters = new TextView[size];
        showMoreChapter();
    }

    /**
     * Adds the next page of chapter buttons after those already in the container, using the
     * container's child count as the start index. With 12 chapters, the calls add chapters 0 to 4,
     * then 5 to 9, then 10 and 11, after which the show-more text is hidden. Each button is tagged
     * with its index, so the click listener can find its chapter.
     */
    public void showMoreChapter() {
        int containerCount = mChaptersContainer.getChildCount();
        int end = Math.min(mChapters.size(), containerCount + SHOW_SIZE_PER_TIME);
        LinearLayout.LayoutParams chapterBtnLayoutParam = new LinearLayout.LayoutParams(FP, WC);
        chapterBtnLayoutParam.setMargins(0, mChapterBtnVerticalMargin, 0, mChapterBtnVerticalMargin);
        for (int i = containerCount; i < end; ++i) {
            TextView btn = new Button(this);
            btn.setTextColor(mChapterBtnTextColor);
            btn.setTextSize(14);
            btn.setBackgroundResource(R.drawable.btn_chapter_bg);
            btn.setPadding(mChapterBtnHorizontalPadding, mChapterBtnVerticalPadding, mChapterBtnHorizontalPadding,
                    mChapterBtnVerticalPadding);
            btn.setTag(R.id.tag_key_chapter, Integer.valueOf(i));

            btn.setText(mChapters.get(i).getTitle());
            btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Long chapter titles wrap to at most two lines.
            btn.setMaxLines(2);

            btn.setOnClickListener(mBtnChapterClickListener);
            mChaptersContainer.addView(btn, chapterBtnLayoutParam);
            mBtnChapters[i] = btn;
        }
        judgeShowMoreButtonStatus();
    }

    /**
     * Shows the show-more text while mChapters has more entries than the container has buttons.
     * mChapters must be set before it is called.
     */
    public void judgeShowMoreButtonStatus() {
        int currentSize = mChaptersContainer.getChildCount();
        if (mChapters.size() > currentSize) {
            mCLickShowMore.setVisibility(View.VISIBLE);
        } else {
            mCLickShowMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoDetailSuccess(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        mIvCoverImage.setDefaultImage(R.drawable.default_image_port);
        mIvCoverImage.setImageUrl(videoInfo.mIconUrl, Configuration.VIDEO_COVER_IMAGE_TYPE);
        mTvVideoTitle.setText(videoInfo.mTitle);
        String directorsStr, subCategoryStr;

        if (videoInfo.isScoreValid()) {
            SpannableString colorScorce = new SpannableString(getString(R.string.score_name, videoInfo.mScore));
            // The spans cover fixed character positions: 0 to 2 at 18 dp, 2 to 3 at 14 dp, and the
            // colour over 0 to 3. So the formatted score_name string must be at least three
            // characters long, or setSpan throws.
            colorScorce.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorScorce.setSpan(new AbsoluteSizeSpan(14, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorScorce.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.inner_tab_text_selectd)), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvScore.setText(colorScorce);
            mTvScore.setVisibility(View.VISIBLE);
        } else {
            mTvScore.setVisibility(View.GONE);
        }
        // Director names are joined with spaces and shown in both the summary and the detail emcee
        // fields; an empty list gives an empty name.
        if (videoInfo.mDirectors.isEmpty()) {
            directorsStr = "";
        } else {
            directorsStr = TextUtils.join(" ", videoInfo.mDirectors);
        }
        mTvEmcee.setText(getString(R.string.content_detail_emcee, directorsStr));
        mDTvEmcee.setText(getString(R.string.content_detail_emcee, directorsStr));

        mTvArea.setText(getString(R.string.content_detail_area, videoInfo.mArea));
        mDTvArea.setText(getString(R.string.content_detail_area, videoInfo.mArea));

        if (videoInfo.mSubCategories.isEmpty()) {
            subCategoryStr = "";
        } else {
            subCategoryStr = TextUtils.join(" ", videoInfo.mSubCategories);
        }

        for (String type : videoInfo.mSubCategories) {
            LorviRenAnalytics.trackEvent("label_click", "entertainment_interest", type);
        }

        mTvType.setText(getString(R.string.content_detail_type, subCategoryStr));
        mDTvType.setText(getString(R.string.content_detail_type, subCategoryStr));
        mTvIntroduction.setText(videoInfo.mDescription);
        // Without related videos the whole section is hidden. Otherwise one adapter both fills the
        // grid and handles its item clicks.
        if (videoInfo.mRelatedVideos.isEmpty()) {
            mRelatedVideosContainer.setVisibility(View.GONE);     
        } else {
            RelatedVideosAdapter apapter  = new RelatedVideosAdapter(this, videoInfo.mRelatedVideos, videoInfo.mTitle, videoInfo.mContentId);
            mGvRelatedVideos.setAdapter(apapter);
            mGvRelatedVideos.setOnItemClickListener(apapter);
        }
        // An empty area hides the detail area row, though the summary area field above is always
        // set.
        if (StringUtil.isNull(videoInfo.mArea)) {
            mMadeArea.setVisibility(View.GONE);
        } else {
            mMadeArea.setText(getString(R.string.content_detail_made_area, videoInfo.mArea));
            LorviRenAnalytics.trackEvent("label_click", "place", videoInfo.mArea);
        }

        // A release time of 0 hides the row; otherwise only the formatted year is shown.
        if (videoInfo.mReleaseTime == 0L) {
            mReleaseTime.setVisibility(View.GONE);
        } else {
            mReleaseTime.setText(getString(R.string.content_detail_release_time,
                    DateFormat.format("yyyy", videoInfo.mReleaseTime)));
            LorviRenAnalytics.trackEvent("label_click", "time",
                    DateFormat.format("yyyy", videoInfo.mReleaseTime).toString());        
        }

        // The share icon appears only once detail data exists, because onShare calls
        // mVideoInfo.share.
        videoInfo.setBelugaCategory("detail");
        findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        switchViewModeIfReady();
    }

    @Override
    public void onVideoSourceInfoError() {
        setViewMode(MODE_LOAD_ERROR);
    }

    @Override
    public void onVideoDetailError() {
        setViewMode(MODE_LOAD_ERROR);
    }

    /**
     * Both fetches must have succeeded; the two callbacks may arrive in either order.
     */
    private boolean isDataReady() {
        return mVideoInfo != null && mVideoSourceInfo != null;
    }

    /**
     * Runs after each success callback and does its work only once both results are present. It
     * enables follow, sets the chapter count text, shows the content and reports whether play and
     * download are available. With mDirectPlay it then clicks play, which plays the first chapter
     * if there is one.
     */
    private void switchViewModeIfReady() {
        if (isDataReady()) {
            mFollowButton.setEnabled(true);
            setChapterCountView();
            setViewMode(MODE_LOAD_OK);
            mVideoInfo.trackDetailAvailability(mBtnPlay.isEnabled(),
                    mBtnDownload.getVisibility() == View.VISIBLE, "entertainment");
            if (mDirectPlay) {
                mBtnPlay.performClick();
            }
        }
    }

    /**
     * Uses the "complete" or "updating" text depending on the video's state, with the number of
     * loaded chapters, or 0 if none were loaded.
     */
    private void setChapterCountView() {
        int chapterCount = 0;
        if (mChapters != null) {
            chapterCount = mChapters.size();
        }
        int resId = mVideoInfo.isComplete() ? R.string.content_detail_total_variety_chapters_complete
                : R.string.content_detail_total_variety_chapters_updating;
        mTvChaptersTotalInfo.setText(getString(resId, chapterCount));
    }

    @Override
    public void showProgressDialog(boolean isNeedSearch) {
        if (mProgressView == null)
            mProgressView = (CustomProgressView) getView();
        if (isNeedSearch) {
            mProgressView.initText();
        }

        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dismissProgressDialog() {
        if (mProgressView == null)
            mProgressView = (CustomProgressView) getView();

        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public View getView() {
        if (mProgressView == null)
            mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
        return mProgressView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // Play always starts the first chapter, and only if one exists.
                if (isChapterIndexValid(0)) {
                    Chapter selectedChapter =mChapters.get(0);
                    playChapter(selectedChapter);
                }
                break;
            case R.id.download:
                Intent intent = new Intent(this, OfflineDownloadChooseActivity.class);
                intent.putExtra("key_title", mVideoInfo.getTitle());
                intent.putExtra("key_content_id", mContentId);
                intent.putExtra("key_type", 1);
                // The chapter list is handed over through BigDataTransactionUtil under
                // "key_chapters", not as an intent extra; the other values go in the intent.
                BigDataTransactionUtil.getInstance().put("key_chapters", mChapters);
                intent.putExtra("key_icon_url", mVideoInfo.getIconUrl());
                startActivity(intent);
                break;
            case R.id.follow_icon:
                // Reachable only once the button is enabled in switchViewModeIfReady, so
                // mVideoInfo is set when the follow item is built.
                Follow.follow(getFollowItem());
                LorviRenAnalytics.trackEvent("follow", "follow_entertainment",
                        mVideoInfo.getTitle() + "_" + mVideoInfo.getContentId());

                break;
            case R.id.show_more_chapter:
                showMoreChapter();
                break;
            case R.id.tv_loading_error:
                loadVideoDetailInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the follow entry from the loaded detail. Its total count is the number of loaded
     * chapters, or 0 when there are none.
     */
    public FollowItem getFollowItem() {
        FollowItem item = new FollowItem();
        item.setIconUrl(mVideoInfo.getIconUrl());
        item.setContentId(mVideoInfo.getContentId());
        item.setTotalCount(getChapterCount());
        item.setTitle(mVideoInfo.getTitle());
        item.setVideoType(VideoType.ENTERTAINMENT);
        return item;
    }

    private int getChapterCount() {
        return mChapters == null ? 0 : mChapters.size();
    }

    /**
     * True only for an index inside the loaded chapter list, so with no chapters every index is
     * invalid.
     */
    private boolean isChapterIndexValid(int chapterIndex) {
        return 0 <= chapterIndex && chapterIndex < getChapterCount();
    }

    /**
     * Public with a single View parameter, the signature that an android:onClick layout attribute
     * needs. It relies on mVideoInfo being loaded.
     */
    public void onShare(View view) {
        mVideoInfo.share();
    }
}

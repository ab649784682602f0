/*
 * Shows the detail page for a serial video, identified by a content id taken from the launching
 * intent, and lets the user play, download or follow its episodes. Two requests are fired
 * together: a video-detail fetch and a video-source fetch. Each success callback stores its result
 * and calls switchViewModeIfReady, and only when both have arrived does the page leave the loading
 * view, enable the follow button and select an episode page. Episodes are shown as a row of
 * page-range buttons over a 4×5 grid of episode cells that selectPage relabels in place. Playing
 * an episode records it, logs analytics events and may hand off to mGetRealUrlListener, which
 * opens the built-in player once a real URL is resolved.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.StringUtil;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class SerialDetailActivity extends BaseActivity implements ApkStore.VideoDetailListener,
        ApkStore.VideoSourceInfoListener, ShowProgressDialogInterface, View.OnClickListener {

    private static final String TAG = SerialDetailActivity.class.getSimpleName();
    /**
     * Equals TABLE_COLS × TABLE_ROWS, so one page of episodes fills the grid exactly and every
     * grid position maps to one slot of mBtnChapters.
     */
    private static final int PAGE_SIZE = 20;
    private static final int TABLE_COLS = 4;
    private static final int TABLE_ROWS = 5;

    /**
     * View states passed to setViewMode; they decide which of the loading view, main content and
     * error text is visible.
     */
    private final static int MODE_LOADING = 0;
    private final static int MODE_LOAD_OK = 1;
    private final static int MODE_LOAD_ERROR = 2;

    private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    private TextView mTvTitleName;
    private String mContentId;

    private ApkStore mApkStore;
    private View mMainContent;
    private CustomProgressView mProgressView;
    private RemoteImageView mIvCoverImage;
    private TextView mTvVideoTitle;
    private TextView mTvScore;
    private TextView mTvDirectors;
    private TextView mTvDDirectors;
    private TextView mTvActors;
    private TextView mTvDActors;
    private TextView mTvType;
    private TextView mTvDType;
    private TextView mTvIntroduction;
    private TextView mTvChaptersTotalInfo;
    private TextView mTvLatestChapter;
    private LinearLayout mChapterPageIndexContainer;
    private TableLayout mChapterPageGridContainer;
    /**
     * One button per page of PAGE_SIZE episodes, in page order; its index is the page number
     * stored in its tag.
     */
    private TextView[] mBtnChapterPages;
    /**
     * Sized PAGE_SIZE and indexed by grid position (row * TABLE_COLS + col); only the first
     * mTableRows * TABLE_COLS entries are created, so loops over it must stay within mTableRows.
     */
    private TextView[] mBtnChapters;
    private ImageView mPageNaviLeft;
    private ImageView mPageNaviRight;
    private Button mBtnPlay;
    private Button mBtnDownload;
    private ImageView mFollowButton;
    private View mRelatedVideosContainer;
    private GridView mGvRelatedVideos;

    private TextView mTvLoadingError;

    private Resources mResources;
    private int mChapterBtnTextColor;
    private int mChapterBtnHeight;
    private int mChapterBtnMargin;
    private int mChapterPageBtnTextColor;
    private int mChapterPageBtnWidth;
    private int mChapterPageBtnHeight;
    private int mChapterPageBtnMargin;

    private VideoInfo mVideoInfo;
    private VideoSourceInfo mVideoSourceInfo;
    /**
     * The selected source from mVideoSourceInfo; it supplies mChapters and decides whether the
     * play button is enabled.
     */
    private VideoSource mVideoSource;

    /**
     * The episode most recently passed to playChapter; getOriginalStreamUrl, getStreamSource and
     * mGetRealUrlListener read their stream data from it.
     */
    private Chapter mChapter;

    /**
     * Zero-based page shown in the grid; the play button starts the first episode of this page.
     */
    private int mCurrentPage;
    private ArrayList<Chapter> mChapters; // 记录得到的当前的Chapter信息,其size为总集数

    /**
     * Starts at -1, which matches no mode, so the first setViewMode call is never skipped by its
     * same-mode check.
     */
    private int mCurrentViewMode = -1;
    private TextView mReleaseTime;
    private TextView mMadeArea;

    private boolean mIsFromPush = false;
    private String mMessageId = "";
    /**
     * When set by the intent, the play button is clicked automatically as soon as both fetches
     * have succeeded.
     */
    private boolean mDirectPlay = false;

    private boolean mFromFollowNotification = false;

    /**
     * Rows actually built in the grid, between 1 and TABLE_ROWS; selectPage reuses it so it only
     * touches cells that exist.
     */
    private int mTableRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before loading starts, because loadVideoDetailInfo switches to
        // the loading view right away.
        setupViews();
        initResources();

        // The content id must be parsed before initFollowTrack, which attaches it to its analytics
        // events, and before the fetches that need it.
        mContentId = VideoInfo.parseContentId(getIntent());
        initFollowTrack();
        cancelFollowNotification();
        mApkStore = ApkStore.getStore(this);
        loadVideoDetailInfo();

        initPushTrack();
    }

    private void initPushTrack() {
        // These flags are only read when an episode is played, to decide whether to log a push
        // play event.
        mIsFromPush = getIntent().getBooleanExtra("from_push", false);
        mMessageId = getIntent().getStringExtra("push_id");
    }

    private void initFollowTrack() {
        mFromFollowNotification = getIntent().getBooleanExtra("from_follow_notification", false);
        mDirectPlay = getIntent().getBooleanExtra("play_now", false);

        // Analytics events are logged only for launches from a follow notification; the
        // direct-play event also needs the play-now extra.
        if (mFromFollowNotification) {
            LorviRenAnalytics.trackEvent("follow", "notification_click", mContentId);
            if (mDirectPlay) {
                LorviRenAnalytics.trackEvent("follow", "notification_direct_play", mContentId);
            }
        }
    }

    private void cancelFollowNotification() {
        // The default of -1 stands for "no notification", so only positive ids are cancelled.
        final int id = getIntent().getIntExtra("key_follow_notification_id", -1);
        if (id > 0) {
            FollowManager.getInstance().cancelFollowNotification(id);
        }
    }

    private void loadVideoDetailInfo() {
        // Starts both fetches together; they may finish in any order, and the page stays in the
        // loading view until both success callbacks have run.
        setViewMode(MODE_LOADING);
        mApkStore.fetchVideoDetail(mContentId, this);
        mApkStore.fetchVideoSourceInfo(mContentId, VideoType.TV, this);
    }

    private void initResources() {
        mResources = getResources();
        mChapterBtnTextColor = mResources.getColor(R.color.chapter_btn_text_color);
        mChapterBtnHeight = mResources.getDimensionPixelSize(R.dimen.chapter_btn_height);
        mChapterBtnMargin = mResources.getDimensionPixelSize(R.dimen.chapter_btn_margin);

        mChapterPageBtnTextColor = mResources.getColor(R.color.chapter_page_btn_text_color);
        mChapterPageBtnWidth = mResources.getDimensionPixelSize(R.dimen.chapter_page_btn_width);
        mChapterPageBtnHeight = mResources.getDimensionPixelSize(R.dimen.chapter_page_btn_height);
        mChapterPageBtnMargin = mResources.getDimensionPixelSize(R.dimen.chapter_page_btn_margin);
    }

    private void setupViews() {
        setContentView(R.layout.activity_serial_detail);
        mTvTitleName = (TextView) findViewById(R.id.title_name);
        mTvTitleName.setText(R.string.content_detail_title);
        mFollowButton = (ImageView) findViewById(R.id.follow_icon);
        mFollowButton.setVisibility(View.VISIBLE);
        // Disabled until switchViewModeIfReady, because getFollowItem needs mVideoInfo to be
        // loaded.
        mFollowButton.setEnabled(false);
        mFollowButton.setOnClickListener(this);

        mMainContent = findViewById(R.id.main_content);
        mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
        mIvCoverImage = (RemoteImageView) findViewById(R.id.cover_image);
        mTvVideoTitle = (TextView) findViewById(R.id.video_title);
        mTvScore = (TextView) findViewById(R.id.score);
        mTvDirectors = (TextView) findViewById(R.id.directors);
        mTvDDirectors = (TextView) findViewById(R.id.d_directors);
        mTvActors = (TextView) findViewById(R.id.actors);
        mTvDActors = (TextView) findViewById(R.id.d_actors);
        mTvType = (TextView) findViewById(R.id.type);
        mTvDType = (TextView) findViewById(R.id.d_type);
        mTvIntroduction = (TextView) findViewById(R.id.introduction);
        mTvChaptersTotalInfo = (TextView) findViewById(R.id.chapters_total_info);
        mTvLatestChapter = (TextView) findViewById(R.id.latest_chapter);
        mChapterPageIndexContainer = (LinearLayout) findViewById(R.id.chapter_page_index);
        mChapterPageGridContainer = (TableLayout) findViewById(R.id.chapter_page_grid);
        mPageNaviLeft = (ImageView) findViewById(R.id.page_navi_left);
        mPageNaviRight = (ImageView) findViewById(R.id.page_navi_right);
        mBtnPlay = (Button) findViewById(R.id.play);
        mBtnDownload = (Button) findViewById(R.id.download);
        mBtnPlay.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);

        mRelatedVideosContainer = findViewById(R.id.related_videos_container);
        mGvRelatedVideos = (GridView) findViewById(R.id.related_videos);

        mTvLoadingError = (TextView) findViewById(R.id.tv_loading_error);
        // Tapping the error text goes through onClick and reloads both requests.
        mTvLoadingError.setOnClickListener(this);

        mReleaseTime = (TextView) findViewById(R.id.d_release_time);
        mMadeArea = (TextView) findViewById(R.id.d_made_area);
    }

    private void setViewMode(int newMode) {
        // Repeated calls with the current mode do nothing, so callers may set the same mode more
        // than once.
        if (mCurrentViewMode == newMode) {
            return;
        }

        mCurrentViewMode = newMode;
        switch (newMode) {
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
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onVideoSourceInfoSuccess(VideoSourceInfo info) {
        mVideoSourceInfo = info;
        // With no video source, mChapters keeps its earlier value (null on first load); the grid
        // is not built, and setPlayButtonState disables play because mVideoSource is null.
        if (mVideoSourceInfo.hasVideoSource()) {
            mVideoSource = mVideoSourceInfo.getSelectedVideoSource();
            mChapters = mVideoSource.getChapters();
            initChaptersLayout(mChapters);
        }

        boolean downloadVisible = false;
        // Download is offered when at least one episode is downloadable; this code only ever shows
        // the button, it never hides it again.
        if (mChapters != null && mChapters.size() > 0) {
            for (Chapter chapter : mChapters) {
                if (chapter.isDownloadable()) {
                    downloadVisible = true;
                    break;
                }
            }
        }
        if (downloadVisible) {
            mBtnDownload.setVisibility(View.VISIBLE);
        }

        setPlayButtonState(mVideoSource);
        switchViewModeIfReady();
    }

    private void setPlayButtonState(VideoSource videoSource) {

        boolean playable = true;
        // A missing source or one with no chapters leaves the button disabled and changes its
        // label to the cannot-play text.
        if (videoSource == null || !videoSource.hasChapters()) {
            playable = false;
        }

        if (playable) {
            mBtnPlay.setEnabled(true);
            mBtnPlay.setText(R.string.content_detail_btn_play);
        } else {
            mBtnPlay.setEnabled(false);
            mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
        }
    }

    private void initChaptersLayout(List<Chapter> chapters) {
        // With no episodes, the containers keep whatever views they already hold and no page or
        // grid buttons are rebuilt.
        if (chapters == null || chapters.isEmpty()) {
            LogUtil.w(TAG, "initChaptersLayout, chapters is empty");
            return;
        }

        /*
         * Init chapter pagination indexes.
         */
        final int chapterTotalCnt = chapters.size();
        // Both containers are cleared first, so a second successful load replaces the buttons
        // instead of adding more.
        mChapterPageIndexContainer.removeAllViews();
        mChapterPageGridContainer.removeAllViews();
        int currPageStart = 0;
        int pageNum = 0;
        List<TextView> chapterPages = new ArrayList<TextView>();
        LinearLayout.LayoutParams chapterPageBtnLayoutParams = new LinearLayout.LayoutParams(mChapterPageBtnWidth,
                mChapterPageBtnHeight);
        chapterPageBtnLayoutParams.setMargins(mChapterPageBtnMargin, 0, mChapterPageBtnMargin, 0);
        // The do-while makes at least one page button; for 45 episodes, pages start at 0, 20 and
        // 40, giving three buttons labelled 1–20, 21–40 and 41–45.
        do {
            TextView tvPageBtn = new TextView(this);
            tvPageBtn.setGravity(android.view.Gravity.CENTER);
            tvPageBtn.setTextColor(mChapterPageBtnTextColor);
            tvPageBtn.setTextSize(12);
            tvPageBtn.setText(formatPageSpanText(currPageStart, chapterTotalCnt, PAGE_SIZE));
            tvPageBtn.setBackgroundResource(R.drawable.btn_chapter_page_bg);
            tvPageBtn.setTag(R.id.tag_key_page, pageNum);
            tvPageBtn.setOnClickListener(mBtnPageClickListener);
            mChapterPageIndexContainer.addView(tvPageBtn, chapterPageBtnLayoutParams);
            chapterPages.add(tvPageBtn);

            currPageStart += PAGE_SIZE;
            pageNum++;
        } while (currPageStart < chapterTotalCnt);
        // The grid below is built for page 0; selectCurrentPage may later switch it to another
        // page.
        mBtnChapterPages = chapterPages.toArray(new TextView[0]);

        /*
         * Init the chapter-buttons of the first page.
         */
        mBtnChapters = new TextView[PAGE_SIZE];

        TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(FP, WC);

        TableRow.LayoutParams colLayoutParams = new TableRow.LayoutParams(WC, mChapterBtnHeight);
        colLayoutParams.setMargins(mChapterBtnMargin, mChapterBtnMargin, mChapterBtnMargin, mChapterBtnMargin);

        // 由于数据来源问题,显示的行数根据总集数可能小于我们规定的行数
        mTableRows = getTableRows(chapterTotalCnt);

        // Each cell's tag holds its absolute episode index, which mBtnChapterClickListener uses to
        // look up the episode in mChapters.
        for (int row = 0; row < mTableRows; row++) {
            TableRow tableRow = new TableRow(this);
            for (int col = 0; col < TABLE_COLS; col++) {
                // 跟每一格的位置一一对应
                final int position = row * TABLE_COLS + col;
                TextView btnChapter = new TextView(this);
                btnChapter.setBackgroundResource(R.drawable.btn_chapter_bg);
                btnChapter.setTextColor(mChapterBtnTextColor);
                btnChapter.setTextSize(14);

                btnChapter.setText(getString(R.string.content_detail_chapter, position + 1));
                btnChapter.setGravity(android.view.Gravity.CENTER);
                btnChapter.setTag(R.id.tag_key_chapter, position);
                btnChapter.setOnClickListener(mBtnChapterClickListener);
                tableRow.addView(btnChapter, colLayoutParams);
                mBtnChapters[position] = btnChapter;
                // 设置已经初始化的按钮的可见性
                if (position < chapterTotalCnt) {
                    mBtnChapters[position].setVisibility(View.VISIBLE);
                } else {
                    mBtnChapters[position].setVisibility(View.INVISIBLE);
                }
            }
            mChapterPageGridContainer.addView(tableRow, rowLayoutParams);
        }
    }

    /**
     * Rounds up to whole rows of TABLE_COLS and caps at TABLE_ROWS; 6 episodes give 2 rows, 45
     * give 12 which is capped to 5.
     */
    private int getTableRows(int chapterTotalCnt) {
        int rows = chapterTotalCnt / TABLE_COLS;
        if (chapterTotalCnt % TABLE_COLS != 0) {
            rows += 1;
        }
        if (rows > TABLE_ROWS) {
            rows = TABLE_ROWS;
        }
        return rows;
    }

    private void selectCurrentPage() {
        if (mBtnChapterPages == null || mBtnChapterPages.length <= 0) {
            return;
        }

        // A complete serial, or one with a single page, stays on page 0, which is already in the
        // grid, so only its button is marked selected; an updating serial clicks the last page
        // button so the newest episodes show.
        if (mVideoInfo.isComplete() || mBtnChapterPages.length == 1) {
            mBtnChapterPages[0].setSelected(true);
        } else {
            // performClick runs mBtnPageClickListener, which calls selectPage and updates
            // mCurrentPage, so the play button then starts the first episode of the last page.
            mBtnChapterPages[mBtnChapterPages.length - 1].performClick();
        }
    }

    private void selectPage(int newPage) {
        mCurrentPage = newPage;
        // Page 2 starts at index 40; with 45 episodes, positions 0–4 show episodes 41–45 and
        // positions 5–19 become invisible.
        final int currPageStart = newPage * PAGE_SIZE;
        for (int row = 0; row < mTableRows; row++) {
            for (int col = 0; col < TABLE_COLS; col++) {
                final int position = row * TABLE_COLS + col;
                final int chapterIndex = currPageStart + position;
                // The tag is rewritten together with the label so that a click always resolves to
                // the episode now shown in that cell.
                mBtnChapters[position].setTag(R.id.tag_key_chapter, chapterIndex);
                mBtnChapters[position].setText(getString(R.string.content_detail_chapter, (chapterIndex + 1)));
                if (chapterIndex < mChapters.size()) {
                    mBtnChapters[position].setVisibility(View.VISIBLE);
                } else {
                    mBtnChapters[position].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Turns a zero-based start and an exclusive end into a one-based inclusive range: start 40
     * with 45 episodes and page size 20 gives "41" to "45".
     */
    private String formatPageSpanText(int currPageStart, int chapterTotalCnt, int pageSize) {
        int currPageEnd = 0;
        // The last page ends at the episode count, not at start + pageSize.
        if (currPageStart + pageSize <= chapterTotalCnt) {
            currPageEnd = currPageStart + pageSize;
        } else {
            currPageEnd = chapterTotalCnt;
        }

        currPageStart += 1;
        return getString(R.string.content_detail_page_span, currPageStart, currPageEnd);
    }

    private void playChapter(Chapter chapter) {
        if (mIsFromPush) {
            if (!TextUtils.isEmpty(mMessageId)) {
                LorviRenAnalytics.trackEvent("push", "detail_play", mMessageId);
            }
        }

        // mChapter is set before the play call because getStreamSource and the real-URL listener
        // read the current episode from it.
        mChapter = chapter;
        String originalUrl = null;
        List<AbsVideoStreamAddress> streams = chapter.getStreams();
        // Only the first stream is used; with no streams, originalUrl stays null and is passed as
        // such.
        if (!streams.isEmpty()) {
            originalUrl = streams.get(0).getOriginalUrl();
        }

        // Copies the serial's icon onto the episode before Records.record stores it.
        chapter.setIconUrl(mVideoInfo.getIconUrl());

        PlayUtils.playWithPlayer(this, mVideoInfo.getContentId(), chapter.getTitle(), chapter.getUrl(), originalUrl,
                originalUrl, getStreamSource(), mGetRealUrlListener);

        // Records this episode through the content resolver after playback has been started.
        Records.record(getContentResolver(), chapter);

        LorviRenAnalytics.trackEvent("detail", "click_play_video",
                mChapter.getTitle() + "_" + mChapter.getContentId());

        // One analytics event per sub-category, then optional area and release-year events, which
        // are skipped when the area is empty or the time is 0.
        List<String> subCategories = mVideoInfo.mSubCategories;
        for (String category : subCategories) {
            LorviRenAnalytics.trackEvent("label_play", "tv_interest", category);
        }

        if (!StringUtil.isNull(mVideoInfo.mArea)) {
            LorviRenAnalytics.trackEvent("label_play", "place", mVideoInfo.mArea);
        }
        if (mVideoInfo.mReleaseTime != 0) {
            LorviRenAnalytics.trackEvent("label_play", "time",
                    DateFormat.format("yyyy", mVideoInfo.mReleaseTime).toString());
        }
    }

    private View.OnClickListener mBtnPageNaviClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    };

    private View.OnClickListener mBtnPageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the zero-based page number set in initChaptersLayout.
            int page = (Integer) v.getTag(R.id.tag_key_page);
            selectPage(page);

            // Only the clicked page button stays selected; all others are cleared.
            for (TextView pageBtn : mBtnChapterPages) {
                if (pageBtn == v) {
                    pageBtn.setSelected(true);
                } else {
                    pageBtn.setSelected(false);
                }
            }
        }
    };

    private View.OnClickListener mBtnChapterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds an absolute index into mChapters, kept current by selectPage.
            int chapterIndex = (Integer) v.getTag(R.id.tag_key_chapter);
            Chapter chapter = mChapters.get(chapterIndex);
            playChapter(chapter);
        }
    };

    /**
     * Returns "" until an episode has been played or when it has no streams; otherwise the
     * original URL of its first stream.
     */
    private String getOriginalStreamUrl() {
        String originalStreamUrl = "";
        if (mChapter != null) {
            List<AbsVideoStreamAddress> streams = mChapter.getStreams();
            if (!streams.isEmpty()) {
                originalStreamUrl = streams.get(0).getOriginalUrl();
            }
        }

        return originalStreamUrl;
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

    private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener() {

        // Opens the built-in player with the resolved URL and the title of the episode last passed
        // to playChapter, then hides the progress view.
        @Override
        public void onGetUrl(String url) {
            Log.d(TAG, "onGetUrl: " + url);
            PlayUtils.openWithBuiltinPlayer(SerialDetailActivity.this, mVideoInfo.getContentId(), mChapter.getTitle(),
                    url, getOriginalStreamUrl(), getStreamSource());

            if (SerialDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onTimeout() {

            Log.d(TAG, "onTimeout: ");

            if (SerialDetailActivity.this instanceof ShowProgressDialogInterface) {
                dismissProgressDialog();
            }
            Toast.makeText(SerialDetailActivity.this, R.string.toast_error_get_real_url, Toast.LENGTH_SHORT).show();

            mApkStore.reportErrorJsAddress(mContentId, getOriginalStreamUrl(), getStreamSource());
        }
    };

    @Override
    public void onVideoDetailSuccess(VideoInfo videoInfo) {
        // Stored first because isDataReady, selectCurrentPage, playChapter and getFollowItem all
        // read mVideoInfo.
        mVideoInfo = videoInfo;

        mIvCoverImage.setDefaultImage(R.drawable.default_image_port);
        mIvCoverImage.setImageUrl(videoInfo.mIconUrl, Configuration.VIDEO_COVER_IMAGE_TYPE);

        mTvVideoTitle.setText(videoInfo.mTitle);

        if (videoInfo.isScoreValid()) {
            // The spans cover characters 0–2 (18dp) and 2–3 (14dp), and colour 0–3, so the
            // formatted score text must be at least three characters long.
            SpannableString ss = new SpannableString(getString(R.string.score_name, videoInfo.mScore));
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.inner_tab_text_selectd)), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvScore.setText(ss);
            mTvScore.setVisibility(View.VISIBLE);
        } else {
            mTvScore.setVisibility(View.GONE);
        }

        String directors = "";
        if (!videoInfo.mDirectors.isEmpty()) {
            // Names are joined with single spaces; an empty list gives "", which is still put into
            // the format string.
            directors = TextUtils.join(" ", videoInfo.mDirectors);
        }
        // The same text goes into both director views; actors and type below follow the same
        // pattern.
        mTvDirectors.setText(getString(R.string.content_detail_director, directors));
        mTvDDirectors.setText(getString(R.string.content_detail_director, directors));

        String actors = "";
        if (!videoInfo.mActors.isEmpty()) {
            actors = TextUtils.join(" ", videoInfo.mActors);
        }
        mTvActors.setText(getString(R.string.content_detail_actor, actors));
        mTvDActors.setText(getString(R.string.content_detail_actor, actors));

        String type = "";
        if (!videoInfo.mSubCategories.isEmpty()) {
            type = TextUtils.join(" ", videoInfo.mSubCategories);
        }

        List<String> subCategories = videoInfo.mSubCategories;
        for (String category : subCategories) {
            LorviRenAnalytics.trackEvent("label_click", "tv_interest", category);
        }

        mTvType.setText(getString(R.string.content_detail_type, type));
        mTvDType.setText(getString(R.string.content_detail_type, type));

        mTvIntroduction.setText(videoInfo.mDescription);

        if (videoInfo.mRelatedVideos.isEmpty()) {
            mRelatedVideosContainer.setVisibility(View.GONE);
        } else {
            // The adapter also acts as the grid's item-click listener.
            RelatedVideosAdapter adapter = new RelatedVideosAdapter(this, videoInfo.mRelatedVideos, videoInfo.mTitle,
                    videoInfo.mContentId);
            mGvRelatedVideos.setAdapter(adapter);
            mGvRelatedVideos.setOnItemClickListener(adapter);
        }

        // An empty area hides its row; otherwise the area is shown and logged.
        if (StringUtil.isNull(videoInfo.mArea)) {
            mMadeArea.setVisibility(View.GONE);
        } else {
            mMadeArea.setText(getString(R.string.content_detail_made_area, videoInfo.mArea));

            LorviRenAnalytics.trackEvent("label_click", "place", videoInfo.mArea);
        }

        // A release time of 0 means none and hides the row; otherwise only the four-digit year is
        // shown and logged.
        if (videoInfo.mReleaseTime == 0) {
            mReleaseTime.setVisibility(View.GONE);
        } else {
            mReleaseTime.setText(getString(R.string.content_detail_release_time, DateFormat.format(
                    "yyyy", videoInfo.mReleaseTime)));

            LorviRenAnalytics.trackEvent("label_click", "time",
                    DateFormat.format("yyyy", videoInfo.mReleaseTime).toString());
        }

        videoInfo.setBelugaCategory("detail");
        // The share icon appears only once detail data exists, since onShare calls
        // mVideoInfo.share().
        findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        switchViewModeIfReady();
    }

    @Override
    public void onVideoSourceInfoError() {
        // Either fetch failing shows the error view, even if the other one succeeded.
        setViewMode(MODE_LOAD_ERROR);
    }

    @Override
    public void onVideoDetailError() {
        setViewMode(MODE_LOAD_ERROR);
    }

    private boolean isDataReady() {
        return mVideoInfo != null && mVideoSourceInfo != null;
    }

    /**
     * Runs after each success callback but only acts once both results are stored; it enables
     * follow, fills the episode count, picks the page and shows the content.
     */
    private void switchViewModeIfReady() {
        if (isDataReady()) {
            mFollowButton.setEnabled(true);
            setChapterCountView();
            selectCurrentPage();
            setViewMode(MODE_LOAD_OK);

            // Download counts as enabled only if onVideoSourceInfoSuccess made its button visible.
            boolean downLoadEnbled = mBtnDownload.getVisibility() != View.VISIBLE ? false : true;
            mVideoInfo.trackDetailAvailability(mBtnPlay.isEnabled(), downLoadEnbled, "tv");

            if (mDirectPlay) {
                // Goes through onClick's play branch, so it plays the first episode of the page
                // chosen by selectCurrentPage.
                mBtnPlay.performClick();
            }
        }
    }

    private void setChapterCountView() {
        int totalSerialChapters = 0;
        if (mChapters != null) {
            totalSerialChapters = mChapters.size();
        }
        // The count is the number of episodes in mChapters, or 0 if none were loaded; only the
        // wording changes between complete and updating.
        final int resId = mVideoInfo.isComplete() ? R.string.content_detail_total_serial_chapters_complete
                : R.string.content_detail_total_serial_chapters_updating;
        mTvChaptersTotalInfo.setText(getString(resId, totalSerialChapters));
    }

    /**
     * The progress view is also the page's loading view; it is looked up lazily through getView if
     * still null.
     */
    @Override
    public void showProgressDialog(boolean resetProgressText) {
        if (mProgressView == null) {
            mProgressView = (CustomProgressView) getView();
        }

        if (resetProgressText) {
            mProgressView.initText();
        }
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dismissProgressDialog() {
        boolean isShowingDialog = false;

        if (mProgressView == null) {
            mProgressView = (CustomProgressView) getView();
        }

        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
            isShowingDialog = true;
        }

        return isShowingDialog;
    }

    @Override
    public View getView() {
        if (mProgressView == null) {
            mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
        }

        return mProgressView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play:
            // Plays the first episode of the current page; for page 2 that is index 40, and
            // nothing happens when that index is outside mChapters.
            final int chapterIndex = mCurrentPage * PAGE_SIZE;
            if (isChapterIndexValid(chapterIndex)) {
                Chapter chapter = mChapters.get(chapterIndex);
                playChapter(chapter);
            }
            break;
        case R.id.download:
            Intent intent = new Intent(SerialDetailActivity.this, OfflineDownloadChooseActivity.class);
            intent.putExtra("key_title", mVideoInfo.getTitle());
            intent.putExtra("key_content_id", mContentId);
            intent.putExtra("key_type", 2);
            // The episode list goes through BigDataTransactionUtil under "key_chapters" instead of
            // the intent; the other values travel as intent extras.
            BigDataTransactionUtil.getInstance().put("key_chapters", mChapters);
            intent.putExtra("key_icon_url", mVideoInfo.getIconUrl());
            startActivity(intent);
            break;

        case R.id.follow_icon:
            // Reachable only after both fetches succeeded, because the follow button is enabled in
            // switchViewModeIfReady.
            Follow.follow(getFollowItem());
            LorviRenAnalytics.trackEvent("follow", "follow_tv",
                    mVideoInfo.getTitle() + "_" + mVideoInfo.getContentId());
            break;

        case R.id.tv_loading_error:
            loadVideoDetailInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the follow record from the loaded detail; the total count is the current number of
     * episodes, or 0 when none are loaded.
     */
    public FollowItem getFollowItem() {
        FollowItem item = new FollowItem();
        item.setIconUrl(mVideoInfo.getIconUrl());
        item.setContentId(mVideoInfo.getContentId());
        item.setTotalCount(getChapterCount());
        item.setTitle(mVideoInfo.getTitle());
        item.setVideoType(VideoType.TV);
        return item;
    }

    private int getChapterCount() {
        return mChapters == null ? 0 : mChapters.size();
    }

    /**
     * An index is valid only inside mChapters, so with no episodes every index is rejected.
     */
    private boolean isChapterIndexValid(int index) {
        return index >= 0 && index < getChapterCount();
    }

    public void onShare(View view) {
        mVideoInfo.share();
    }
}

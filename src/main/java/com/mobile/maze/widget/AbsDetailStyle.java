/*
 * Builds the chapter section of a video detail screen. A caller picks a concrete style with
 * parseDetailStyle, calls startLoading with a content id and a listener, and places the container
 * returned by getView in its layout. startLoading asks ApkStore for video source info and shows a
 * loading layout. The callback replaces the shared mChapters list with the selected source's
 * chapters, then binds an error layout, a hidden empty container or the subclass's chapter view,
 * and only after that tells the weakly held listener. The nested styles differ in layout: series
 * uses a paged four-column grid, variety uses a list that grows five entries at a time, and movie
 * hides the section; each also supplies follow and count visibility, info lines, the newest
 * chapter and offline download.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.model.AbsVideoStreamAddress;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.Chapter;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.model.VideoSource;
import com.mobile.maze.model.VideoSourceInfo;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.OfflineDownloadChooseActivity;
import com.mobile.maze.ui.VideoDetailActivity;
import com.mobile.maze.util.BigDataTransactionUtil;
import com.mobile.maze.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsDetailStyle {
    private static final String TAG = AbsDetailStyle.class.getSimpleName();
    protected Context mContext;
    private ApkStore mApkStore;
    /**
     * Starts with an empty referent rather than null, so notifyChapters can call get() before any
     * listener has been set; a collected listener simply gets no callback.
     */
    private WeakReference<DetailChapterListener> mListener = new WeakReference<DetailChapterListener>(
            null);

    /**
     * Shared by all styles and replaced wholesale by the load callback; it starts as an empty
     * list, so the getters and count views see zero chapters before loading finishes.
     */
    protected ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
    protected String mContentId;
    /**
     * The one container handed out by getView; every bind method clears it and refills it or hides
     * it, so repeated loads never stack layouts.
     */
    protected LinearLayout mChapterContent;
    protected VideoType mVideoType;

    /**
     * Only the nested style classes can reach this constructor, so instances come from
     * parseDetailStyle or those subclasses; the container exists before any subclass inflates into
     * it.
     */
    private AbsDetailStyle(final Context context) {
        mContext = context;
        mChapterContent = new LinearLayout(context);
    }

    /**
     * Validates first, so a missing listener or empty id fails before any state changes. The id
     * and type are stored before fetching because the error layout's retry reads them back.
     * Calling it again reloads and rebinds the same container.
     */
    public void startLoading(String contentId, VideoType videoType,
            DetailChapterListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("De    tailChapterListener can not be null!");
        }
        if (TextUtils.isEmpty(contentId)) {
            throw new IllegalArgumentException("contentId can not be null");
        }
        mContentId = contentId;
        mVideoType = videoType;
        setDetailChapterListener(listener);
        mApkStore = ApkStore.getStore(mContext);
        fetchChapters();
    }

    public View getView() {
        return mChapterContent;
    }

    /**
     * Issues the asynchronous request with the shared callback and then switches the container to
     * the loading layout, which stays until the callback rebinds it.
     */
    private void fetchChapters() {
        mApkStore.fetchVideoSourceInfo(mContentId, mVideoType, mVideoSourceInfoListener);
        bindLoadingView();
    }

    /**
     * A null listener leaves the previous reference in place rather than clearing it.
     */
    private void setDetailChapterListener(DetailChapterListener listener) {
        if (listener != null) {
            mListener = new WeakReference<DetailChapterListener>(listener);
        }
    }
    
    public ArrayList<Chapter> getChapters() {
        return mChapters;
    }

    /**
     * Runs after the view has been bound, so the listener sees the chapters already on screen;
     * nothing happens if the listener has been garbage collected.
     */
    private void notifyChapters(final boolean success) {
        DetailChapterListener listener = mListener.get();
        if (listener != null) {
            if (success) {
                listener.onSuccess(mChapters);
            } else {
                listener.onFail();
            }
        }
    }

    /**
     * Single callback instance reused for every load; both branches rebind the container before
     * notifying.
     */
    private ApkStore.VideoSourceInfoListener mVideoSourceInfoListener = new ApkStore.VideoSourceInfoListener() {

        @Override
        public void onVideoSourceInfoSuccess(VideoSourceInfo videoSourceInfo) {
            // With no info or no source, mChapters keeps its previous value (the initial empty
            // list on a first load), which then leads to the empty view.
            if (videoSourceInfo != null && videoSourceInfo.hasVideoSource()) {
                VideoSource videoSource = videoSourceInfo.getSelectedVideoSource();
                mChapters = videoSource.getChapters();
            }

            // An empty result is still reported as success; the section is just hidden.
            if (mChapters == null || mChapters.size() == 0) {
                bindEmptyView();
            } else {
                bindChapterView(mChapters);  
            }
            notifyChapters(true);
        }

        @Override
        public void onVideoSourceInfoError() {
            bindErrorView();
            notifyChapters(false);
        }
    };

    /**
     * Hides the whole section rather than showing a placeholder.
     */
    private void bindEmptyView() {
        mChapterContent.removeAllViews();
        mChapterContent.setVisibility(View.GONE);
    }

    private void bindErrorView() {
        mChapterContent.setVisibility(View.VISIBLE);
        mChapterContent.removeAllViews();
        // Attached directly to the container (attach true), so the following findViewById on the
        // container finds the error view.
        LayoutInflater.from(mContext).inflate(
                R.layout.layout_chapter_error, mChapterContent, true);
        TextView error = (TextView) mChapterContent.findViewById(R.id.error);
        error.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retrying reuses the stored id, type and the same listener, restarting the full
                // load cycle including the loading layout.
                startLoading(mContentId, mVideoType, mListener.get());
            }
        });
    }

    private void bindLoadingView() {
        mChapterContent.setVisibility(View.VISIBLE);
        mChapterContent.removeAllViews();
        LayoutInflater.from(mContext).inflate(
                R.layout.layout_chapter_loading, mChapterContent, true);
    }

    /**
     * A null style falls back to MOVIE, so callers without style data get the movie view; any
     * other enum value not listed here throws, with the original value in the message.
     */
    public static AbsDetailStyle parseDetailStyle(final Context context,
            final VideoInfo.DETAIL_STYLE detailStyle) {
        AbsDetailStyle style;
        switch (detailStyle == null ? VideoInfo.DETAIL_STYLE.MOVIE : detailStyle) {
            case SERIES:
                style = new SeriesChapterView(context);
                break;
            case VARIETY:
                style = new VarietyChapterView(context);
                break;
            case MOVIE:
                style = new MovieChapterView(context);
                break;
            default:
                throw new IllegalArgumentException("invalid detail type # " + detailStyle);
        }
        return style;
    }

    /**
     * Called by the load callback only with a non-empty list that is the same object now in
     * mChapters.
     */
    protected abstract void bindChapterView(ArrayList<Chapter> chapters);

    /**
     * Starts the style's offline download flow for the given video; it relies on mChapters already
     * being loaded.
     */
    public abstract void offlineDownload(VideoInfo videInfo);

    public abstract Chapter getNewestChapter();

    /**
     * Lets each style decide whether the follow button appears; series and variety show it, movie
     * hides it.
     */
    public abstract void setBtnFollowVisibility(View btnFollow);

    public abstract void setChapterCountView(View chapterCountView, boolean isCompleted);

    /**
     * Appends formatted, human-readable lines to info in display order; each implementation also
     * reports one analytics event per sub-category.
     */
    public abstract void fillBasicInfo(ArrayList<String> info, VideoInfo videoInfo);
    
    // begin detail chapter view style

    // for multiple chapters detail activity view
    public static class SeriesChapterView extends AbsDetailStyle {
        /**
         * Chapters per page; it also sizes mBtnChapters, which matches TABLE_COLS times TABLE_ROWS
         * (4 x 5 = 20).
         */
        private static final int PAGE_SIZE = 20;
        private static final int TABLE_COLS = 4;
        private static final int TABLE_ROWS = 5;

        private Resources mResources;
        private ViewGroup mRootView;
        private LinearLayout mChapterPageIndexContainer;
        private TextView mBtnChapterPages[];
        private TextView mBtnChapters[];
        private TableLayout mChapterPageGridContainer;
        private int mChapterBtnHeight;
        private int mChapterBtnTextColor;
        private int mChapterBtnMargin;
        private int mChapterPageBtnTextColor;
        private int mChapterPageBtnWidth;
        private int mChapterPageBtnHeight;
        private int mChapterPageBtnMargin;
        /**
         * Row count from the last bind; selectPage walks exactly these rows, so the grid keeps its
         * size when pages change.
         */
        private int mTableRows;
        private int mCurrentPage;

        public SeriesChapterView(Context context) {
            super(context);
            mResources = context.getResources();
            initRes();
            initView();
        }

        private void initRes() {
            mChapterBtnTextColor = mResources.getColor(R.color.chapter_btn_text_color);
            mChapterBtnHeight = mResources
                    .getDimensionPixelSize(R.dimen.chapter_btn_height);
            mChapterBtnMargin = mResources.getDimensionPixelSize(R.dimen.chapter_btn_margin);

            mChapterPageBtnTextColor = mResources.getColor(
                    R.color.chapter_page_btn_text_color);
            mChapterPageBtnWidth = mResources.getDimensionPixelSize(
                    R.dimen.chapter_page_btn_width);
            mChapterPageBtnHeight = mResources.getDimensionPixelSize(
                    R.dimen.chapter_page_btn_height);
            mChapterPageBtnMargin = mResources.getDimensionPixelSize(
                    R.dimen.chapter_page_btn_margin);
        }

        private void initView() {
            // Inflated once without attaching; bindChapterView adds this root to the container
            // after clearing it.
            mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.series_chapter_layout, mChapterContent, false);
            mChapterPageIndexContainer = (LinearLayout) mRootView.findViewById(
                    R.id.chapter_page_index);
            mChapterPageGridContainer = (TableLayout) mRootView.findViewById(
                    R.id.chapter_page_grid);
        }

        @Override
        protected void bindChapterView(ArrayList<Chapter> chapters) {
            if (chapters == null || chapters.isEmpty()) {
                LogUtil.w(TAG, "init SeriesChapterView, chapters is empty");
                return;
            }
            mChapterContent.setVisibility(View.VISIBLE);
            mChapterContent.removeAllViews();
            // The inner containers are cleared too, because the root view is reused across binds
            // and would otherwise keep old buttons.
            mChapterPageIndexContainer.removeAllViews();
            mChapterPageGridContainer.removeAllViews();
            int i = 0;
            int j = 0;
            int sizes = chapters.size();
            List<TextView> pageBtns = new ArrayList<TextView>();
            // --------initialize page span count text btns.
            LinearLayout.LayoutParams pageBtnLayoutParams = new LinearLayout.LayoutParams(
                    mChapterPageBtnWidth, mChapterPageBtnHeight);
            pageBtnLayoutParams.setMargins(
                    mChapterPageBtnMargin, 0, mChapterPageBtnMargin, 0);
            // The do-while always makes at least one page button. For 45 chapters, i takes 0, 20
            // and 40, giving labels for 1-20, 21-40 and 41-45, tagged with pages 0, 1 and 2.
            do {
                TextView btnPage = new TextView(mContext);
                btnPage.setGravity(Gravity.CENTER);
                btnPage.setTextColor(mChapterPageBtnTextColor);
                btnPage.setTextSize(12.0f);
                btnPage.setText(formatPageSpanText(i, sizes, PAGE_SIZE));
                btnPage.setBackgroundResource(R.drawable.btn_chapter_page_bg);
                btnPage.setTag(R.id.tag_key_page, j);
                btnPage.setOnClickListener(mBtnPageClickListener);
                mChapterPageIndexContainer.addView(btnPage, pageBtnLayoutParams);
                pageBtns.add(btnPage);

                i += PAGE_SIZE;
                j++;
            } while (i < sizes);
            mBtnChapterPages = pageBtns.toArray(new TextView[0]);
            // -------initialize chapter grid.
            mBtnChapters = new TextView[PAGE_SIZE];
            TableLayout.LayoutParams tableRowLayoutParams = new TableLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, mChapterBtnHeight);
            cellLayoutParams.setMargins(
                    mChapterBtnMargin, mChapterBtnMargin, mChapterBtnMargin, mChapterBtnMargin);
            // For 6 chapters this gives 2 rows of 4 cells, and cells 6 and 7 are made INVISIBLE
            // below. INVISIBLE, unlike GONE, keeps the cells' space so the grid's columns stay
            // aligned.
            mTableRows = getTableRows(sizes);
            for (int k = 0; k < mTableRows; k++) {
                TableRow tableRow = new TableRow(mContext);
                for (int l = 0; l < TABLE_COLS; l++) {
                    int index = k * TABLE_COLS + l;
                    TextView button = new TextView(mContext);
                    button.setBackgroundResource(R.drawable.btn_chapter_bg);
                    button.setTextColor(mChapterBtnTextColor);
                    button.setTextSize(14.0f);
                    button.setText(mResources.getString(
                            R.string.content_detail_chapter, index + 1));
                    button.setGravity(Gravity.CENTER);
                    // The tag holds the absolute chapter index, which the click listener uses
                    // directly; here it equals the cell index because the first page is shown.
                    button.setTag(R.id.tag_key_chapter, index);
                    button.setOnClickListener(mBtnChapterClickListener);
                    tableRow.addView(button, cellLayoutParams);
                    mBtnChapters[index] = button;
                    if (index < sizes) {
                        mBtnChapters[index].setVisibility(View.VISIBLE);
                    } else {
                        mBtnChapters[index].setVisibility(View.INVISIBLE);
                    }
                }
                mChapterPageGridContainer.addView(tableRow, tableRowLayoutParams);
            }
            mChapterContent.addView(mRootView);
        }

        @Override
        public Chapter getNewestChapter() {
            Chapter chapter = null;
            if (mChapters != null && mChapters.size() > 0) {
                int chapterCount = mChapters.size();
                chapter = mChapters.get(chapterCount - 1);
            }
            return chapter;
        }

        @Override
        public void offlineDownload(VideoInfo videInfo) {
            Intent intent = new Intent(mContext, OfflineDownloadChooseActivity.class);
            intent.putExtra("key_title", videInfo.getTitle());
            intent.putExtra("key_content_id", mContentId);
            intent.putExtra("key_type", 2);
            BigDataTransactionUtil.getInstance().put("key_chapters",
                    mChapters);
            intent.putExtra("key_icon_url", videInfo.getIconUrl());
            mContext.startActivity(intent);
        }

        @Override
        public void setBtnFollowVisibility(View btnFollow) {
            btnFollow.setVisibility(View.VISIBLE);
        }

        @Override
        public void setChapterCountView(View chapterCountView, boolean isCompleted) {
            int sizes = 0;
            if (mChapters != null) {
                sizes = mChapters.size();
            }
            chapterCountView.setVisibility(View.VISIBLE);
            ((TextView) chapterCountView).setText(mResources.getString(isCompleted ?
                    R.string.content_detail_total_serial_chapters_complete :
                        R.string.content_detail_total_serial_chapters_updating, sizes));
        }

        @Override
        public void fillBasicInfo(ArrayList<String> info, VideoInfo videoInfo) {
            String directors, actors, subCategories;

            directors = videoInfo.mDirectors.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mDirectors);
            info.add(mResources.getString(R.string
                    .content_detail_director, directors));

            actors = videoInfo.mActors.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mActors);
            info.add(mResources.getString(R.string
                    .content_detail_actor, actors));

            subCategories = videoInfo.mSubCategories.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mSubCategories);

            for (String subCategory : videoInfo.mSubCategories) {
                LorviRenAnalytics.trackEvent("label_click",
                        videoInfo.getTrackCategoryName() + "_interest", subCategory);
            }
            info.add(mResources.getString(R.string
                    .content_detail_type, subCategories));
        }

        /**
         * Produces a 1-based inclusive range for one page. With start 40, total 45 and count 20,
         * 60 exceeds 45, so the range is 41 to 45; with start 0 it is 1 to 20.
         */
        private String formatPageSpanText(int start, int total, int count) {
            int firstIndex, lastIndex;
            if (start + count <= total) {
                firstIndex = start + 1;
                lastIndex = start + count;
            } else {
                firstIndex = start + 1;
                lastIndex = total;
            }

            return mResources.getString(R.string.content_detail_page_span,
                    firstIndex, lastIndex);
        }

        /**
         * Loads the tapped page into the grid, then marks only the tapped page button as selected
         * and clears the rest.
         */
        private OnClickListener mBtnPageClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int page = (Integer) v.getTag(R.id.tag_key_page);
                selectPage(page);
                for (TextView btn : mBtnChapterPages) {
                    if (btn == v) {
                        btn.setSelected(true);
                    } else {
                        btn.setSelected(false);
                    }
                }
            }
        };

        /**
         * Reuses the existing cells rather than rebuilding them. For page 2 of 45 chapters,
         * chapterStart is 40, cells 0 to 4 get chapters 40 to 44 (shown as 41 to 45) and cells 5
         * to 19 become INVISIBLE.
         */
        private void selectPage(int page) {
            mCurrentPage = page;
            int chapter;
            int chapterStart = page * PAGE_SIZE;
            for (int i = 0; i < mTableRows; i++) {
                for (int j = 0; j < TABLE_COLS; j++) {
                    int index = i * TABLE_COLS + j;
                    int chapterIndex = chapterStart + index;
                    chapter = chapterIndex;
                    // The tag is rewritten with the absolute index so a tap on a reused cell opens
                    // the chapter shown on it, not its grid position.
                    mBtnChapters[index].setTag(R.id.tag_key_chapter, chapter);
                    mBtnChapters[index].setText(
                            mResources.getString(R.string.content_detail_chapter, chapter + 1));
                    if (chapterIndex < mChapters.size()) {
                        mBtnChapters[index].setVisibility(View.VISIBLE);
                    } else {
                        mBtnChapters[index].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Requires mContext to be a VideoDetailActivity, because the chosen chapter is handed to
         * that activity for playback.
         */
        private OnClickListener mBtnChapterClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int chapterIndex = (Integer) v.getTag(R.id.tag_key_chapter);
                Chapter chapter = mChapters.get(chapterIndex);
                ((VideoDetailActivity) mContext).playChapter(chapter);
            }
        };

        /**
         * Ceiling division by the column count, capped at 5 rows: 45 chapters give 11 rows with
         * remainder 1, so 12, which is capped to 5; 6 chapters give 1 row with remainder 2, so 2.
         */
        private int getTableRows(int sizes) {
            int rows = sizes / TABLE_COLS;
            if (sizes % TABLE_COLS != 0) {
                rows++;
            }
            return rows > TABLE_ROWS ? TABLE_ROWS : rows;
        }
    }

    public static class MovieChapterView extends AbsDetailStyle {
        private Resources mResources;

        public MovieChapterView(Context context) {
            super(context);
            mResources = context.getResources();

        }

        @Override
        protected void bindChapterView(ArrayList<Chapter> chapters) {
            mChapterContent.setVisibility(View.GONE);
            mChapterContent.removeAllViews();
        }

        @Override
        public Chapter getNewestChapter() {
            Chapter chapter = null;
            if (mChapters != null && mChapters.size() > 0) {
                int chapterCount = mChapters.size();
                chapter = mChapters.get(chapterCount - 1);
            }
            return chapter;
        }

        @Override
        public void offlineDownload(VideoInfo videInfo) {
            Chapter chapter = mChapters.get(0);
            List<AbsVideoStreamAddress> streams = chapter.getStreams();
            if (!streams.isEmpty()) {
                AbsVideoStreamAddress stream = streams.get(0);
                MyDownloadManager.DownloadParameters params = new MyDownloadManager.DownloadParameters();
                params.title = chapter.getTitle();
                params.url = stream.getOriginalUrl();
                // The download id joins content id and stream URL, so for id "42" and URL "u" it
                // is "42_u".
                params.contentId = mContentId + "_" + params.url;
                params.category = VideoType.MOVIE;
                params.iconUrl = videInfo.getIconUrl();
                MyDownloadManager.getInstance(mContext).doDownload(params);
                // report data
                String label = new StringBuilder(chapter.getTitle())
                        .append('_').append(mContentId).toString();
                LorviRenAnalytics.trackEvent("detail",
                        "click_offline_download", label);
            }
        }

        @Override
        public void setBtnFollowVisibility(View btnFollow) {
            btnFollow.setVisibility(View.GONE);
        }

        @Override
        public void setChapterCountView(View chapterCountView, boolean isCompleted) {
            chapterCountView.setVisibility(View.GONE);
        }

        @Override
        public void fillBasicInfo(ArrayList<String> info, VideoInfo videoInfo) {
            String directors, actors, subCategories;

            directors = videoInfo.mDirectors.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mDirectors);
            info.add(mResources.getString(R.string
                    .content_detail_director, directors));

            actors = videoInfo.mActors.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mActors);
            info.add(mResources.getString(R.string
                    .content_detail_actor, actors));

            subCategories = videoInfo.mSubCategories.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mSubCategories);

            for (String subCategory : videoInfo.mSubCategories) {
                LorviRenAnalytics.trackEvent("label_click",
                        videoInfo.getTrackCategoryName()
                        + "_interest", subCategory);
            }
            info.add(mResources.getString(R.string
                    .content_detail_type, subCategories));
        }
    }

    /**
     * Callback for the end of a load; it is held weakly, so the caller must keep its own strong
     * reference to receive results.
     */
    public static interface DetailChapterListener {
        /**
         * Receives the chapter list after the view is bound; the list may be empty.
         */
        public void onSuccess(ArrayList<Chapter> chapterList);

        public void onFail();
    }

    public static class VarietyChapterView extends AbsDetailStyle implements OnClickListener{
        /**
         * Number of chapter buttons added on the first bind and on each tap of the show-more view.
         */
        private static final int SHOW_SIZE_PER_TIME = 5;

        private static final int WC = LayoutParams.WRAP_CONTENT;
        private static final int FP = LayoutParams.MATCH_PARENT;

        private Resources mResources;
        private ViewGroup mRootView;
        private LinearLayout mChaptersContainer;
        private TextView mBtnChapters[];
        private TextView mCLickShowMore;
        private int mChapterBtnTextColor;
        private int mChapterBtnHorizontalPadding;
        private int mChapterBtnVerticalPadding;
        private int mChapterBtnVerticalMargin;

        public VarietyChapterView(Context context) {
            super(context);
            initRes();
            initView();
        }

        /**
         * Resources must be set here, before the colours and sizes are read from them.
         */
        private void initRes() {
            mResources = mContext.getResources();
            mChapterBtnTextColor = mResources.getColor(R.color.variety_chapter_btn_text_color);
            mChapterBtnHorizontalPadding = mResources.getDimensionPixelOffset(
                    R.dimen.variety_chapter_btn_h_padding);
            mChapterBtnVerticalPadding = mResources.getDimensionPixelOffset(
                    R.dimen.variety_chapter_btn_v_padding);
            mChapterBtnVerticalMargin = mResources.getDimensionPixelOffset(
                    R.dimen.variety_chapter_btn_v_margin);
        }

        private void initView() {
            mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.variety_chapter_layout, mChapterContent, false);
            mChaptersContainer = (LinearLayout) mRootView.findViewById(R.id.chapters_container);
            mCLickShowMore = (TextView) mRootView.findViewById(R.id.show_more_chapter);
            // The class is itself the click listener for the show-more view; its onClick appends
            // the next batch.
            mCLickShowMore.setOnClickListener(this);
        }

        @Override
        protected void bindChapterView(ArrayList<Chapter> chapters) {
            if (chapters == null || chapters.isEmpty()) {
                LogUtil.w(TAG, "init SeriesChapterView, chapters is empty");
                return;
            }
            mChapterContent.setVisibility(View.VISIBLE);
            mChapterContent.removeAllViews();
            mChaptersContainer.removeAllViews();

            int sizes = chapters.size();
            mBtnChapters = new TextView[sizes];
            showMoreChapter();
            mChapterContent.addView(mRootView);
        }

        @Override
        public Chapter getNewestChapter() {
            Chapter chapter = null;
            if (mChapters != null && mChapters.size() > 0) {
                chapter = mChapters.get(0);
            }
            return chapter;
        }

        @Override
        public void offlineDownload(VideoInfo videoInfo) {
            Intent intent = new Intent(mContext, OfflineDownloadChooseActivity.class);
            intent.putExtra("key_title", videoInfo.getTitle());
            intent.putExtra("key_content_id", mContentId);
            intent.putExtra("key_type", 1);
            BigDataTransactionUtil.getInstance().put("key_chapters",
                    mChapters);
            intent.putExtra("key_icon_url", videoInfo.getIconUrl());
            mContext.startActivity(intent);
        }

        @Override
        public void setBtnFollowVisibility(View btnFollow) {
            btnFollow.setVisibility(View.VISIBLE);
        }

        @Override
        public void setChapterCountView(View chapterCountView, boolean isCompleted) {
            int sizes = 0;
            if (mChapters != null) {
                sizes = mChapters.size();
            }
            chapterCountView.setVisibility(View.VISIBLE);
            ((TextView) chapterCountView).setText(mResources.getString(isCompleted ?
                    R.string.content_detail_total_variety_chapters_complete :
                        R.string.content_detail_total_variety_chapters_updating, sizes));
        }

        @Override
        public void fillBasicInfo(ArrayList<String> info, VideoInfo videoInfo) {
            String directors, area, subCategories;

            directors = videoInfo.mDirectors.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mDirectors);
            info.add(mResources.getString(R.string
                    .content_detail_emcee, directors));

            area = videoInfo.mArea;
            info.add(mResources.getString(R.string
                    .content_detail_area, area));

            subCategories = videoInfo.mSubCategories.isEmpty() ? "" :
                TextUtils.join(" ", videoInfo.mSubCategories);
            for (String subCategory : videoInfo.mSubCategories) {
                LorviRenAnalytics.trackEvent("label_click",
                        videoInfo.getTrackCategoryName()
                        + "_interest", subCategory);
            }
            info.add(mResources.getString(R.string
                    .content_detail_type, subCategories));
        }

        /**
         * Requires mContext to be a VideoDetailActivity; the button tag is the chapter's index in
         * mChapters.
         */
        private OnClickListener mBtnChapterClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int chapterIndex = (Integer) v.getTag(R.id.tag_key_chapter);
                Chapter chapter = mChapters.get(chapterIndex);
                ((VideoDetailActivity) mContext).playChapter(chapter);
            }
        };

        @Override
        public void onClick(View v){
            showMoreChapter();
        }

        /**
         * The container's child count is the next chapter index, so each call continues where the
         * last stopped. With 12 chapters, calls add indexes 0 to 4, 5 to 9, then 10 and 11 because
         * min(12, 15) is 12.
         */
        public void showMoreChapter() {
            int currentChapterCount = mChaptersContainer.getChildCount();
            int maxIndex = Math.min(mChapters.size(),
                    currentChapterCount + SHOW_SIZE_PER_TIME);
            LinearLayout.LayoutParams chapterBtnLayoutParams = new LinearLayout.LayoutParams(FP, WC);
            chapterBtnLayoutParams.setMargins(0,
                    mChapterBtnVerticalMargin, 0, mChapterBtnVerticalMargin);

            for (int i = currentChapterCount; i < maxIndex; i++) {
                TextView button = new Button(mContext);
                button.setTextColor(mChapterBtnTextColor);
                button.setTextSize(14.0f);
                button.setBackgroundResource(R.drawable.btn_chapter_bg);
                button.setPadding(mChapterBtnHorizontalPadding, mChapterBtnVerticalPadding,
                        mChapterBtnHorizontalPadding, mChapterBtnVerticalPadding);
                button.setTag(R.id.tag_key_chapter, i);
                button.setText(mChapters.get(i).getTitle());
                button.setGravity(Gravity.CENTER | Gravity.LEFT);
                button.setMaxLines(2);
                button.setOnClickListener(mBtnChapterClickListener);
                mChaptersContainer.addView(button, chapterBtnLayoutParams);
                // Stores the button at its chapter index, which stays in range because maxIndex
                // never exceeds mChapters.size().
                mBtnChapters[i] = button;
            }

            judgeShowMoreButtonStatus();
        }

        /**
         * The show-more view stays visible only while some chapters have no button yet; after the
         * last batch it is GONE, so extra taps can't be made.
         */
        public void judgeShowMoreButtonStatus() {
            int currentChapterCount = mChaptersContainer.getChildCount();
            if (mChapters.size() > currentChapterCount) {
                mCLickShowMore.setVisibility(View.VISIBLE);
            } else {
                mCLickShowMore.setVisibility(View.GONE);
            }
        }
    }
    // end detail chapter style view
}

/*
 * Shows one video channel as a scrolling list, with an optional filter panel above it that can be
 * folded away. The launching intent supplies a ChannelItem, which sets the screen title, whether
 * the filter toggle is visible, and the VideoType passed to the filter panel and the first filter.
 * Each filter selection replaces the list's adapter with a new FilterVideoListAdapter that reads
 * videos for that filter from the shared ApkStore and re-reads them whenever the store reports a
 * change. The panel is folded again when the list starts scrolling or the screen pauses, and each
 * fold, unfold and filter click is sent to analytics.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.ApkStore.FilterVideoChangedListener;
import com.mobile.maze.model.ApkStore.LoadingStatus;
import com.mobile.maze.model.ApkStore.VideoFilter;
import com.mobile.maze.model.ChannelItem;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.widget.RemoteImageView;
import com.mobile.maze.widget.VideoFilterView;
import com.mobile.maze.widget.VideoFilterView.OnSelectionChangedListener;

import java.util.ArrayList;

public class VideoChannelActivity extends BaseActivity implements
        OnClickListener, OnSelectionChangedListener, OnScrollListener {

    /**
     * Intent extra key under which callers must put the Parcelable ChannelItem this screen shows.
     */
    public static final String EXTRA_CHANNEL_ITEM = "extra_channel_item";

    private TextView mTvTitle;
    private LinearLayout mMainContainer;
    private ListView mListView;
    private TextView mTvEmptyView;
    private TextView mTvFilterToggle;
    private VideoFilterView mVideoFilterView;
    private ChannelItem mChannelItem;
    private VideoType mVideoType;
    private String mTrackCategoryName;
    /**
     * Mirrors the filter panel's visibility; it starts false to match the GONE set in initViews,
     * and open/close change both together.
     */
    private boolean mIsVideoFilterViewOpen;

    /**
     * Used in place of the joined name list when a video has no directors or actors, so the format
     * string still gets an argument.
     */
    private static final String FILTER_VALUE_EMPTY = "";

    /**
     * Match-parent width and wrap-content height, used when the filter panel is inserted at index
     * 0 of the main container so it sits above the other children.
     */
    private static final LinearLayout.LayoutParams LINEAR_FP_WC = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Precondition: the extra must be present and its category id must be a decimal integer
        // string, or Integer.parseInt below throws and the screen fails to start.
        mChannelItem = intent.getParcelableExtra(EXTRA_CHANNEL_ITEM);
        mVideoType = VideoType.fromCategoryId(Integer.parseInt(mChannelItem
                .getCategoryId()));
        // The category title is used as the suffix or prefix of every analytics event this screen
        // sends.
        mTrackCategoryName = mVideoType.getTitle();
        setContentView(R.layout.activity_video_channel);
        initViews();
    }

    /**
     * Wires the views in order: title, list with scroll listener and empty view, filter toggle,
     * then the filter panel, which is created in code rather than taken from the layout.
     */
    private void initViews() {
        mMainContainer = (LinearLayout) findViewById(R.id.main_container);
        mTvTitle = (TextView) findViewById(R.id.title_name);
        mTvTitle.setText(mChannelItem.getTitle());
        mListView = (ListView) findViewById(R.id.lv_video_list);
        mListView.setOnScrollListener(this);
        mTvEmptyView = (TextView) findViewById(R.id.tv_empty);
        // The empty view is shown by the list whenever the adapter reports no items.
        mListView.setEmptyView(mTvEmptyView);
        mTvFilterToggle = (TextView) findViewById(R.id.tv_toggle_filter);
        mTvFilterToggle.setOnClickListener(this);

        // Channels without filters hide the toggle, so the panel can never be opened for them,
        // though it is still created and added.
        if (mChannelItem.hasFilters()) {
            mTvFilterToggle.setVisibility(View.VISIBLE);
        } else {
            mTvFilterToggle.setVisibility(View.GONE);
        }

        mVideoFilterView = new VideoFilterView(this, mVideoType,
                mChannelItem.getFilters());

        mMainContainer.addView(mVideoFilterView, 0, LINEAR_FP_WC);
        mVideoFilterView.setVisibility(View.GONE);
        mVideoFilterView.setOnSelectionChangedListener(this);

        // A cache color hint of 0 (transparent) and a zero fading edge stop the list drawing a
        // solid or faded band over the background while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setFadingEdgeLength(0);
        // The first adapter uses a fresh VideoFilter built only from the video type; later
        // selections from the panel replace it.
        mListView
                .setAdapter(new FilterVideoListAdapter(this, new VideoFilter(
                        mVideoType)));
    }

    /**
     * Takes a View so it can be wired as a click handler for a back button; it behaves like the
     * system back key.
     */
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_toggle_filter:
            toggleVideoFilterView();
            break;
        default:
            break;
        }
    }

    /**
     * Any non-idle state, a touch scroll or a fling, folds the panel so it does not cover the list
     * being scrolled.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            closeVideoFilterView();
        }
    }

    /**
     * Required by OnScrollListener; this screen only needs the state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    private void toggleVideoFilterView() {
        if (mIsVideoFilterViewOpen) {
            closeVideoFilterView();
        } else {
            openVideoFilterView();
        }
    }

    /**
     * The guard makes repeated calls from scrolling or onPause harmless: the arrow, flag and fold
     * analytics event change only when the panel was actually open.
     */
    private void closeVideoFilterView() {
        if (mIsVideoFilterViewOpen) {
            mVideoFilterView.setVisibility(View.GONE);
            // The toggle's right-hand arrow points down while folded and up while open.
            mTvFilterToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_down, 0);
            mIsVideoFilterViewOpen = false;
            LorviRenAnalytics.trackEvent("filter", "fold_" + mTrackCategoryName);

        }
    }

    /**
     * Mirrors closeVideoFilterView, sending an "unfold_" event only on a real change from closed
     * to open.
     */
    private void openVideoFilterView() {
        if (!mIsVideoFilterViewOpen) {
            mVideoFilterView.setVisibility(View.VISIBLE);
            mTvFilterToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up, 0);
            mIsVideoFilterViewOpen = true;
            LorviRenAnalytics.trackEvent("filter", "unfold_" + mTrackCategoryName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Folds the panel on pause so it is closed when the user returns; this also records a fold
        // event if it was open.
        closeVideoFilterView();
    }

    /**
     * A null filter is ignored. Otherwise a whole new adapter is built for the filter, which
     * registers itself with the store and loads that filter's videos; the click is tracked only
     * when the filter has a click value, e.g. category "Movie" and value "Action" give
     * "Movie_click_Action".
     */
    @Override
    public void onSelectionChanged(VideoFilter filter) {
        if (filter != null) {
            mListView.setAdapter(new FilterVideoListAdapter(this, filter));
            String clickText = filter.getClickValue();
            if (clickText != null)
                LorviRenAnalytics.trackEvent("filter", mTrackCategoryName + "_click_" + clickText);
        }
    }

    /**
     * Lazy-loading list adapter for one VideoFilter. Item data comes from the store's cached list
     * for that filter, paging is driven by the filter's loading status, and onChanged reloads the
     * cache when the store reports new data.
     */
    private static class FilterVideoListAdapter extends BaseLazyLoadAdapter
            implements FilterVideoChangedListener {

        private Context mContext;
        private ApkStore mApkStore;
        private ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
        private LayoutInflater mInflater;
        private Resources mResources;
        private VideoFilter mVideoFilter;

        public FilterVideoListAdapter(Context context, VideoFilter videoFilter) {
            super(context);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mResources = mContext.getResources();
            mApkStore = ApkStore.getStore(mContext);
            // The adapter registers itself as the store's filter-video listener so onChanged can
            // refresh it after a fetch.
            mApkStore.setFilterVideoListener(this);
            mVideoFilter = videoFilter;
            mVideoInfos = mApkStore.getFilterVideos(videoFilter);
        }

        @Override
        public int getDataCount() {
            return mVideoInfos.size();
        }

        /**
         * Reports more data for every status except ALL_LOADED, so FAILED also counts as having
         * more.
         */
        @Override
        protected boolean hasMoreData() {
            LoadingStatus loadingStatus = mApkStore
                    .getFilterVideoLoadingStatus(mVideoFilter);
            return loadingStatus != LoadingStatus.ALL_LOADED;
        }

        @Override
        protected boolean isLoadFailed() {
            LoadingStatus loadingStatus = mApkStore
                    .getFilterVideoLoadingStatus(mVideoFilter);
            return loadingStatus == LoadingStatus.FAILED;
        }

        /**
         * Asks the store to fetch more videos for this filter; the results reach the list through
         * onChanged.
         */
        @Override
        protected void loadMoreData() {
            mApkStore.fetchFilterVideos(mVideoFilter);
        }

        @Override
        public Object getItem(int position) {
            return mVideoInfos.get(position);
        }

        /**
         * Positions double as ids; ids are not stable when the list reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions outside the cached list return null. The row layout and binder are chosen by
         * each video's own type: COMIC and MOVIE share the movie row, TV uses the serial row,
         * ENTERTAINMENT the variety row, and any other type reuses the serial row through
         * bindDefaultView. A recycled convertView is bound as-is without inflating.
         */
        @Override
        public View getDataView(int position, View convertView, ViewGroup parent) {
            if (position >= mVideoInfos.size() || position < 0) {
                return null;
            }
            View ret = convertView;
            VideoInfo videoInfo = mVideoInfos.get(position);
            switch (videoInfo.mVideoType) {
            case COMIC:
            case MOVIE:
                if (convertView == null) {
                    ret = mInflater.inflate(
                            R.layout.filter_video_list_movie_item, parent,
                            false);
                }
                bindMovieView(ret, videoInfo);
                break;

            case TV:
                if (convertView == null) {
                    ret = mInflater
                            .inflate(R.layout.filter_video_list_serial_item,
                                    parent, false);
                }
                bindTVPlayView(ret, videoInfo);
                break;

            case ENTERTAINMENT:
                if (convertView == null) {
                    ret = mInflater.inflate(
                            R.layout.filter_video_list_variety_item, parent,
                            false);
                }
                bindVarietyView(ret, videoInfo);
                break;

            default:
                if (convertView == null) {
                    ret = mInflater
                            .inflate(R.layout.filter_video_list_serial_item,
                                    parent, false);
                }
                bindDefaultView(ret, videoInfo);
            }
            return ret;
        }

        /**
         * Fills a movie row with icon, title, score, directors and actors, and tags the row with
         * its VideoInfo for the click listener.
         */
        private void bindMovieView(View view, VideoInfo videoInfo) {
            VideoInfo info = videoInfo;
            RemoteImageView remoteImageView = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            remoteImageView.setDefaultImage(R.drawable.default_image_orien);
            remoteImageView.setImageUrl(info.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);
            TextView tvTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            tvTitle.setText(info.getTitle());

            TextView tvScore = (TextView) view
                    .findViewById(R.id.video_list_item_score);
            // Scores above 9.9 keep only their first two characters, e.g. "10.0" becomes "10",
            // styled at 14sp and highlighted. Scores above 0, e.g. "8.5", get 14sp on the first
            // character, 11sp on the next two, and a highlight over all three. A zero or negative
            // score, or text that is not a number such as "abc", shows the no-score string.
            try {
                String scoreStr = info.getScore();
                Float scoreValue = Float.valueOf(scoreStr);
                if (scoreValue > 9.9F) {
                    Spannable score = new SpannableString(mContext.getString(
                            R.string.score_name, scoreStr.substring(0, 2)));
                    // Span offsets are taken in the formatted string, so they assume score_name
                    // puts the score first.
                    score.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    score.setSpan(
                            new ForegroundColorSpan(mResources
                                    .getColor(R.color.inner_tab_text_selectd)),
                            0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvScore.setText(score);
                } else if (scoreValue > 0F) {
                    Spannable score = new SpannableString(mContext.getString(
                            R.string.score_name, scoreStr));
                    score.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    score.setSpan(new AbsoluteSizeSpan(11, true), 1, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    score.setSpan(
                            new ForegroundColorSpan(mResources
                                    .getColor(R.color.inner_tab_text_selectd)),
                            0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvScore.setText(score);
                } else {
                    tvScore.setText(mResources.getString(R.string.no_score));
                }
            } catch (NumberFormatException e) {
                tvScore.setText(mResources.getString(R.string.no_score));
            }
            TextView tvDirectors = (TextView) view
                    .findViewById(R.id.video_list_item_directors);

            String directors;
            // Directors are joined with single spaces, e.g. ["A", "B"] gives "A B"; an empty list
            // gives the empty string.
            if (videoInfo.mDirectors.isEmpty()) {
                directors = FILTER_VALUE_EMPTY;
            } else {
                directors = TextUtils.join(" ", videoInfo.mDirectors);
            }
            tvDirectors.setText(mContext.getString(
                    R.string.content_detail_director, directors));

            TextView tvActors = (TextView) view
                    .findViewById(R.id.video_list_item_actors);
            String actors;
            if (videoInfo.mActors.isEmpty()) {
                actors = FILTER_VALUE_EMPTY;
            } else {
                actors = TextUtils.join(" ", videoInfo.mActors);
            }
            tvActors.setText(mContext.getString(R.string.content_detail_actor,
                    actors));
            view.setTag(info);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Fills a serial row; the chapter line uses the complete or updating format depending on
         * isComplete, both given mChapters.
         */
        private void bindTVPlayView(View view, VideoInfo videoInfo) {
            VideoInfo info = videoInfo;
            RemoteImageView remoteImageView = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            remoteImageView.setDefaultImage(R.drawable.default_image_orien);
            remoteImageView.setImageUrl(info.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView tvTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            tvTitle.setText(info.getTitle());

            TextView tvChapterInfo = (TextView) view
                    .findViewById(R.id.video_list_item_chapter_info);
            if (info.isComplete()) {
                tvChapterInfo.setText(mContext.getString(
                        R.string.filter_serial_item_complete, info.mChapters));
            } else {
                tvChapterInfo.setText(mContext.getString(
                        R.string.filter_serial_item_updating, info.mChapters));
            }
            view.setTag(info);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Fills a variety row; the host line is built from mActors, joined the same way as the
         * movie row's actors.
         */
        private void bindVarietyView(View view, VideoInfo videoInfo) {
            VideoInfo info = videoInfo;
            RemoteImageView remoteImageView = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            remoteImageView.setDefaultImage(R.drawable.default_image_orien);
            remoteImageView.setImageUrl(info.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView tvTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            tvTitle.setText(info.getTitle());

            TextView tvEmcee = (TextView) view
                    .findViewById(R.id.video_list_item_emcee);
            String emcee;
            if (videoInfo.mActors.isEmpty()) {
                emcee = FILTER_VALUE_EMPTY;
            } else {
                emcee = TextUtils.join(" ", videoInfo.mActors);
            }
            tvEmcee.setText(mContext.getString(R.string.content_detail_emcee,
                    emcee));

            TextView tvReleaseTime = (TextView) view
                    .findViewById(R.id.video_list_item_release_date);
            // The release time is formatted with a date pattern read from resources, so the layout
            // of the date can change without code changes.
            tvReleaseTime.setText(DateFormat.format(mContext
                    .getString(R.string.channel_variety_item_release_time),
                    videoInfo.mReleaseTime));
            view.setTag(info);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Fallback binding for types with no row of their own: it uses the serial layout, lets the
         * title wrap to two lines, and hides the chapter line, which has no meaning here.
         */
        private void bindDefaultView(View view, VideoInfo videoInfo) {
            VideoInfo info = videoInfo;
            RemoteImageView remoteImageView = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            remoteImageView.setDefaultImage(R.drawable.default_image_orien);
            remoteImageView.setImageUrl(info.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView tvTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            tvTitle.setSingleLine(false);
            tvTitle.setMaxLines(2);
            tvTitle.setText(info.getTitle());

            TextView tvChapterInfo = (TextView) view
                    .findViewById(R.id.video_list_item_chapter_info);
            tvChapterInfo.setVisibility(View.GONE);

            view.setTag(info);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Shared click handler for every row. It reads the VideoInfo left in the row's tag by the
         * bind methods, sets its tracking category, action and label, e.g. content "Show" with id
         * "42" gives the label "Show_42", then lets the VideoInfo handle the click.
         */
        public OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoInfo videoInfo = (VideoInfo) view.getTag();
                videoInfo.setBelugaCategory("click_channel");
                videoInfo.setBelugaAction(videoInfo.getTrackCategoryName());
                videoInfo.setBelugaLabel(videoInfo.getTrackContentName() + "_" + videoInfo.getTrackContentId());
                videoInfo.handleClick(mContext);
            }
        };

        /**
         * Called by the store after a fetch: it re-reads the whole cached list for this filter and
         * tells the list to redraw.
         */
        @Override
        public void onChanged() {
            mVideoInfos = mApkStore.getFilterVideos(mVideoFilter);
            this.notifyDataSetChanged();
        }

    }
}

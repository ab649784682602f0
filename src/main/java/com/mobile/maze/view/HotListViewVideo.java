/*
 * Shows a ranked list of hot videos in a plain padded ListView, backed by an inner adapter that
 * reads its rows from the shared ApkStore. The adapter registers itself with the store as the
 * hot-video listener, so a store change replaces its list and redraws the rows. onResume starts
 * the first fetch only when the list is empty and logs two analytics events every time it runs;
 * onStop does nothing. Each row is bound by the video's type, gets a rank badge when it is one of
 * the first three, and shares one click listener that reads the VideoInfo stored as the row's tag.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class HotListViewVideo extends ListView implements ManagableView {

    private VideoListAdapter mVideoListAdapter;

    /**
     * Styles the list before attaching the adapter: transparent selector, no divider, and 15 pixel
     * padding on each side, since setPadding takes raw pixels rather than dp. Creating the adapter
     * also subscribes it to the store, so the view can receive updates from the moment it exists.
     */
    public HotListViewVideo(Context context) {
        super(context);

        this.setBackgroundColor(context.getResources().getColor(R.color.k_main_bg));
        this.setSelector(android.R.color.transparent);
        this.setDividerHeight(0);
        this.setDivider(null);
        this.setPadding(15, 15, 15, 15);

        mVideoListAdapter = new VideoListAdapter(context);
        this.setAdapter(mVideoListAdapter);
    }

    @Override
    public void onResume() {
        // Fetches only when nothing is held yet, so returning to a tab that already has rows does
        // not start a new load; the notify makes the list redraw at once after the fetch request.
        if (mVideoListAdapter.getDataCount() == 0) {
            mVideoListAdapter.loadMoreData();
            mVideoListAdapter.notifyDataSetChanged();
        }
        // Both events are sent on every resume, whether or not a fetch was started.
        LorviRenAnalytics.trackEvent("click_tab", "hot_video");
        LorviRenAnalytics.trackEvent("pv","hot");
    }

    @Override
    public void onStop() {
    }

    /**
     * Adapter between the store's hot-video list and the rows. mVideoInfos is replaced whole on
     * each store change rather than edited, so getDataCount, getItem and getDataView read
     * whichever list the store last handed out.
     */
    class VideoListAdapter extends BaseLazyLoadAdapter implements
            ApkStore.HotListChangedListener {

        private Context mContext;
        private ArrayList<VideoInfo> mVideoInfos;
        private ApkStore mApkStore;

        /**
         * Subscribes to the store, then takes the store's current hot-video list, which may
         * already hold rows from an earlier fetch; the empty list made first is replaced straight
         * away.
         */
        public VideoListAdapter(Context context) {
            super(context);
            mVideoInfos = new ArrayList<VideoInfo>();
            mContext = context;
            mApkStore = ApkStore.getStore(mContext);
            mApkStore.setHotVideoListener(this);
            mVideoInfos = mApkStore.getHotVideoInfos();
        }

        @Override
        public int getDataCount() {
            return mVideoInfos.size();
        }

        @Override
        protected boolean hasMoreData() {
            // Reports more data for every status except ALL_LOADED, so a FAILED status still
            // counts as more to load; isLoadFailed is what tells the two apart.
            ApkStore.LoadingStatus loadingStatus = mApkStore.getHotVideoLoadingStatus();
            return !(loadingStatus == ApkStore.LoadingStatus.ALL_LOADED);
        }

        @Override
        protected boolean isLoadFailed() {
            ApkStore.LoadingStatus loadingStatus = mApkStore.getHotVideoLoadingStatus();
            return loadingStatus == ApkStore.LoadingStatus.FAILED;
        }

        @Override
        protected void loadMoreData() {
            // Only asks the store to fetch; this adapter's list reference is replaced only when
            // onChanged runs.
            mApkStore.fetchHotVideos();
        }

        @Override
        public Object getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside the current list.
            return mVideoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids do not follow an item when the list
            // changes.
            return position;
        }

        @Override
        public View getDataView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (position < mVideoInfos.size() && position >= 0) {
                if (convertView == null) {
                    // Inflating with a null parent means the item root's layout params are not
                    // applied from a parent.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.video_list_item, null);
                }
                view = convertView;

                ImageView label = (ImageView)view.findViewById(R.id.lable);

                // Positions 0, 1 and 2 get the first, second and third rank badges; every other
                // row hides the badge with GONE, which matters because a recycled row from the top
                // three would otherwise keep its badge.
                switch(position)
                {
                    case 0:
                        label.setVisibility(View.VISIBLE);
                        label.setImageResource(R.drawable.first_position);
                        break;
                    case 1:
                        label.setVisibility(View.VISIBLE);
                        label.setImageResource(R.drawable.second_position);
                        break;
                    case 2:
                        label.setVisibility(View.VISIBLE);
                        label.setImageResource(R.drawable.third_position);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                        break;
                }

                VideoInfo videoInfo = mVideoInfos.get(position);

                // MOVIE, COMIC and any other type get a score line, with unknown types bound like
                // a movie; only TV rows show completion status instead.
                switch (videoInfo.mVideoType) {
                case MOVIE:
                    bindMovieView(view, videoInfo);
                    break;
                case TV:
                    bindTVPlayView(view, videoInfo);
                    break;
                case COMIC:
                    bindComicView(view, videoInfo);
                    break;
                default:
                    bindMovieView(view, videoInfo);
                    break;
                }
            }
            return view;
        }

        /**
         * Fills the shared row layout for a movie: a default image set before the icon URL, title,
         * sub-description, category text formatted through category_name, and a score line. It
         * ends by storing the VideoInfo as the tag, which mOnClickListener needs.
         */
        public void bindMovieView(View view, VideoInfo videoInfo) {
            RemoteImageView videoItemIcon = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            videoItemIcon.setDefaultImage(R.drawable.default_image_orien);
            videoItemIcon.setImageUrl(videoInfo.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView videoItemTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            videoItemTitle.setText(videoInfo.getTitle());

            TextView videaItemSubDesc = (TextView) view
                    .findViewById(R.id.video_list_item_subcategory);
            videaItemSubDesc.setText(videoInfo.getSubDesc());

            TextView videoItemCategory = (TextView) view
                    .findViewById(R.id.video_list_item_category);
            videoItemCategory.setText(HotListViewVideo.this.getResources()
                    .getString(R.string.category_name,
                            videoInfo.getCategoryName()));

            TextView videoItemInfo = (TextView) view
                    .findViewById(R.id.video_list_item_info);
            // Scores above zero get a styled string; zero or below shows no_score. The spans
            // assume the formatted text has at least three characters, since setSpan throws when
            // an end index passes the length. For a text starting with 8.6, the 8 is drawn at
            // 14dp, .6 at 11dp, and all three in the selected-tab color.
            Float score = Float.valueOf(videoInfo.getScore());
            if (score > 0.f) {
                SpannableString spannableString = new SpannableString(
                        mContext.getString(R.string.score_name,
                                videoInfo.getScore()));
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(11, true), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(mContext.getResources()
                                .getColor(R.color.inner_tab_text_selectd)), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                videoItemInfo.setText(spannableString);
            } else {
                videoItemInfo.setText(view.getResources().getString(
                        R.string.no_score));
            }

            view.setTag(videoInfo);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Binds the same fields as bindMovieView except the info line: a complete video shows
         * video_complete, otherwise video_not_complete formatted with the status string.
         */
        public void bindTVPlayView(View view, VideoInfo videoInfo) {
            RemoteImageView videoItemIcon = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            videoItemIcon.setDefaultImage(R.drawable.default_image_orien);
            videoItemIcon.setImageUrl(videoInfo.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView videoItemTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            videoItemTitle.setText(videoInfo.getTitle());

            TextView videaItemSubDesc = (TextView) view
                    .findViewById(R.id.video_list_item_subcategory);
            videaItemSubDesc.setText(videoInfo.getSubDesc());

            TextView videoItemCategory = (TextView) view
                    .findViewById(R.id.video_list_item_category);
            videoItemCategory.setText(HotListViewVideo.this.getResources()
                    .getString(R.string.category_name,
                            videoInfo.getCategoryName()));

            TextView videoItemInfo = (TextView) view
                    .findViewById(R.id.video_list_item_info);
            if (videoInfo.isComplete()) {
                videoItemInfo
                        .setText(mContext.getString(R.string.video_complete));
            } else {
                String status = videoInfo.getStatusString();
                videoItemInfo.setText(mContext.getString(
                        R.string.video_not_complete, status));
            }

            view.setTag(videoInfo);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Binds a comic row just as bindMovieView does, including the score line.
         */
        public void bindComicView(View view, VideoInfo videoInfo) {
            RemoteImageView videoItemIcon = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            videoItemIcon.setDefaultImage(R.drawable.default_image_orien);
            videoItemIcon.setImageUrl(videoInfo.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView videoItemTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            videoItemTitle.setText(videoInfo.getTitle());

            TextView videaItemSubDesc = (TextView) view
                    .findViewById(R.id.video_list_item_subcategory);
            videaItemSubDesc.setText(videoInfo.getSubDesc());

            TextView videoItemCategory = (TextView) view
                    .findViewById(R.id.video_list_item_category);
            videoItemCategory.setText(HotListViewVideo.this.getResources()
                    .getString(R.string.category_name,
                            videoInfo.getCategoryName()));

            TextView videoItemInfo = (TextView) view
                    .findViewById(R.id.video_list_item_info);
            // Same score rule and span layout as in bindMovieView.
            Float score = Float.valueOf(videoInfo.getScore());
            if (score > 0.f) {
                SpannableString spannableString = new SpannableString(
                        mContext.getString(R.string.score_name,
                                videoInfo.getScore()));
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(11, true), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(mContext.getResources()
                                .getColor(R.color.inner_tab_text_selectd)), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                videoItemInfo.setText(spannableString);
            } else {
                videoItemInfo.setText(view.getResources().getString(
                        R.string.no_score));
            }

            view.setTag(videoInfo);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * Binds the same fields and score line as bindMovieView.
         */
        public void bindShortMovieView(View view, VideoInfo videoInfo) {
            RemoteImageView videoItemIcon = (RemoteImageView) view
                    .findViewById(R.id.video_list_item_icon);
            videoItemIcon.setDefaultImage(R.drawable.default_image_orien);
            videoItemIcon.setImageUrl(videoInfo.getIconUrl(),
                    Configuration.HOT_VIDEO_ICON);

            TextView videoItemTitle = (TextView) view
                    .findViewById(R.id.video_list_item_title);
            videoItemTitle.setText(videoInfo.getTitle());

            TextView videaItemSubDesc = (TextView) view
                    .findViewById(R.id.video_list_item_subcategory);
            videaItemSubDesc.setText(videoInfo.getSubDesc());

            TextView videoItemCategory = (TextView) view
                    .findViewById(R.id.video_list_item_category);
            videoItemCategory.setText(HotListViewVideo.this.getResources()
                    .getString(R.string.category_name,
                            videoInfo.getCategoryName()));

            TextView videoItemInfo = (TextView) view
                    .findViewById(R.id.video_list_item_info);
            Float score = Float.valueOf(videoInfo.getScore());
            if (score > 0.f) {
                SpannableString spannableString = new SpannableString(
                        mContext.getString(R.string.score_name,
                                videoInfo.getScore()));
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(11, true), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(mContext.getResources()
                                .getColor(R.color.inner_tab_text_selectd)), 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                videoItemInfo.setText(spannableString);
            } else {
                videoItemInfo.setText(view.getResources().getString(
                        R.string.no_score));
            }

            view.setTag(videoInfo);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * One listener instance serves all rows and relies on the bind methods having stored the
         * row's VideoInfo as the tag. Before handing the click to the item it sets three tracking
         * fields: category click_hot, action from the item's track category name, and label
         * name_id, for example Title_42.
         */
        public OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                VideoInfo itemVideoInfo = (VideoInfo) clickedView.getTag();
                itemVideoInfo.setBelugaCategory("click_hot");
                itemVideoInfo.setBelugaAction(itemVideoInfo.getTrackCategoryName());
                itemVideoInfo.setBelugaLabel(itemVideoInfo.getTrackContentName()
                        + "_" + itemVideoInfo.getTrackContentId());
                itemVideoInfo.handleClick(mContext);
            }

        };

        @Override
        public void onChanged() {
            mVideoInfos = mApkStore.getHotVideoInfos();
            notifyDataSetChanged();
        }

    }
}

/*
 * Shows today's recommended video categories as a list. Each row is a clickable header followed by
 * a two-column grid of up to four videos. The adapter copies the store's category list when it is
 * built and registers itself as the store's listener, so onChanged re-copies the list and
 * refreshes the rows. The paging hooks (getDataCount, hasMoreData, isLoadFailed, loadMoreData)
 * read their answers from the store's loading status. Each bound row gets a new nested
 * GridItemAdapter, which sizes thumbnails from the screen width and sends icon clicks to the video
 * itself.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.AutoHeightGridView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * Recommend video adapter
 *
 */
public class RecommendVideoAdapter extends BaseLazyLoadAdapter
        implements ApkStore.RecommendTodayChangedListener {
    private Context mContext;
    private ApkStore mApkStore;
    /**
     * A private copy of the store's categories. onChanged replaces it whole, so rows never read
     * the store's list directly.
     */
    private ArrayList<VideoCategory> mVideoCategories = new ArrayList<VideoCategory>();

    public RecommendVideoAdapter(Context context) {
        super(context);
        this.mContext = context;
        mApkStore = ApkStore.getStore(context);
        // Registering here is what routes the store's change callback to onChanged.
        mApkStore.setRecommendTodayVideoListener(this);
        // Initial snapshot; it can be empty until the store has fetched something.
        mVideoCategories.addAll(mApkStore.getRecommendTodayVideo());
    }

    @Override
    protected int getDataCount() {
        return mVideoCategories.size();
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        RecommendVideoHolder holder = null;
        // Standard holder pattern: the holder is kept in the row's tag, so recycled rows skip the
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.recommend_video_item, null);
            holder = new RecommendVideoHolder();
            holder.headerLayout = (RelativeLayout) convertView.findViewById(
                    R.id.recommend_video_title);
            holder.headerTitle = (TextView) convertView.findViewById(R.id.title);
            holder.headerMore = (TextView) convertView.findViewById(R.id.more);
            holder.contentGridView = (AutoHeightGridView)convertView.findViewById(
                    R.id.recommend_video_grid_view);
            convertView.setTag(holder);
        } else {
            holder = (RecommendVideoHolder) convertView.getTag();
        }
        final VideoCategory videoCategory = mVideoCategories.get(position);
        // Bind on every call, because a recycled row may still show another category.
        bindView(holder, videoCategory);
        return convertView;
    }

    @Override
    protected boolean hasMoreData() {
        ApkStore.LoadingStatus loadingStatus = mApkStore.getRecommendTodayVideoLoadingStatus();
        // Any status other than ALL_LOADED counts as having more data, FAILED included.
        return loadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
    }

    @Override
    public boolean isLoadFailed() {
        ApkStore.LoadingStatus loadingStatus = mApkStore.getRecommendTodayVideoLoadingStatus();
        return  loadingStatus == ApkStore.LoadingStatus.FAILED;
    }

    @Override
    public void loadMoreData() {
        // Only asks the store for the next batch; this adapter's list changes only when the store
        // calls onChanged.
        mApkStore.fetchRecommendTodayVideo();
    }

    @Override
    public Object getItem(int position) {
        return mVideoCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * New data loaded
     */
    @Override
    public void onChanged() {
        // Clear then addAll makes the local list mirror the store's current contents and order,
        // with no duplicates.
        mVideoCategories.clear();
        mVideoCategories.addAll(mApkStore.getRecommendTodayVideo());
        notifyDataSetChanged();
    }

    private void bindView(RecommendVideoHolder holder, final VideoCategory videoCategory) {
        if (holder == null || videoCategory == null) {
            return;
        }
        // The header and the "more" label open the same screen with the same extras and log the
        // same event. The label is title and id joined by an underscore, for example "Movies_12".
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MoreVideoAcivitiy.class);
                intent.putExtra("key_video_category", videoCategory);
                intent.putExtra("key_track_category", "from_recommend");
                mContext.startActivity(intent);
                LorviRenAnalytics.trackEvent("click_recommend",
                        "video_subject_more",
                        videoCategory.getTitle() + "_" + videoCategory.getId());
            }
        });
        holder.headerTitle.setText(videoCategory.getTitle());
        holder.headerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MoreVideoAcivitiy.class);
                intent.putExtra("key_video_category", videoCategory);
                intent.putExtra("key_track_category", "from_recommend");
                mContext.startActivity(intent);
                LorviRenAnalytics.trackEvent("click_recommend",
                        "video_subject_more",
                        videoCategory.getTitle() + "_" + videoCategory.getId());
            }
        });

        // A new grid adapter is made on every bind, so a recycled row always shows the category
        // now bound to it.
        holder.contentGridView.setAdapter(new GridItemAdapter(mContext, videoCategory));
    }

    private static class RecommendVideoHolder {
        RelativeLayout headerLayout;
        TextView headerTitle;
        TextView headerMore;
        AutoHeightGridView contentGridView;
    }


    /**
     * Grid of videos for one category. It shows an even number of items, at most four, and sizes
     * each icon for two columns.
     */
    private static class GridItemAdapter extends BaseAdapter {
        private Context mContext;
        private static final int MAX_SIZE_PER_ITEM = 4;
        private VideoCategory mVideoCategory;
        private int mWidth; //Image width
        private int mHeight;
        private ViewGroup.LayoutParams mParams = null;


        private GridItemAdapter(Context context, VideoCategory videoCategory) {
            this.mContext = context;
            this.mVideoCategory = videoCategory;
            // Width is half of the screen minus 20dp of spacing. For example, a 1080px screen at
            // 3x density gives (1080 - 60) / 2 = 510px. Height keeps the icon configuration's
            // aspect ratio; with a 320x180 configuration that is 510 * 180 / 320, truncated to
            // 286.
            final int space = DensityUtil.getInstance().dipToPx(20);
            mWidth = (SystemInfoUtil.getWidthPixels(mContext) - space) / 2;
            mHeight = (int)(Configuration.RECOMMEND_VIDEO_ICON.getHeight() * mWidth
                    / Configuration.RECOMMEND_VIDEO_ICON.getWidth());
        }

        @Override
        public int getCount() {
            return getShowCount();
        }

        /**
         * An odd count is rounded down so rows stay full, then capped at four. So 5 gives 4, 3
         * gives 2, 1 gives 0, and 7 gives 6 and then 4.
         */
        private int getShowCount() {
            int dataSize = mVideoCategory.getVideoInfos().size();
            if (dataSize % 2 == 1) {
                dataSize--;
            }
            return Math.min(dataSize, MAX_SIZE_PER_ITEM);
        }

        @Override
        public Object getItem(int position) {
            return mVideoCategory.getVideoInfos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridVideoHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.recommend_video_grid_item_layout, null);
                holder = new GridVideoHolder();
                holder.icon = (RemoteImageView) convertView.findViewById(R.id.video_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.video_item_text_view);
                convertView.setTag(holder);
            } else {
                holder = (GridVideoHolder)convertView.getTag();
            }

            // Positions come from getShowCount, so they always fall inside the category's list.
            final VideoInfo videoInfo = (VideoInfo) mVideoCategory.getVideoInfos().get(position);
            bindView(holder, videoInfo);
            return convertView;
        }

        private void bindView(GridVideoHolder holder, final VideoInfo videoInfo) {
            if (videoInfo == null || holder == null) {
                return;
            }

            holder.title.setText(videoInfo.getTitle());

            holder.icon.setDefaultImage(R.drawable.default_image_orien);
            holder.icon.setImageUrl(videoInfo.getIconUrl(), Configuration.RECOMMEND_VIDEO_ICON);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking fields are filled in just before handleClick, so the click
                    // carries category "click_recommend" and an action naming this category's
                    // title.
                    videoInfo.setBelugaCategory("click_recommend");
                    videoInfo.setBelugaAction("video_subject_"
                            + mVideoCategory.getTitle());
                    videoInfo.setBelugaLabel(videoInfo.getTrackContentName() + "_"
                            + videoInfo.getTrackContentId());
                    videoInfo.handleClick(mContext);
                }
            });

            // mParams is the first icon's own LayoutParams object. It is resized in place once and
            // then handed to later icons.
            if (mParams == null) {
                mParams = holder.icon.getLayoutParams();
                mParams.width = mWidth;
                mParams.height = mHeight;
            }
            // Only icons still set to MATCH_PARENT get the fixed size; icons that were already
            // resized are left alone.
            if (holder.icon.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                holder.icon.setLayoutParams(mParams);
            }
        }

        private static class GridVideoHolder {
            RemoteImageView icon;
            TextView title;
        }
    }

}

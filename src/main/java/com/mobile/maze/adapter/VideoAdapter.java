/*
 * Lists the recommended videos of one category or subject, two per row, on top of a lazy-loading
 * base adapter. The adapter registers with the ApkStore under a type key, and each store change
 * replaces the list and redraws. Paging asks the store to fetch more, and the store's loading
 * status decides whether more rows or a failure show.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class VideoAdapter extends BaseLazyLoadAdapter implements ApkStore.VideoAppChangedListener {
    
    protected ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
    private ViewGroup.LayoutParams mParams = null;
    protected Context mContext;
    private VideoCategory mVideoCategory;
    private String mVideoType;
    private ApkStore mApkStore;
    private int mWidth;
    private int mHeight;
    
    public VideoAdapter(Context context, VideoCategory videoCategory) {
        super(context);
        mContext = context;
        mVideoCategory = videoCategory;
        // This is the key for the listener and for the loading status. For example, a non-subject
        // category with id 7 gives "category7".
        mVideoType = (mVideoCategory.isSubject()?"subject":"category") + mVideoCategory.getId();
        mApkStore = ApkStore.getStore(mContext);
        mApkStore.addRecommendVideoListener(mVideoType, this);
        mVideoInfos = mApkStore.getRecommendVideos(mVideoCategory);
        int mSpace = DensityUtil.getInstance(mContext).dipToPx(20.0F);
        // Two tiles share the screen width minus 20dp. On a 1080px screen at density 3 that is
        // (1080 - 60) / 2 = 510px.
        mWidth = (SystemInfoUtil.getWidthPixels(mContext) - mSpace) / 2;
        // The height keeps the icon configuration's aspect ratio. For a 320x180 configuration, a
        // 510px width gives 180 * 510 / 320 = 286px.
        mHeight = (int) (Configuration.RECOMMEND_VIDEO_ICON.getHeight() * mWidth / Configuration.RECOMMEND_VIDEO_ICON.getWidth());
    }
    
    // each row shows two videos
    @Override
    protected int getDataCount() {
        // Integer division leaves out an odd last video: 5 videos give 2 rows.
        return mVideoInfos.size() / 2;
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item, null);
        }
        // Only the first row shows the split divider. The else branch resets recycled views.
        if (position == 0) {
            convertView.findViewById(R.id.split).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.split).setVisibility(View.GONE);
        }
        // Row n binds videos 2n and 2n+1, so row 2 shows indexes 4 and 5.
        bindVideoView(convertView.findViewById(R.id.video_1), mVideoInfos.get(position * 2));
        bindVideoView(convertView.findViewById(R.id.video_2), mVideoInfos.get(position * 2 + 1));
        return convertView;
    }
    
    @Override
    protected boolean hasMoreData() {
        ApkStore.LoadingStatus loadingStatus = mApkStore.getRecommendVideoLoadingStatus(mVideoType);
        // Any status except ALL_LOADED, including FAILED, counts as more data.
        return loadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
    }

    @Override
    protected boolean isLoadFailed() {
        ApkStore.LoadingStatus loadingStatus = mApkStore.getRecommendVideoLoadingStatus(mVideoType);
        return loadingStatus == ApkStore.LoadingStatus.FAILED;
    }

    @Override
    protected void loadMoreData() {
        mApkStore.fetchRecommendVideos(mVideoCategory);
    }

    @Override
    public long getItemId(int position) {
        return position; 
    }
    @Override
    public Object getItem(int position) { 
        return mVideoInfos.get(position);
    }
    
    public void bindVideoView(View itemView, final VideoInfo videoInfo) {
        // The tracking action comes from the subject flag, or from matching the title against
        // three fixed titles. Any other title leaves the action unchanged.
        if (mVideoCategory.isSubject()) {
            videoInfo.setBelugaAction("video_subject_more");
        } else {
            String title = mVideoCategory.getTitle();
            if ("电影".equals(title)) {
                videoInfo.setBelugaAction("video_movie_more");
            } else if ("电视剧".equals(title)) {
                videoInfo.setBelugaAction("video_tv_more");
            } else if ("综艺节目".equals(title)) {
                videoInfo.setBelugaAction("video_entertainment_more");
            } 
        }
        RemoteImageView remoteImageView = (RemoteImageView) itemView.findViewById(R.id.video_item_icon);
        // The first bound image's LayoutParams object is resized once and then shared. It is
        // applied only to images whose width is still -1 (match parent), so recycled views that
        // are already sized are left alone.
        if (mParams == null) {
            mParams = remoteImageView.getLayoutParams();
            mParams.width = mWidth;
            mParams.height = mHeight;
        }
        if (remoteImageView.getLayoutParams().width == -1) {
            remoteImageView.setLayoutParams(mParams);
        }
        remoteImageView.setDefaultImage(R.drawable.default_image_orien);
        remoteImageView.setImageUrl(videoInfo.getIconUrl(), Configuration.RECOMMEND_NOVEL_ICON);
        TextView textview = (TextView) itemView.findViewById(R.id.video_item_textview);
        textview.setText(videoInfo.getTitle());
        TextView desc = (TextView) itemView.findViewById(R.id.video_item_desc);
        desc.setText(videoInfo.mPromotionText);
        // A new listener is set on every bind, so a recycled view opens the video it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoInfo.handleClick(mContext);
            }
        });
    }

    @Override
    public void onAppChanged() {
        mVideoInfos = mApkStore.getRecommendVideos(mVideoCategory);
        notifyDataSetChanged();
    }
}

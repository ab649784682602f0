/*
 * Lists video subjects from the shared ApkStore, each as a wide banner image with a name and
 * description that opens MoreVideoAcivitiy on tap. The view holds its own copy of the store's
 * subject list; the adapter subscribes with addSubjectListener and rebuilds that copy whenever the
 * store reports a change. Loading more is left to the store through the base adapter's hooks, and
 * a ViewHolder keeps each row's child views so recycled rows skip the lookups.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.CatchedListView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class OtherSubjectListView extends CatchedListView {

    private ArrayList<VideoCategory> mSubjects;
    private Context mContext;
    private ApkStore mApkStore;

    /**
     * The divider is a transparent drawable 12 pixels high, which leaves gaps between banners; the
     * padding is also in raw pixels. The subject list is copied before the adapter is created
     * because the adapter's getDataCount reads mSubjects.
     */
    public OtherSubjectListView(Context context) {
        super(context);
        mContext = context;
        this.setPadding(12, 12, 12, 0);
        this.setDivider(
                mContext.getResources().getDrawable(R.drawable.transparent));
        this.setDividerHeight(12);
        this.setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
        this.setBackgroundColor(context.getResources().getColor(
                R.color.k_main_bg));
        mApkStore = ApkStore.getStore(mContext);
        mSubjects = new ArrayList<VideoCategory>(
                mApkStore.getSubjectInfos());
        this.setAdapter(new OtherSubjectAdapter(context));
    }

    class OtherSubjectAdapter extends BaseLazyLoadAdapter implements
            ApkStore.SubjectChangedLisener {

        /**
         * Uses addSubjectListener, so each adapter created adds itself to the store's listeners.
         */
        public OtherSubjectAdapter(Context context) {
            super(context);
            mApkStore.addSubjectListener(this);
        }

        @Override
        public Object getItem(int position) {
            return mSubjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getDataCount() {
            return mSubjects.size();
        }

        @Override
        protected View getDataView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up and sized only when a new row is inflated; a recycled row
            // reuses the holder from its tag and keeps the size already set.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.other_subject_list_item, null);
                holder = new ViewHolder();
                holder.mSubjectListItemIcon = (RemoteImageView) convertView
                        .findViewById(R.id.subject_list_item_icon);
                ViewGroup.LayoutParams mParams = holder.mSubjectListItemIcon
                        .getLayoutParams();
                // The width is the screen width less DensityUtil's pxToDip(24), and the height
                // keeps the configured icon's aspect ratio as iconHeight times width divided by
                // iconWidth. With a 640 by 300 icon, a 696 pixel width and integer sizes, that is
                // 300 × 696 / 640 = 326. FIT_XY then stretches the image to exactly that box.
                mParams.width = SystemInfoUtil.getWidthPixels(mContext)
                        - DensityUtil.getInstance(mContext).pxToDip(24.f);
                mParams.height = (int) (Configuration.OTHER_SUBJECT_VIDEO_ICON
                        .getHeight() * mParams.width / Configuration.OTHER_SUBJECT_VIDEO_ICON
                        .getWidth());
                holder.mSubjectListItemIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.mSubjectName = (TextView) convertView
                        .findViewById(R.id.subject_list_item_name);
                holder.mSubjectDesc = (TextView) convertView
                        .findViewById(R.id.subject_list_item_show);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VideoCategory videoInfoCategory = mSubjects.get(position);
            // The default image is set on every bind, not only on inflate, so each reuse starts
            // from it before the new URL is applied.
            holder.mSubjectListItemIcon
                    .setDefaultImage(R.drawable.other_subject_default_icon);
            holder.mSubjectListItemIcon.setImageUrl(
                    videoInfoCategory.getIconUrl(),
                    Configuration.OTHER_SUBJECT_VIDEO_ICON);
            holder.mSubjectName.setText(videoInfoCategory.getTitle());
            // A description that is null or the literal text null is treated as missing.
            if (videoInfoCategory.getDescription() != null
                    && !"null".equals(videoInfoCategory.getDescription())) 
            {
                holder.mSubjectDesc.setText(videoInfoCategory.getDescription());
            } else {
                // Clear text left over from a recycled row
                holder.mSubjectDesc.setText("");
            }

            // A new listener is made on each bind so it captures this row's VideoCategory; it logs
            // the label title_id, for example Action_7, then starts MoreVideoAcivitiy with the
            // category and the track category from_tab as extras.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LorviRenAnalytics.trackEvent("click_subject",
                            "click_subject_detail", videoInfoCategory.getTitle()
                            + "_" + videoInfoCategory.getId());
                    Intent intent = new Intent(mContext,
                            MoreVideoAcivitiy.class);
                    intent.putExtra("key_video_category",
                            videoInfoCategory);
                    intent.putExtra("key_track_category",
                            "from_tab");
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        protected boolean hasMoreData() {
            // Any status but ALL_LOADED counts as more data, FAILED included.
            ApkStore.LoadingStatus loadingStatus = mApkStore.getSubjectLoadingStatus();
            return !(loadingStatus == ApkStore.LoadingStatus.ALL_LOADED);
        }

        @Override
        protected boolean isLoadFailed() {
            ApkStore.LoadingStatus loadingStatus = mApkStore.getSubjectLoadingStatus();
            return loadingStatus == ApkStore.LoadingStatus.FAILED;
        }

        @Override
        protected void loadMoreData() {
            mApkStore.fetchSubjects();
        }

        @Override
        public void onSubjectChanged() {
            // Copies the store's list again rather than keeping its reference, then redraws.
            mSubjects = new ArrayList<VideoCategory>(
                    mApkStore.getSubjectInfos());
            notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache of the three child views, stored as the row's tag.
     */
    static class ViewHolder {
        RemoteImageView mSubjectListItemIcon;

        TextView mSubjectName;

        TextView mSubjectDesc;
    }

}

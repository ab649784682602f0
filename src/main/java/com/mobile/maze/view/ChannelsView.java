/*
 * Shows the store's channel list as rows of three channel cells, using a lazy-load adapter that
 * pulls the list from ApkStore and hears about results through ChannelListListener.
 * BaseLazyLoadAdapter asks getDataCount for the row count and getDataView for each row. It uses
 * hasMoreData, isLoadFailed and loadMoreData for the loading state. onSuccess swaps in the store's
 * list and onFail empties it; both then redraw the rows.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.ChannelItem;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.widget.CatchedListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelsView extends CatchedListView {

    private VideoChannelListAdapter mChannelListAdapter;

    public ChannelsView(Context context) {
        super(context);
        final Resources resources = context.getResources();
        // The transparent selector and cache hint let the main background show through while
        // scrolling or pressing; the divider is a bitmap drawn 1.5 dp tall.
        setSelector(R.color.transparent);
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setDivider(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.h_channel_divider)));
        setDividerHeight(DensityUtil.getInstance().dipToPx(1.5f));
        setBackgroundResource(R.color.k_main_bg);
        mChannelListAdapter = new VideoChannelListAdapter(context);
        setAdapter(mChannelListAdapter);
    }

    private static class VideoChannelListAdapter extends BaseLazyLoadAdapter implements ApkStore.ChannelListListener {
        private static final int ITEMS_PER_LINE = 3;
        private List<ChannelItem> mItems;
        private LayoutInflater mInflater;
        private Context mContext;
        private ApkStore mApkStore;

        private VideoChannelListAdapter(Context context) {
            super(context);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mItems = new ArrayList<ChannelItem>();
            mApkStore = ApkStore.getStore(mContext);
            mApkStore.setChannelListListener(this);
            mItems = mApkStore.getChannelList();
        }

        @Override
        protected int getDataCount() {
            int totalSize = mItems.size();
            int result = (totalSize/ITEMS_PER_LINE);
            int delta = totalSize%ITEMS_PER_LINE;
            if (delta >0 ) {
                result++;
            }
            return result;
        }

        private boolean isPositionValid(int realPosition) {
            return realPosition >= 0 && realPosition < mItems.size();
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.channel_list_item, parent, false);
            }
            // Row 2 with 7 channels covers channel indices 6, 7 and 8. Only 6 exists, so slots 1
            // and 2 are hidden. Cells are read from children 0, 2 and 4 of the row layout,
            // skipping odd-indexed children. INVISIBLE keeps the space of the hidden slots in the
            // row.
            int realPositionBase = position * ITEMS_PER_LINE;
            for (int i = 0; i < ITEMS_PER_LINE; ++i) { // i is also used to find the proper child view.
                int realPosition = realPositionBase + i;
                // Slots past the last channel are hidden so a recycled row shows nothing there.
                if (isPositionValid(realPosition)) {
                    ChannelItem item = mItems.get(realPosition);
                    View channelItemView = ((ViewGroup) convertView).getChildAt(i * 2);
                    item.bindView(channelItemView);
                    channelItemView.setVisibility(View.VISIBLE);
                    channelItemView.setFocusable(true);
                } else {
                    ((ViewGroup) convertView).getChildAt(i * 2).setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }


        @Override
        protected boolean hasMoreData() {
            // Any status other than ALL_LOADED, FAILED included, still counts as having more data;
            // isLoadFailed singles out FAILED.
            ApkStore.LoadingStatus loadingStatus = mApkStore.getChannelListLoadingStatus();
            return ApkStore.LoadingStatus.ALL_LOADED != loadingStatus;
        }

        @Override
        protected boolean isLoadFailed() {
            ApkStore.LoadingStatus loadingStatus = mApkStore.getChannelListLoadingStatus();
            return ApkStore.LoadingStatus.FAILED == loadingStatus;
        }

        @Override
        protected void loadMoreData() {
            mApkStore.fetchChannelList();
        }

        @Override
        public Object getItem(int position) {
            // Indexes the flat channel list directly by position, not by row.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onSuccess() {
            // Replaces the list reference with whatever the store now returns, then redraws, so
            // the rows follow the store's current list.
            mItems = mApkStore.getChannelList();
            notifyDataSetChanged();
        }

        @Override
        public void onFail() {
            // On failure the list is emptied, so getDataCount reports 0 rows.
            mItems.clear();
            notifyDataSetChanged();
        }
    }
}

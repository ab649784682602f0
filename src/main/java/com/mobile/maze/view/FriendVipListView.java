/*
 * Shows the friend top list, styled as a VIP list, as a padded list without dividers, backed by
 * ApkStore's top-list data and status. The nested adapter registers with the store as the top-list
 * listener and reads the store's list in its constructor. It answers the lazy-load base class from
 * the store's top-list loading status and has the store fetch the top list when more data is
 * requested. On each onChanged it takes the store's current top list and redraws. onResume starts
 * a fetch only while no rows exist and sends a page-view event for the VIP list every time.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.ApkStore.FriendTopListChangeListener;
import com.mobile.maze.model.ApkStore.LoadingStatus;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.model.TrackObject;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.widget.CatchedListView;

import java.util.ArrayList;

public class FriendVipListView extends CatchedListView implements ManagableView{

    private FriendVipListAdapter mFriendListAdapter;
    
    public FriendVipListView(Context context) {
        super(context);
        init();
    }
    
    public void init() {
        //user friend list view set padding in dp
        final int padding = DensityUtil.getInstance().dipToPx(8);
        setPadding(padding, padding, padding, padding);
        
        setBackgroundColor(getResources().getColor(R.color.k_main_bg));
        mFriendListAdapter = new FriendVipListAdapter(getContext());
        setAdapter(mFriendListAdapter);
        setDividerHeight(0);
        setCacheColorHint(getResources().getColor(R.color.transparent));
        setSelector(R.color.transparent);
    }
    
    public void onResume() {
        // Resuming with rows already present does not fetch again; only the page-view event is
        // sent.
        if(mFriendListAdapter.getDataCount() == 0){
            mFriendListAdapter.loadMoreData();
            // Redraws right after the request so the list reflects the adapter's status answers
            // while no rows exist yet.
            mFriendListAdapter.notifyDataSetChanged();
        }
        LorviRenAnalytics.trackEvent("pv", "friend_vip_list");
    }

    public void onStop() {
    }

    
    private static class FriendVipListAdapter extends BaseLazyLoadAdapter implements FriendTopListChangeListener {
        
        /**
         * The initial list is replaced by the store's top list in the constructor and on every
         * onChanged, so row count and rows come from the last list the store handed over.
         */
        private ArrayList<DataViewBinder> mData = new ArrayList<DataViewBinder>();
        private Context mContext;
        private ApkStore mApkStore;
        
        private FriendVipListAdapter(Context context) {
            super(context);
            mContext = context;
            mApkStore = ApkStore.getStore(mContext);
            // Registering first means any change the store reports afterwards replaces mData and
            // triggers a redraw.
            mApkStore.setFriendTopListChangedListener(this);
            mData = mApkStore.getFriendTopList();
        }

        @Override
        protected int getDataCount() {
            return mData.size();
        }
        
        @Override
        protected View getDataView(int position, View convertView,
                ViewGroup parent) {
            
            if(convertView == null){
                // Rows use the VIP item layout; recycled views are reused as they are and only
                // rebound below.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item_layout_vip, null);
            }
            DataViewBinder data = mData.get(position);
            // TrackObject rows are stamped on every bind with category "friend_vip", action
            // "click" and their own track category name as label. Rows of other types are bound
            // without tracking fields.
            if (data instanceof TrackObject) {
                final TrackObject o = (TrackObject) data;
                o.setBelugaCategory("friend_vip");
                o.setBelugaAction("click");
                o.setBelugaLabel(((TrackObject) data).getTrackCategoryName());
            }
            convertView.setTag(R.id.tag_friend_list_track, "");
            data.bind(convertView);
            return convertView;
        }

        @Override
        protected boolean hasMoreData() {
            final LoadingStatus loadingStatus = mApkStore.getFriendTopListLoadingStatus();
            // Any status except ALL_LOADED, FAILED included, tells the base class that more data
            // may still come.
            return loadingStatus != LoadingStatus.ALL_LOADED;
        }

        @Override
        protected boolean isLoadFailed() {
            final LoadingStatus loadingStatus = mApkStore.getFriendTopListLoadingStatus();
            return loadingStatus == LoadingStatus.FAILED;
        }

        @Override
        protected void loadMoreData() {
            mApkStore.fetchFriendTopList();
        }
        
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so it does not stay with a row when rows move.
            return position;
        }

        @Override
        public void onChanged() {
            mData = mApkStore.getFriendTopList();
            // Redraws after replacing the list so the rows match the store's latest top list.
            notifyDataSetChanged();
        }
    }
}

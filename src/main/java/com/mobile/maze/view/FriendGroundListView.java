/*
 * Shows the user's friend list as a padded, divider-free list whose rows come from ApkStore. The
 * nested adapter answers the lazy-load base class from the store's friend list and its loading
 * status. When the base class asks for more data, the adapter has the store fetch the friend list.
 * Whenever the store reports a change through onChanged, the adapter takes the store's current
 * list. onResume starts the first fetch only while the list is empty, and it sends a page-view
 * event every time.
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
import com.mobile.maze.model.ApkStore.FriendListChangeListener;
import com.mobile.maze.model.ApkStore.LoadingStatus;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.model.TrackObject;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.widget.CatchedListView;

import java.util.ArrayList;

public class FriendGroundListView extends CatchedListView implements ManagableView{

    private FriendListAdapter mFriendListAdapter;
    
    public FriendGroundListView(Context context) {
        super(context);
        init();
    }
    
    public void init() {
        //user friend list view set padding in dp
        final int padding = DensityUtil.getInstance().dipToPx(8);
        setPadding(padding, padding, padding, padding);
        
        setBackgroundColor(getResources().getColor(R.color.k_main_bg));
        mFriendListAdapter = new FriendListAdapter(getContext());
        setAdapter(mFriendListAdapter);
        setDividerHeight(0);
        setCacheColorHint(getResources().getColor(R.color.transparent));
        setSelector(R.color.transparent);
    }
    
    public void onResume() {
        // Only an empty list triggers a fetch here; once rows exist, resuming starts no new
        // request, but the page-view event below is still sent.
        if(mFriendListAdapter.getDataCount() == 0){
            mFriendListAdapter.loadMoreData();
            // Notifying right after the request lets the list redraw at once using the adapter's
            // status answers, while the data is still empty.
            mFriendListAdapter.notifyDataSetChanged();
        }
        LorviRenAnalytics.trackEvent("pv", "friend_ground_list");
    }

    public void onStop() {
    }

    
    private static class FriendListAdapter extends BaseLazyLoadAdapter implements FriendListChangeListener {
        
        /**
         * This empty list is replaced in the constructor by the store's list, and again on each
         * onChanged, so the row count and rows follow whatever list the store last returned.
         */
        private ArrayList<DataViewBinder> mData = new ArrayList<DataViewBinder>();
        private Context mContext;
        private ApkStore mApkStore;
        
        private FriendListAdapter(Context context) {
            super(context);
            mContext = context;
            mApkStore = ApkStore.getStore(mContext);
            // The adapter registers as the listener before reading the list, so a change the store
            // reports from then on replaces mData and redraws the rows.
            mApkStore.setFriendListChangedListener(this);
            mData = mApkStore.getFriendList();
        }

        @Override
        protected int getDataCount() {
            return mData.size();
        }
        
        @Override
        protected View getDataView(int position, View convertView,
                ViewGroup parent) {
            
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item_layout, null);
            }
            DataViewBinder data = mData.get(position);
            // Only TrackObject rows get tracking fields. On each bind the row is stamped with
            // category "friend_ground", action "click" and a label from its own track category
            // name, then it binds itself to the view.
            if (data instanceof TrackObject) {
                final TrackObject o = (TrackObject) data;
                o.setBelugaCategory("friend_ground");
                o.setBelugaAction("click");
                o.setBelugaLabel(((TrackObject) data).getTrackCategoryName());
            }
            data.bind(convertView);
            return convertView;
        }
        
        @Override
        protected boolean hasMoreData() {
            final LoadingStatus loadingStatus = mApkStore.getFriendListLoadingStatus();
            // Every status other than ALL_LOADED counts as having more data, FAILED included, so a
            // failed load still reports that more can come.
            return loadingStatus != LoadingStatus.ALL_LOADED;
        }

        @Override
        protected boolean isLoadFailed() {
            final LoadingStatus loadingStatus = mApkStore.getFriendListLoadingStatus();
            return loadingStatus == LoadingStatus.FAILED;
        }

        @Override
        protected void loadMoreData() {
            mApkStore.fetchFriendList();
        }
        
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so a row's id changes when rows before it are added or
            // removed.
            return position;
        }

        @Override
        public void onChanged() {
            mData = mApkStore.getFriendList();
            // Redraws the list so it shows the rows the store reported.
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows video search results for the current keyword and lets the base adapter handle paging.
 * Asking for more starts a store search, loading status comes from the store, and each result
 * change reloads the store's videos for that keyword.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.model.TrackObject;

public class SearchVideoAdapter extends BaseSearchResultAdapter {

    public SearchVideoAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newDataView(int pos) {
        return LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
    }

    @Override
    protected void loadMoreData() {
        mStore.searchVideo(mKeyword, this);
    }

    @Override
    protected ApkStore.LoadingStatus getLoadingStatus() {
        return mStore.getSearchVideoLoadingStatus();
    }

    @Override
    public void onSearchResultChanged() {
        mData = mStore.getSearchVideos(mKeyword);
        notifyDataSetChanged();

        // Runs after mData has been replaced and the list notified, so the base handling sees the
        // refreshed results.
        super.onSearchResultChanged();
    }

    @Override
    protected void addTrack(DataViewBinder app) {
        // Only TrackObject items are tagged. Keyword "abc", category "movie" and content "x" give
        // the label "abc_movie_x".
        if (null != app && app instanceof TrackObject) {
            ((TrackObject)app).setBelugaCategory("search");
            ((TrackObject)app).setBelugaAction("result_click");
            ((TrackObject)app).setBelugaLabel(mKeyword + "_" + ((TrackObject)app).getTrackCategoryName() + "_" + ((TrackObject)app).getTrackContentName());
        }
    }
}

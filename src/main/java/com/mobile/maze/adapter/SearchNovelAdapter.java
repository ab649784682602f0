/*
 * Novel tab of the search results. It builds on the base search adapter by inflating novel rows,
 * paging through the store's novel search for the current keyword, and filling tracking fields on
 * each result that supports them.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.model.TrackObject;

/**
 * Search novel adapter
 *
 */
public class SearchNovelAdapter extends BaseSearchResultAdapter {

    public SearchNovelAdapter(Context context) {
        super(context);
    }

    /**
     * Create a view
     */
    @Override
    protected View newDataView(int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.novel_list_item, null);
    }

    /**
     * Get the next page of data
     */
    @Override
    protected void loadMoreData() {
        // Passes this adapter as the callback; the results come back through
        // onSearchResultChanged.
        mStore.searchNovel(mKeyword, this);
    }

    /**
     * Get pager loading state
     */
    @Override
    protected ApkStore.LoadingStatus getLoadingStatus() {
        return mStore.getSearchNovelLoadingStatus();
    }


    /**
     * Callback when the search result changes
     */
    @Override
    public void onSearchResultChanged() {
        // The data is replaced with the store's novels for the current keyword before notifying
        // and before the base class handles the change.
        mData = mStore.getSearchNovels(mKeyword);
        notifyDataSetChanged();
        super.onSearchResultChanged();
    }

    /**
     * List items to add tracking
     */
    @Override
    protected void addTrack(DataViewBinder dataViewBinder) {
        // The instanceof check already excludes null. The label joins keyword, category name and
        // content name, for example "dragon_Fantasy_Book".
        if (dataViewBinder != null && dataViewBinder instanceof TrackObject) {
            ((TrackObject) dataViewBinder).setBelugaCategory("search");
            ((TrackObject) dataViewBinder).setBelugaAction("result_click");
            ((TrackObject) dataViewBinder).setBelugaLabel(mKeyword + "_"
                    + ((TrackObject) dataViewBinder).getTrackCategoryName() + "_"
                    + ((TrackObject) dataViewBinder).getTrackContentName());
        }
    }
}

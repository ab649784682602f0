/*
 * Pager for the search results, with a video tab and, when novels are enabled, a novel tab. Both
 * list adapters are created up front, even when the novel tab is hidden, and each page's list is
 * attached to one of them by position. clear and setKeyword are passed on to both adapters, so the
 * tabs always search the same keyword.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.util.BuildUtil;

import java.util.ArrayList;

/**
 * Search result pager adapter
 *
 */
public class SearchPagerAdapter extends BasePagerAdapter {
    private ArrayList<String> mTitles = new ArrayList<String>();
    private SearchVideoAdapter mVideoAdapter;
    private SearchNovelAdapter mNovelAdapter;

    public SearchPagerAdapter(Context context) {
        super(context);
        // Videos Tab
        mTitles.add(mContext.getString(R.string.video_title));
        // Novel Tab 
        if (BuildUtil.isNovelEnable()) {
            // The page count follows mTitles, so the pager has two pages only when novels are
            // enabled and one page otherwise.
            mTitles.add(mContext.getString(R.string.novel_title));
        }

        mVideoAdapter = new SearchVideoAdapter(mContext);
        mNovelAdapter = new SearchNovelAdapter(mContext);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        // Titles come from the position, not from mTitles. Position 1 is the novel title, and
        // every other position falls back to the video title.
        switch (position) {
            case 0:
                title = mContext.getString(R.string.video_title);
                break;
            case 1:
                title = mContext.getString(R.string.novel_title);
                break;
            default:
                title = mContext.getString(R.string.video_title);
        }
        return title;
    }

     /**
     * Create a page
     */
    @Override
    protected View createView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_result_tab, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        // A cache colour hint of 0 (transparent) and a zero fading edge length turn off the list's
        // scroll tint and edge fade.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        TextView emptyView = (TextView)view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_search_result);
        // The no-result text appears whenever the attached adapter reports no items.
        listView.setEmptyView(emptyView);
        // Only position 1 gets the novel adapter; every other position shows videos.
        switch (position) {
            case 0:
                listView.setAdapter(mVideoAdapter);
                break;
            case 1:
                listView.setAdapter(mNovelAdapter);
                break;
            default:
                listView.setAdapter(mVideoAdapter);
        }
        return view;
    }

    /**
     * Reset search results
     */
    public void clear() {
        // The store's search state is reset first, then each tab adapter is cleared.
        ApkStore.getStore(mContext).resetSearch();
        if (mVideoAdapter != null) {
            mVideoAdapter.clear();
        }
        if (mNovelAdapter != null) {
            mNovelAdapter.clear();
        }
    }

    /**
     * set keyword
     */
    public void setKeyword(String keyword) {
        // Both adapters receive the keyword even when the novel tab is not shown.
        if (mVideoAdapter != null) {
            mVideoAdapter.setKeyword(keyword);
        }
        if (mNovelAdapter != null) {
            mNovelAdapter.setKeyword(keyword);
        }
    }

}

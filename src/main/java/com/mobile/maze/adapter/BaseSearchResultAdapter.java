/*
 * Lazy-loading base for search results. It holds the keyword and a list of DataViewBinder rows,
 * and it derives hasMoreData and isLoadFailed from the loading status that a subclass reports.
 * Each data row is created by newDataView when there is no recycled view, passed to addTrack, and
 * then bound by its own binder.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.ui.ShowProgressDialogInterface;

import java.util.ArrayList;

public abstract class BaseSearchResultAdapter extends BaseLazyLoadAdapter implements ApkStore.SearchListener
{
    
    protected String mKeyword;
    /**
     * Subclasses fill this list, and clear empties it and refreshes the list.
     */
    protected ArrayList<DataViewBinder> mData = new ArrayList<DataViewBinder>();
    protected final ApkStore mStore;
    
    public BaseSearchResultAdapter(Context context)
    {
        super(context);
        mStore = ApkStore.getStore(context);
    }
    
    public void clear()
    {
        mData.clear();
        notifyDataSetChanged();
    }
    
    public void setKeyword(String keyword)
    {
        mKeyword = keyword;
    }
    
    @Override
    protected boolean isLoadFailed()
    {
        ApkStore.LoadingStatus loadingStatus = getLoadingStatus();
        return loadingStatus == ApkStore.LoadingStatus.FAILED;
    }
    
    @Override
    protected boolean hasMoreData()
    {
        ApkStore.LoadingStatus loadingStatus = getLoadingStatus();
        return loadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
    }
    
    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports the id 0.
        return 0;
    }
    
    @Override
    protected int getDataCount()
    {
        return mData.size();
    }
    
    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = newDataView(position);
        }
        DataViewBinder binder = (DataViewBinder)getItem(position);
        // addTrack runs on every bind, before the binder fills the view.
        addTrack(binder);
        binder.bind(convertView);
        return convertView;
    }
    
    protected abstract void addTrack(DataViewBinder binder);
    
    protected abstract View newDataView(int position);
    
    @Override
    public void onSearchResultChanged()
    {
        // A result with no rows never binds a data row, so the progress dialog would not be
        // dismissed in getView; it is dismissed here instead.
        if(getDataCount()==0 && mContext instanceof ShowProgressDialogInterface){
            ((ShowProgressDialogInterface)mContext).dismissProgressDialog();
        }
    }
    
    protected abstract ApkStore.LoadingStatus getLoadingStatus();
    
    @Override
    protected abstract void loadMoreData();
    
}

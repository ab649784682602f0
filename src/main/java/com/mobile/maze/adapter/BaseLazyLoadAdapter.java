/*
 * Base for lists that load data in pages. The list shows the subclass's data rows, then one extra
 * loading row while more data may exist. Binding that loading row calls loadMoreData. If the last
 * load failed, the row shows an error view instead, and tapping it retries. Subclasses supply the
 * data count, the row views and the loading state, and the two view types keep recycled loading
 * rows and data rows apart.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mobile.maze.R;
import com.mobile.maze.ui.ShowProgressDialogInterface;

public abstract class BaseLazyLoadAdapter extends BaseAdapter
{
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_USER = 1;
    protected Context mContext;
    
    public BaseLazyLoadAdapter(Context context)
    {
        mContext = context;
    }
    
    protected int getLoadingViewResId()
    {
        return R.layout.list_loading_view;
    }
    
    @Override
    public int getCount()
    {
        // For example, 20 rows with more to come gives a count of 21, and position 20 is the
        // loading row.
        return getDataCount() + (hasMoreData() ? 1 : 0);
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Separate view types ensure a recycled loading view is never passed to getDataView.
        return isLoadingPosition(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_USER;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    
    public boolean isLoadingPosition(int position)
    {
        // Every position past the data counts as a loading position, which in the list means only
        // the last row when hasMoreData is true.
        return position >= getDataCount();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (isLoadingPosition(position))
        {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(getLoadingViewResId(), null);
                // The retry listener is attached only when the view is inflated, and recycled
                // loading views keep it. It starts a load and then notifies, so bindLoadingView
                // redraws the row with the new status.
                convertView.findViewById(R.id.error).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadMoreData();
                        notifyDataSetChanged();
                    }
                });
            }
            bindLoadingView(convertView, position);
        }
        else
        {
           // Binding any data row dismisses the host's progress dialog when the context implements
           // ShowProgressDialogInterface.
           if(mContext instanceof ShowProgressDialogInterface){
               ((ShowProgressDialogInterface)mContext).dismissProgressDialog();
           }
            convertView = getDataView(position, convertView, parent);
        }
        return convertView;
    }
    
    protected void bindLoadingView(final View convertView, final int position)
    {
        if (isLoadFailed())
        {
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            convertView.findViewById(R.id.error).setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
            if(mContext instanceof ShowProgressDialogInterface){
                ((ShowProgressDialogInterface)mContext).dismissProgressDialog();
            }
        }
        else
        {
            convertView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.error).setVisibility(View.GONE);
            convertView.setVisibility(View.VISIBLE);
            // Each bind of a loading row that has not failed starts another load, so loadMoreData
            // may be called again whenever this row is rebound.
            loadMoreData();
        }
    }
    
    protected abstract int getDataCount();
    
    protected abstract View getDataView(int position, View convertView, ViewGroup parent);
    
    protected abstract boolean hasMoreData();
    
    protected abstract boolean isLoadFailed();
    
    protected abstract void loadMoreData();
}

/*
 * Shows an adapter's views in a LinearLayout inside a HorizontalScrollView. setAdapter registers a
 * DataSetObserver, so each onChanged rebuilds the row through fillRow, offering each position's
 * current child as its convertView.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One horizontally scrolling row of the adapter's views. When the adapter's data changes, each
 * position's view is asked for again with the one it showed before as convertView.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        fillRow();
    }

    private void fillRow() {
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            View view = mAdapter.getView(i, old, mRow);
            // When the adapter returns a different view the old one at that index is swapped out;
            // a returned convertView stays in place untouched.
            if (view != old) {
                if (old != null) {
                    mRow.removeViewAt(i);
                }
                // With no old view, i equals the child count, so this appends.
                mRow.addView(view, i);
            }
        }
        // Example: 5 children and a new count of 3 reuse positions 0 to 2 and remove the 2
        // children at indices 3 and 4.
        if (mRow.getChildCount() > count) {
            mRow.removeViews(count, mRow.getChildCount() - count);
        }
    }
}

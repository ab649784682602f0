/*
 * Merges several OpenableListAdapter sections into one list, in the order they were added. Each
 * non-empty section takes a header row followed by its items. Position lookups walk the sections
 * and subtract each one's row count until the position falls inside a section. Observers are
 * forwarded to the section adapters, and opening an item in one section closes the open item in
 * every other section.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SegmentAdapter extends BaseAdapter implements OpenableListAdapter.OpenItemChangedListener {
    private static int TYPE_SECTION_HEADER = 0;
    public static int TYPE_SCREEN_NORMAL = TYPE_SECTION_HEADER +1;
    
    private List<Section> mSectionList = new ArrayList<Section>();
    private boolean mRefreshOnce = false;
    
    public SegmentAdapter(Context context, boolean refreshOnce) {
        mRefreshOnce = true;
    }
    
    /**
     * Makes this adapter the section's open-item listener so that openings in any section reach
     * onOpenItemChanged.
     */
    public void addSection(int type, OpenableListAdapter aSectionAdapter) {
        aSectionAdapter.setOpenItemChangedListener(this);
        mSectionList.add(new Section(type, aSectionAdapter));
    }
    
    /**
     * Detaches the listener from every section before clearing, so removed adapters stop calling
     * back into this one.
     */
    public void removeSection() {
        for (Section section : mSectionList) {
            section.mAdapter.setOpenItemChangedListener(null);
        }
        mSectionList.clear();
    }
    
    /**
     * Returns the Section itself for a header row, the section adapter's item otherwise, and null
     * past the end. Example: counts 3, 0, 2 give 4 and 3 rows. Position 5 passes the first section
     * (5 - 4 = 1), skips the empty one, and lands on item 0 of the third.
     */
    public Object getItem(int position) {
        for (Section section : mSectionList) {
            if (section.mAdapter.getCount() == 0)
                continue;
            if (position == 0)
                return (section);
            int size = section.mAdapter.getCount() + 1;

            if (position < size)
                return (section.mAdapter.getItem(position - 1));

            position -= size;
        }
        
        return (null);
    }
    
    /**
     * Uses the same counting: items plus one header per non-empty section, so counts 3, 0, 2 give
     * 7.
     */
    public int getCount() {
        int total = 0;
        for (Section section : mSectionList) {
            if (section.mAdapter.getCount() > 0) {
                total += section.mAdapter.getCount() + 1;
            }
        }

        return total;
    }

    @Override
    public int getViewTypeCount() {
        return mSectionList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : mSectionList) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            int count = section.mAdapter.getCount(); 
            if (count == 0) {
                continue;
            }
            int v = section.mAdapter.getCount() + 1;
            
            if (position < v) {
                return TYPE_SCREEN_NORMAL;
            }
            
            position -= v;
        }
        
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {        
        // Header rows cannot be clicked.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    public View getView(int position, View covertView, ViewGroup parent) {
        for (Section section : mSectionList) {
            if (position == 0 && section.mAdapter.getCount() > 0) {
                // Header views come from the section adapter, and convertView is not passed to
                // them.
                return section.mAdapter.getHeaderView();
            }
            // empty sections take no rows, not even a header
            int v = 0;
            if (section.mAdapter.getCount() > 0) {
                v = section.mAdapter.getCount() + 1;
            }

            if (position < v) {
                // Item rows pass position minus one to the section adapter, which skips the header
                // row.
                return section.mAdapter.getView(position - 1, covertView, parent);
            }
            position -= v;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Sections present at registration also get the observer, so a change in any of them
        // notifies the combined list.
        super.registerDataSetObserver(observer);
        for (Section section : mSectionList) { 
            section.mAdapter.registerDataSetObserver(observer);
        }
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // When mRefreshOnce is set, the section adapters keep the observer.
        if (mRefreshOnce) {
            return;
        }
        
        for (Section section : mSectionList) {
            section.mAdapter.unregisterDataSetObserver(observer);
        }
    }

    public void onOpenItemChanged(OpenableListAdapter adapter) {
        int position = adapter.getOpenPosition();
        // An open position of -1 means nothing is open. Otherwise every other section is closed.
        // The list is redrawn in both cases.
        if (position != -1) {
            for (Section section : mSectionList) {
                if (section.mAdapter != adapter) {
                    section.mAdapter.setOpenPosition(-1);
                }
            }
        }
        
        notifyDataSetChanged();
    }

    static class Section {
        int mSectionType;
        OpenableListAdapter mAdapter;
        public void setCaption(int caption) {
            mSectionType = caption;
        }
        
        public void setAdapter(OpenableListAdapter adapter) {
            mAdapter = adapter;
        }
        
        Section(int caption, OpenableListAdapter adapter) {
            mSectionType = caption;
            mAdapter = adapter;
        }
    }
}

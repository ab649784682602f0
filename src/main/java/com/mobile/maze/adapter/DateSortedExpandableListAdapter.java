package com.mobile.maze.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.mobile.maze.R;
import com.mobile.maze.view.RecordHeaderView;

import java.util.Calendar;

/**
 * Groups the rows of a cursor sorted by "last_modification" (newest first) into date bins:
 * today, yesterday, the last seven days and earlier. Only bins that hold rows become groups, and
 * group headers are RecordHeaderViews. When the cursor's data changes, it is queried again and the
 * groups are rebuilt.
 */
public abstract class DateSortedExpandableListAdapter extends BaseExpandableListAdapter {

    private static final int BIN_TODAY = 0;
    private static final int BIN_YESTERDAY = 1;
    private static final int BIN_LAST_SEVEN_DAYS = 2;
    private static final int BIN_EARLIER = 3;
    private static final int BIN_COUNT = 4;

    private static final int[] BIN_LABELS = {
        R.string.history_today, R.string.history_yesterday, R.string.history_last_seven_days,
        R.string.history_earlier
    };

    protected Context mContext;
    private Cursor mCursor;
    private int mDateIndex;
    private int mIdIndex;

    /**
     * The bin of each group, and the number of rows in it.
     */
    private int[] mGroupBins;
    private int[] mGroupSizes;

    public DateSortedExpandableListAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mDateIndex = cursor.getColumnIndexOrThrow("last_modification");
        mIdIndex = cursor.getColumnIndexOrThrow("_id");
        cursor.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (!mCursor.isClosed()) {
                    mCursor.requery();
                    buildGroups();
                    notifyDataSetChanged();
                }
            }
        });
        buildGroups();
    }

    private void buildGroups() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -5);
        long sevenDaysAgo = calendar.getTimeInMillis();

        int[] binSizes = new int[BIN_COUNT];
        if (mCursor.moveToFirst()) {
            do {
                long date = mCursor.getLong(mDateIndex);
                if (date >= today) {
                    binSizes[BIN_TODAY]++;
                } else if (date >= yesterday) {
                    binSizes[BIN_YESTERDAY]++;
                } else if (date >= sevenDaysAgo) {
                    binSizes[BIN_LAST_SEVEN_DAYS]++;
                } else {
                    binSizes[BIN_EARLIER]++;
                }
            } while (mCursor.moveToNext());
        }

        int groupCount = 0;
        for (int size : binSizes) {
            if (size > 0) {
                groupCount++;
            }
        }
        mGroupBins = new int[groupCount];
        mGroupSizes = new int[groupCount];
        int group = 0;
        for (int bin = 0; bin < BIN_COUNT; bin++) {
            if (binSizes[bin] > 0) {
                mGroupBins[group] = bin;
                mGroupSizes[group] = binSizes[bin];
                group++;
            }
        }
    }

    /**
     * Moves the cursor to the row shown at this child position; false if there is none.
     */
    public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
        int position = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            position += mGroupSizes[i];
        }
        return mCursor.moveToPosition(position);
    }

    @Override
    public int getGroupCount() {
        return mGroupSizes.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupSizes[groupPosition];
    }

    /**
     * The group's label.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mContext.getString(BIN_LABELS[mGroupBins[groupPosition]]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mGroupBins[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (moveCursorToChildPosition(groupPosition, childPosition)) {
            return mCursor.getLong(mIdIndex);
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RecordHeaderView header = convertView instanceof RecordHeaderView ? (RecordHeaderView) convertView
                : new RecordHeaderView(mContext);
        header.setLabel((String) getGroup(groupPosition));
        header.setGroupPosition(groupPosition);
        return header;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Expandable list adapter that shows record rows grouped by date, building a MyRecordItem for each
 * child from the cursor row it points to.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.model.MyRecord;
import com.mobile.maze.view.MyRecordItem;

public class MyRecordAdapter extends DateSortedExpandableListAdapter {

    public static final String[] PROJECTION = {
        "_id", "_data", "icon_url",
        "title",
        "type",
        "last_modification",
        "content_id"
    };

    /**
     * A reference to the cursor given at construction, which getChildView reads each row from.
     */
    private Cursor mCursor;

    public MyRecordAdapter(Context context, Cursor c) {
        super(context, c);
        mCursor = c;
    }

    private Cursor getCursor() {
        return mCursor;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // A new item is made only when there is no view to reuse.
        if (convertView == null) {
            convertView = new MyRecordItem(mContext);
        }

        // Binds only when the cursor reaches the child; otherwise the view is returned as it was,
        // so a reused item still shows its earlier row.
        if (moveCursorToChildPosition(groupPosition, childPosition)) {
            if (convertView instanceof MyRecordItem) {
                MyRecordItem item = (MyRecordItem) convertView;
                MyRecord info = new MyRecord(getCursor());
                item.bind(info,isLastChild);
            }
        }
        return convertView;
    }

}

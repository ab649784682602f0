package com.mobile.maze.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.R;
import com.mobile.maze.model.FollowItem;

/**
 * The followed series over a Follow.CONTENT_URI cursor, one my_follow_list_item row each. The
 * cursor is queried again when the follows change, so an unfollowed row leaves the list.
 */
public class FollowListAdapter extends CursorAdapter {

    public FollowListAdapter(Context context, Cursor c) {
        super(context, c, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.my_follow_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        new FollowItem(cursor).bindView(view);
    }
}

/*
 * Pager adapter with two pages, a VIP friend list at index 0 and a friend ground list at index 1,
 * whose titles come from string resources.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.View;

import com.mobile.maze.R;
import com.mobile.maze.view.FriendGroundListView;
import com.mobile.maze.view.FriendVipListView;
import com.mobile.maze.widget.CatchedListView;

public class FriendAdapter extends BasePagerAdapter {
    private String[] mTitles;
    private Context mContext;
    public FriendAdapter(Context context) {
        super(context);
        mContext = context;
        // The array length fixes the page count that getCount reports.
        mTitles = new String[2];
        mTitles[0] = mContext.getString(R.string.friend_top);
        mTitles[1] = mContext.getString(R.string.friend_ground);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    protected View createView(int position) {
        CatchedListView view = null;
        // Positions outside 0 to 1 return null instead of a view.
        if (position >= 0 && position < mTitles.length) {
            switch (position) {
                case 0:
                    view = new FriendVipListView(mContext);
                    break;
                case 1:
                    view = new FriendGroundListView(mContext);
                    break;
                default:
                    throw new IllegalArgumentException("invalid position to createView!");
            }
        }
        return view;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }   
}

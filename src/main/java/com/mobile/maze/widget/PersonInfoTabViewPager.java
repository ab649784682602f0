/*
 * A tab bar that swaps in a counter layout for friend profile tabs. Until initIfNeed supplies a
 * FriendInfo, or if it supplies null, every tab uses the default view; only tabs created after
 * that call get person_tab_item.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.model.FriendInfo;

public class PersonInfoTabViewPager extends TabViewPager {

    private FriendInfo mFriendInfo;

    public PersonInfoTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void initIfNeed(FriendInfo friendInfo) {
        mFriendInfo = friendInfo;
    }

    @Override
    public View createTabView(CharSequence title) {
        View tabView;
        if (mFriendInfo == null) {
            tabView = super.createTabView(title);
        } else {
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.person_tab_item, null);
            TextView numberTv = (TextView) tabView.findViewById(R.id.number);
            TextView largeNameTv = (TextView) tabView.findViewById(R.id.name_large);
            TextView smallNameTv = (TextView) tabView.findViewById(R.id.name_small);
            // Titles are matched literally against all, video and novel. A title that is not a
            // String, such as styled text, never equals these and gets the default view, as does
            // any other title.
            if ("all".equals(title)) {
                // The all tab shows only the large name view, whose text is not set here; the
                // video and novel tabs show a count from FriendInfo next to a small label.
                numberTv.setVisibility(View.GONE);
                largeNameTv.setVisibility(View.VISIBLE);
                smallNameTv.setVisibility(View.GONE);
            } else if ("video".equals(title)) {
                numberTv.setVisibility(View.VISIBLE);
                largeNameTv.setVisibility(View.GONE);
                smallNameTv.setVisibility(View.VISIBLE);
                numberTv.setText(String.valueOf(mFriendInfo.getVideoCount()));
                smallNameTv.setText(getContext().getString(R.string.video_title));
            } else if ("novel".equals(title)) {
                numberTv.setVisibility(View.VISIBLE);
                largeNameTv.setVisibility(View.GONE);
                smallNameTv.setVisibility(View.VISIBLE);
                numberTv.setText(String.valueOf(mFriendInfo.getNovelCount()));
                smallNameTv.setText(getContext().getString(R.string.novel_title));
            } else {
                tabView = super.createTabView(title);
            }
        }
        return tabView;
    }

}

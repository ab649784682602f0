/*
 * A history row that shows one MyRecord's title, icon and time, and either opens the record or
 * deletes it when tapped. The row and its delete button share one click handler, which tells them
 * apart by identity. bind must run before any click, since onClick reads the record that bind
 * stores.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.MyRecord;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.widget.RemoteImageView;

public class MyRecordItem extends RelativeLayout implements View.OnClickListener {

    private MyRecord mRecord;

    private RemoteImageView mIcon;
    private TextView mTitle, mDate;
    private View mDeleteBtn;
    private View mTimeLine;

    /**
     * Inflates the row layout into this view itself and looks up the children once, so bind only
     * updates them.
     */
    public MyRecordItem(Context context) {
        super(context);
        inflate(context, R.layout.my_record_list_item, this);
        this.setBackgroundResource(R.drawable.k_main_bg);

        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (RemoteImageView) findViewById(R.id.icon);
        mDate = (TextView) findViewById(R.id.date);

        mDeleteBtn = findViewById(R.id.btn_delete_record);
        mDeleteBtn.setOnClickListener(this);
        setOnClickListener(this);

        mTimeLine = findViewById(R.id.time_line);
    }

    public void bind(final MyRecord record, final boolean isLastChild) {
        mRecord = record;
        mTitle.setText(record.getTitle());
        // The default icon is set first so a reused row drops the previous record's image; a URL
        // is loaded only when it is non-empty.
        mIcon.setImageResource(R.drawable.default_image_port);
        String iconUrl = record.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            mIcon.setImageUrl(iconUrl, Configuration.HOT_VIDEO_ICON);
        }

        long date = record.lastMod;
        // Times later than DateUtil.yesterday() get the short description, older ones the full
        // description.
        if (DateUtil.yesterday() < date) {
            mDate.setText(DateUtil.getSimpleTimeDescription(date));
        } else {
            mDate.setText(DateUtil.getTimeDescription(date));
        }

        // The time line is 76dp tall on the last row and 82dp on the others.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTimeLine.getLayoutParams();
        if(isLastChild)
            params.height = DensityUtil.getInstance().dipToPx(76.f);
        else
            params.height = DensityUtil.getInstance().dipToPx(82.f);
    }

    @Override
    public void onClick(View v) {
        // A tap on the row opens the record; a tap on delete logs an event, removes the record by
        // id through the content resolver, then has PlayUtils delete a cache.
        if (v.equals(this)) {
            mRecord.handleClick(getContext());
        } else if (v.equals(mDeleteBtn)) {
            LorviRenAnalytics.trackEvent("my_center", "click_history_delete", mRecord.getLabel());
            Records.delete(getContext().getContentResolver(), mRecord.id);
            PlayUtils.deleteQvodCache();
        }
    }
}

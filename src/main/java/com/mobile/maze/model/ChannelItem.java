/*
 * A video channel entry parsed from JSON, holding a title, a category id, an icon URL and a list
 * of filters; it can be parceled, drawn into a cell and tapped. bindView fills the cell and
 * registers the item as the cell's click listener. onClick then passes the whole item to
 * VideoChannelActivity in an intent extra and logs an analytics event named after the category's
 * VideoType.
 */
package com.mobile.maze.model;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.eshore.util.RemoteImageLoader.Image_Type;
import com.mobile.maze.R;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.VideoChannelActivity;
import com.mobile.maze.widget.RemoteImageView;
import com.mobile.maze.widget.VideoFilterView.Filter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelItem implements Parcelable, View.OnClickListener {

    private String mTitle;

    private String mCategoryId;

    private String mIconUrl;

    /**
     * Starts empty; after unparceling it holds whatever list readArrayList returned.
     */
    private ArrayList<Filter> mFilters = new ArrayList<Filter>();

    /**
     * Field order mirrors writeToParcel; the filters are read with Filter's class loader so their
     * parceled form can be resolved.
     */
    public ChannelItem(Parcel source) {

        mTitle = source.readString();
        mCategoryId = source.readString();
        mIconUrl = source.readString();
        mFilters = source.readArrayList(Filter.class.getClassLoader());
    }

    public ChannelItem(JSONObject json) {
        if (json != null) {
            mTitle = json.optString("text");
            mCategoryId = json.optString("id");
            mIconUrl = json.optString("icon_url");
            // Each array element becomes a Filter; an element that is not an object reaches the
            // Filter constructor as null.
            JSONArray filtersJson = json.optJSONArray("filters");
            if (filtersJson != null) {
                for (int i = 0, size = filtersJson.length(); i < size; i++) {
                    mFilters.add(new Filter(filtersJson.optJSONObject(i)));
                }
            }
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public ArrayList<Filter> getFilters() {
        return mFilters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True as soon as one filter is non-empty; a null, empty or all-empty list gives false.
     */
    public boolean hasFilters() {

        boolean hasFilters = false;

        if (mFilters != null && mFilters.size() != 0) {
            for (Filter filter : mFilters) {
                if (!filter.isEmpty()) {
                    hasFilters = true;
                    break;
                }
            }
        }
        return hasFilters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mTitle);
        dest.writeString(mCategoryId);
        dest.writeString(mIconUrl);
        dest.writeList(mFilters);
    }

    public void bindView(View view) {

        if (view != null) {

            RemoteImageView ivCoverImage = (RemoteImageView) view.findViewById(R.id.iv_cover_image);

            // prefer a bundled drawable named after the category over the remote icon
            Resources resources = view.getResources();
            // getIdentifier returns 0 when no drawable named after the category exists; category
            // "2", for example, looks up channel_2.
            int defaultId = resources.getIdentifier("channel_" + getCategoryId(), "drawable", view.getContext().getPackageName());

            if (defaultId != 0) {
                ivCoverImage.setDefaultImage(defaultId);
                // The remote icon URL is not passed here; the bundled drawable is set as the
                // default image.
                ivCoverImage.setImageUrl("", Image_Type.ICON);
            } else {
                ivCoverImage.setDefaultImage(R.drawable.default_icon);
                ivCoverImage.setImageUrl(getIconUrl(), Image_Type.ICON);

            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(getTitle());

            view.setOnClickListener(this);
        }

    }

    public static final Parcelable.Creator<ChannelItem> CREATOR = new Parcelable.Creator<ChannelItem>() {

        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {

            return new ChannelItem[size];
        }
    };

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(v.getContext(), VideoChannelActivity.class);
        intent.putExtra("extra_channel_item", this);
        // NEW_TASK lets startActivity work even when the view's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);

        // The category id must be a decimal integer string, or parseInt throws after the activity
        // has already been started.
        LorviRenAnalytics.trackEvent("click_tab", "channel_"
                + VideoType.fromCategoryId(Integer.parseInt(getCategoryId())).getTitle());
    }
}

/*
 * Builds a vertical stack of horizontal option rows, one per non-empty filter group, and reports
 * the combined selection to a listener when the user picks a different option. Each Filter holds
 * its options and a current index. The adapter's click handler updates that index, redraws the row
 * and calls notifyFilterClick, which builds an ApkStore.VideoFilter from every group's current
 * value. Filter and FilterItem can be parsed from JSON, or written to and read from a Parcel in
 * matching field order.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFilterView extends LinearLayout {
  private int mContainerHorizontalPadding;
  private int mContainerVerticalPadding;

  /**
   * Holds only the rows actually added; its size decides whether the whole container is shown.
   */
  private ArrayList<HorizontalListView> mFilterView = new ArrayList<HorizontalListView>();
  private ArrayList<Filter> mFilters = new ArrayList<Filter>();
  private WeakReference<OnSelectionChangedListener> mOnSelectionChangedListenerWeakRef;

  private Context mContext;
  private VideoType mVideoType;

  /**
   * 视频筛选监听事件
   */
  public interface OnSelectionChangedListener {
    public void onSelectionChanged(ApkStore.VideoFilter filters);
  }

  public VideoFilterView(Context context, VideoType videoType, ArrayList<Filter> filters) {
    super(context);
    mContext = context;
    mVideoType = videoType;

    mFilters.clear();
    mFilters.addAll(filters);

    initResources(context);
    initViews(context);
  }

  /**
   * A null listener is ignored and leaves any earlier one in place. Only a weak reference is kept,
   * so the caller must hold the listener itself or callbacks stop once it is collected.
   */
  public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
    if (listener != null) {
      mOnSelectionChangedListenerWeakRef = new WeakReference<OnSelectionChangedListener>(listener);
    }
  }

  private OnSelectionChangedListener getOnSelectionChangedListener() {
    return mOnSelectionChangedListenerWeakRef != null ? mOnSelectionChangedListenerWeakRef.get() : null;
  }

  private void initViews(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundResource(R.drawable.video_filter_container_bg);
    setPadding(mContainerHorizontalPadding, mContainerVerticalPadding, mContainerHorizontalPadding,
        mContainerVerticalPadding);

    if (mFilters != null && mFilters.size() > 0) {
      createFilterView();
    }
  }

  private void createFilterView() {
    mFilterView.clear();
    for (Filter filter : mFilters) {
      if (!filter.isEmpty()) {
        HorizontalListView filterListView = new HorizontalListView(mContext);
        filterListView.setAdapter(new FilterListViewAdapter(mContext, filter));
        // Each row is 33dp tall, converted to pixels for the device density.
        addView(filterListView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.getInstance().dipToPx(33.0F)));
        mFilterView.add(filterListView);
      }
    }

    // When every group is empty no rows exist, and the container is hidden so its padded
    // background does not show.
    if (mFilterView.size() <= 0) {
      this.setVisibility(GONE);
    } else {
      this.setVisibility(VISIBLE);
    }

  }

  private void initResources(Context context) {
    Resources res = context.getResources();
    mContainerHorizontalPadding = res.getDimensionPixelOffset(R.dimen.video_filter_container_h_padding);
    mContainerVerticalPadding = res.getDimensionPixelOffset(R.dimen.video_filter_container_v_padding);
  }

  /**
   * Sends a callback only when at least one group's index really changed, so tapping the already
   * selected option sends nothing.
   */
  private final void notifyFilterClick() {
    OnSelectionChangedListener listener = getOnSelectionChangedListener();
    if (listener != null) {
      if (needToRefresh()) {
        ApkStore.VideoFilter videoFilter = new ApkStore.VideoFilter(mVideoType);

        for (Filter filter : mFilters) {
          // The changed group's title is read before getCurrent below, because getCurrent clears
          // the refresh flag; the loop therefore also leaves every flag reset. For example,
          // picking index 2 in the second group sets only that group's flag, so the click value is
          // that option's title.
          if (filter.needToRefresh()) {
            videoFilter.setClickValue(filter.getCurrent().getTitle());
          }

          FilterItem current = filter.getCurrent();
          // A group without options has no current item and adds no parameter.
          if (current != null) {
            videoFilter.addFilter(filter.getApiParameterName(), current.getValue());
          }
        }

        listener.onSelectionChanged(videoFilter);
      }
    }
  }

  private boolean needToRefresh() {
    if (mFilters != null && mFilters.size() > 0) {
      for (Filter filter : mFilters) {
        if (filter.needToRefresh()) {
          return true;
        }
      }
    }

    return false;
  }

  private class FilterListViewAdapter extends BaseAdapter implements OnClickListener {
    private com.mobile.maze.widget.VideoFilterView.Filter mData;
    private Context mContext;

    public FilterListViewAdapter(Context context, com.mobile.maze.widget.VideoFilterView.Filter filter) {
      mContext = context;
      mData = filter;
    }

    @Override
    public int getCount() {
      return mData.getFilters().size();
    }

    @Override
    public Object getItem(int position) {
      return mData.getFilters().get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_item, parent, false);
      }

      FilterItem item = mData.getFilters().get(position);

      item.bindView(convertView);

      // Row views are recycled, so the selected state is set in both directions for every
      // position.
      if (mData.getCurrentIndex() == position) {
        convertView.setSelected(true);
      } else {
        convertView.setSelected(false);
      }

      convertView.setOnClickListener(this);
      // The position is stored on the view so the one shared click handler knows which option was
      // tapped.
      convertView.setTag(R.id.tag_key_index, position);

      return convertView;
    }

    @Override
    public void onClick(View v) {
      if (v != null) {
        int index = (Integer) v.getTag(R.id.tag_key_index);
        mData.setCurrentIndex(index);
        // Redraws the row so that only the newly chosen option appears selected.
        notifyDataSetChanged();

        notifyFilterClick();
      }
    }
  }

  public static class Filter implements Parcelable {
    /**
     * Starts at the first option. Callers must pass an index within the option list, because
     * getCurrent uses it directly.
     */
    private int currentIndex = 0;
    private String title;
    private String apiParameterName;
    private ArrayList<FilterItem> filters;
    /**
     * Set when the index changes to a different value, and cleared by getCurrent, which marks the
     * change as consumed.
     */
    private boolean needToRefresh = false;

    public Filter(JSONObject jsonObject) {
      if (jsonObject != null) {
        title = jsonObject.optString("text");
        apiParameterName = jsonObject.optString("paramter_name");
        JSONArray currentFilters = jsonObject.optJSONArray("values");
        if (currentFilters != null) {
          filters = new ArrayList<FilterItem>();
          for (int i = 0, size = currentFilters.length(); i < size; i++) {
            // A null array entry still yields a FilterItem, with a null title and value.
            FilterItem categoryItem = new FilterItem(currentFilters.optJSONObject(i));
            filters.add(categoryItem);
          }
        }
      }
    }

    public String getTitle() {
      return title;
    }

    public String getApiParameterName() {
      return apiParameterName;
    }

    /**
     * Reading the current item also consumes any pending change, so needToRefresh returns false
     * afterwards.
     */
    public final FilterItem getCurrent() {
      FilterItem filter = null;
      if (filters != null && filters.size() > 0) {
        needToRefresh = false;
        filter = filters.get(currentIndex);
      }

      return filter;
    }

    public final int getCurrentIndex() {
      return currentIndex;
    }

    public final void setCurrentIndex(int currentIndex) {
      // Setting the same index again leaves the flag unchanged, so repeating a click does not
      // trigger a refresh.
      if (currentIndex != this.currentIndex) {
        needToRefresh = true;
      }

      this.currentIndex = currentIndex;
    }

    public boolean needToRefresh() {
      return needToRefresh;
    }

    public ArrayList<FilterItem> getFilters() {
      return filters;
    }

    /**
     * A group missing its title, its parameter name or its options counts as empty and gets no
     * row.
     */
    public boolean isEmpty() {
      return TextUtils.isEmpty(title) || TextUtils.isEmpty(apiParameterName) || filters == null || filters.size() <= 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(title);
      dest.writeString(apiParameterName);
      dest.writeList(filters);
      dest.writeInt(currentIndex);
      // The boolean is stored as 1 or 0 and is read back by comparing with 1.
      dest.writeInt(needToRefresh ? 1 : 0);
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {

      @Override
      public Filter createFromParcel(Parcel source) {
        return new Filter(source);
      }

      @Override
      public Filter[] newArray(int size) {
        return new Filter[size];
      }
    };

    public Filter(Parcel source) {
      title = source.readString();
      apiParameterName = source.readString();
      // The FilterItem class loader lets the list entries be rebuilt through FilterItem.CREATOR.
      filters = source.readArrayList(FilterItem.class.getClassLoader());
      currentIndex = source.readInt();
      needToRefresh = source.readInt() == 1;
    }
  }

  public static class FilterItem implements Parcelable {
    private String title;
    private String value;

    public FilterItem(JSONObject jsonObject) {
      if (jsonObject != null) {
        title = jsonObject.optString("text");
        value = jsonObject.optString("value");
      }
    }

    public String getTitle() {
      return title;
    }

    public String getValue() {
      return value;
    }

    public void bindView(View view) {
      // Only a TextView receives the title; any other view is left unchanged.
      if (view != null && view instanceof TextView) {
        ((TextView) view).setText(getTitle());
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Order must match the Parcel constructor: title first, then value.
      dest.writeString(title);
      dest.writeString(value);
    }

    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {

      @Override
      public FilterItem createFromParcel(Parcel source) {
        return new FilterItem(source);
      }

      @Override
      public FilterItem[] newArray(int size) {
        return new FilterItem[size];
      }
    };

    public FilterItem(Parcel source) {
      title = source.readString();
      value = source.readString();
    }
  }
}

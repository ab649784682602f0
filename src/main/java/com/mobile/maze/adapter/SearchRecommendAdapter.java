/*
 * Search suggestion dropdown. Matching history entries come first, followed by keywords suggested
 * by the store. setKeyword asks the store for suggestions, and onSuccess installs the result
 * unless cancelLastRequest has marked the request out of date. Each row stores its position in a
 * view tag; click handlers map that position back through getItem. A row click goes to the weakly
 * held listener together with a history flag. The delete button removes a history entry and
 * requests suggestions again for the same keyword.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.SearchAutomaticItem;
import com.mobile.maze.search.SearchHistoryDB;
import com.mobile.maze.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * Search Suggestions adapter
 */
public class SearchRecommendAdapter extends BaseAdapter
        implements ApkStore.SearchRecommendListener {
    private static final String TAG = SearchRecommendAdapter.class.getSimpleName();
    private final static int VIEW_TYPE_HISTORY = 0;
    private final static int VIEW_TYPE_RECOMMEND_KEYWORD = 1;


    private SearchAutomaticItem mItem;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A weak reference, so this adapter does not keep the listener alive.
     */
    private WeakReference<RecommendKeywordClickListener> mRecommendKeywordClickListener;
    private ApkStore mApkStore;
    private String mSearchKeyword = "";
    /**
     * True when the current search text no longer matches the last requested keyword; onSuccess
     * then ignores the incoming result.
     */
    private boolean mCanceled = false;

    private View.OnClickListener mDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The position tag is set in getView. After the delete, the store is queried again and
            // the refreshed list arrives through onSuccess.
            int position = (Integer) v.getTag();
            String historyKeyWord = (String) getItem(position);
            if (!TextUtils.isEmpty(historyKeyWord)) {
                SearchHistoryDB.get(mContext).deleteByContent(historyKeyWord);
                setKeyword(mSearchKeyword);
                LorviRenAnalytics.trackEvent("search",
                        "smartbox_history_delete", historyKeyWord);
            }
        }
    };

    /**
     * Click the drop-down list of match key
     */
    private View.OnClickListener mSearchKeywordOnClickListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // getView always sets this flag on rows, and it is unboxed when passed to the
            // listener.
            Boolean isHistory = (Boolean) v.getTag(R.id.is_history);
            Object obj = getItem(position);
            if (obj != null) {
                String searchRecommend = (String) obj;
                if (mRecommendKeywordClickListener != null) {
                    RecommendKeywordClickListener hotKeywordClickListener =
                            mRecommendKeywordClickListener.get();
                    if (hotKeywordClickListener != null) {
                        hotKeywordClickListener.onRecommendKeywordClick(searchRecommend, isHistory);
                    }
                }
            }
        }
    };

    public SearchRecommendAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mApkStore = ApkStore.getStore(mContext);
        mApkStore.setSearchRecommendListener(this);
    }

    @Override
    public int getCount() {
        // No result yet gives zero rows; otherwise the count is history entries plus suggested
        // keywords.
        return mItem == null ? 0
                : (mItem.getMatchedKeywords().size() + mItem.getMatchedHistory().size());
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // An out-of-range position returns null, which the click handlers check for.
        if (position < 0 || position >= getCount())
            return obj;

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HISTORY:
                // History fills positions 0 to h-1 and keywords start at h. With 2 history entries
                // and 3 keywords, position 3 maps to keyword index 1.
                obj = mItem.getMatchedHistory().get(position);
                break;
            case VIEW_TYPE_RECOMMEND_KEYWORD:
                obj = mItem.getMatchedKeywords().get(position - getMatchedHistorySize());
                break;
        }
        return obj;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position < 0 || position >= getCount())
            return type;
        int historySize = getMatchedHistorySize();
        int recommendKeywordSize = getMatchedKeywordsSize();
        // An out-of-range position yields -1, and getView then returns convertView unchanged.
        if (historySize > 0 && position < historySize) {
            type = VIEW_TYPE_HISTORY;
        } else if (recommendKeywordSize > 0
                && (position - historySize) < recommendKeywordSize) {
            type = VIEW_TYPE_RECOMMEND_KEYWORD;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle history rows and keyword rows separately, since they
        // use different layouts.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position >= 0 && position < getCount() ? position : -1;
    }

    private int getMatchedHistorySize() {
        return mItem.getMatchedHistory().size();
    }

    private int getMatchedKeywordsSize() {
        return mItem.getMatchedKeywords().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HISTORY:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_history_item, null);
                }
                TextView tvText = (TextView) convertView.findViewById(R.id.text);
                tvText.setText(String.valueOf(getItem(position)));
                ImageView ivDelete = (ImageView) convertView.findViewById(R.id.btn_delete);
                // The delete button and the row each carry the position, so both handlers can
                // resolve the same entry.
                ivDelete.setTag(position);
                ivDelete.setOnClickListener(mDeleteOnClickListener);
                // keyword
                convertView.setTag(position);
                convertView.setTag(R.id.is_history, true);
                convertView.setOnClickListener(mSearchKeywordOnClickListener);
                break;
            case VIEW_TYPE_RECOMMEND_KEYWORD:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_recomend_item, null);
                }
                TextView tvKeyword = (TextView) convertView.findViewById(R.id.text);
                tvKeyword.setText(String.valueOf(getItem(position)));

                convertView.setTag(position);
                convertView.setTag(R.id.is_history, false);
                convertView.setOnClickListener(mSearchKeywordOnClickListener);
                break;
        }
        return convertView;
    }

    public void setKeywordClickListener(RecommendKeywordClickListener listener) {
        if (listener == null)
            return;
        mRecommendKeywordClickListener = new WeakReference<RecommendKeywordClickListener>(listener);
    }

    /**
     * input text
     */
    public void setKeyword(String keyword) {
        mSearchKeyword = keyword;
        mApkStore.getSearchRecommend(keyword);
        // Each new request starts out not cancelled.
        mCanceled = false;
    }

    /**
     * the last request is canceled
     */
    public void cancelLastRequest(String searchText) {
        if (searchText != null) {
            // Cancelled when the text differs from the requested keyword; matching text clears the
            // flag again. A null text leaves the flag as it is.
            mCanceled = !searchText.equals(mSearchKeyword);
        }
    }

    /**
     * Search Suggestions callback
     */
    @Override
    public void onSuccess(SearchAutomaticItem item) {
        if (!mCanceled) {
            mItem = item;
            // A null result empties the list; the "show" event is logged only for a non-null
            // result.
            if (mItem != null) {
                LorviRenAnalytics.trackEvent("search",
                        "smartbox", "show");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onFail() {
        // A failure is only logged, and the current suggestions stay on screen.
        LogUtil.i(TAG, "fail to get search recommend ! ");
    }

    @Override
    public void onCancel() {
        LogUtil.i(TAG, "cancel last search recommend ! ");
    }

    public interface RecommendKeywordClickListener {
        void onRecommendKeywordClick(String keyword, boolean isHistory);
    }
}

/*
 * Runs the search screen, which shows one of three views at a time: hot keywords, a suggestion
 * list, or a tabbed result pager. Typing drives the mode. Non-empty text switches to suggestions
 * and schedules a debounced fetch through FetchRecommendKeywordHandler, and empty text returns to
 * hot keywords. Keyword and suggestion clicks set a one-shot flag before writing the text, so the
 * resulting text-change callback skips the suggestion fetch, and then they search directly.
 * onStartSearch is the single search path: it checks the network, hides the keyboard, trims the
 * query, logs analytics tagged with mSearchMethod, shows results and saves the keyword to search
 * history.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.adapter.SearchPagerAdapter;
import com.mobile.maze.adapter.SearchRecommendAdapter;
import com.mobile.maze.search.SearchHistoryDB;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.NetworkUtil;
import com.mobile.maze.view.SearchKeywordView;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.TabViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements
		ShowProgressDialogInterface,
		SearchKeywordView.KeywordClickListener,
		SearchRecommendAdapter.RecommendKeywordClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Tags each search with how it was started; toString returns the string given to the
	 * constructor, so KEYWORD yields "keyword", which onStartSearch sends as an analytics label.
	 */
	private enum SEARCH_METHOD {
		ORDINARY("ordinary"), // normal search
		KEYWORD("keyword"), // keyword on Search page search
		QUICK_SEARCH("smartbox"), // list item on Drop down menu search
		QUICK_SEARCH_HISTORY("smartbox_history"); // history on Drop down menu
													// search

		private SEARCH_METHOD(String value) {
			mValue = value;
		}

		@Override
		public String toString() {
			return mValue;
		}

		private String mValue;
	};

	private InputMethodManager mImm;

	private EditText mSearchText;
	private View mClearTextView;
	private ListView mSearchRecommendView;

	/**
	 * One-shot flag set just before the activity writes text into the box itself; afterTextChanged
	 * consumes it through takeAutoSetText, so that programmatic text neither switches to
	 * suggestion mode nor schedules a fetch.
	 */
	private boolean mAutoSetTextToSearchEditText = false;

	/**
	 * Each search entry point assigns this just before calling onStartSearch, which reads it only
	 * for analytics; otherwise it keeps its last value.
	 */
	private SEARCH_METHOD mSearchMethod = SEARCH_METHOD.ORDINARY;

	public interface SearchTextChangeListener {
		void onSearchTextChanged(String text);
	}

	/**
	 * Listeners are held weakly; a cleared reference is skipped during notification but stays in
	 * the list.
	 */
	private ArrayList<WeakReference<SearchTextChangeListener>> mSearchTextChangeListeners = new ArrayList<WeakReference<SearchTextChangeListener>>();

	private TabViewPager mResultPager;
	private SearchPagerAdapter mResultAdapter;

	private SearchKeywordView mHotKeywordView;
	private SearchRecommendAdapter mSearchRecommendAdapter;

	private static final int MODE_HOT_KEYWORDS = 1;
	private static final int MODE_SEARCH_RESULT = 2;
	private static final int MODE_SEARCH_AUTO_COMPLETE = 3;

	/**
	 * Starts at 0, which matches no mode constant, so the first setViewMode call in onCreate
	 * always applies visibilities.
	 */
	private int mViewMode;

	private CustomProgressView mLoadingAnim;
	
	/**
	 * Debounce delay: each keystroke removes the pending fetch and reschedules it, so with
	 * keystrokes 100 ms apart only the last text reaches the adapter, 300 ms after typing stops.
	 */
	private static final int MIN_REQUEST_DELAY_MS = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mClearTextView = findViewById(R.id.clearText);

		mSearchText = (EditText) findViewById(R.id.searchText);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {		
				if (s.length() > 0) {
					mClearTextView.setVisibility(View.VISIBLE);
					// Text written by onKeywordClick or onRecommendKeywordClick consumes the flag
					// here and skips suggestions, because those paths go straight to
					// onStartSearch.
					if (!takeAutoSetText()) {
						setViewMode(MODE_SEARCH_AUTO_COMPLETE);
						
						String queryString = s.toString();
						// Drops any fetch still queued so that only the latest text is requested.
						mFetchRecommendKeywordHandler.removeMessages(WHAT_FETCH_RECOMMEND_KEYWORD);
						Message message = mFetchRecommendKeywordHandler.obtainMessage(WHAT_FETCH_RECOMMEND_KEYWORD, queryString);
						mFetchRecommendKeywordHandler.sendMessageDelayed(message, MIN_REQUEST_DELAY_MS);
					}
				} else {
					mClearTextView.setVisibility(View.GONE);
					setViewMode(MODE_HOT_KEYWORDS);
				}
				// Runs on every change, empty text included, with the current text, after the mode
				// switch above.
				mSearchRecommendAdapter.cancelLastRequest(s.toString());
				notifySearchTextChanged(s.toString());
			}
		});
		// Tapping the box re-derives the mode from its text; for non-empty text the fetch is sent
		// at once, without the typing delay.
		mSearchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String q = mSearchText.getText().toString();
				if (TextUtils.isEmpty(q)) {
					setViewMode(MODE_HOT_KEYWORDS);
				} else {
					setViewMode(MODE_SEARCH_AUTO_COMPLETE);
					mFetchRecommendKeywordHandler.removeMessages(WHAT_FETCH_RECOMMEND_KEYWORD);
					Message message = mFetchRecommendKeywordHandler.obtainMessage(WHAT_FETCH_RECOMMEND_KEYWORD, q);
					mFetchRecommendKeywordHandler.sendMessage(message);
				}
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty text returns false so the editor action is not consumed; otherwise an
				// ordinary search runs and the action is consumed.
				if (TextUtils.isEmpty(v.getText())) {
					return false;
				}

				onSearch(v);
				return true;
			}
		});

		mResultPager = (TabViewPager) findViewById(R.id.tab_pager);
		mResultAdapter = new SearchPagerAdapter(this);
		// With only one page, the tab strip is hidden.
		if (mResultAdapter.getCount() < 2) {
			mResultPager.findViewById(android.R.id.tabs).setVisibility(View.GONE);
		}
		mResultPager.setPagerAdapter(mResultAdapter);

		mHotKeywordView = (SearchKeywordView) findViewById(R.id.frame_hotwords);
		mHotKeywordView.setKeywordClickListener(this);
		mHotKeywordView.setupKeywordView();

		mSearchRecommendView = (ListView) findViewById(R.id.search_recommend);
		mSearchRecommendAdapter = new SearchRecommendAdapter(this);
		mSearchRecommendView.setAdapter(mSearchRecommendAdapter);
		mSearchRecommendAdapter.setKeywordClickListener(this);

		// Also sets mViewMode, which onResume and onBackPressed branch on.
		setViewMode(MODE_HOT_KEYWORDS);
		LorviRenAnalytics.trackEvent("click_tab", "search_entrance");
	}
	
	private static final int WHAT_FETCH_RECOMMEND_KEYWORD = 0;
	/**
	 * Created while the activity is constructed, holding this activity weakly.
	 */
	private FetchRecommendKeywordHandler mFetchRecommendKeywordHandler = new FetchRecommendKeywordHandler(this);
	
	/**
	 * Looks up the activity through the weak reference and drops the message once it is gone;
	 * otherwise the query carried in msg.obj is passed to the suggestion adapter's setKeyword.
	 */
	private class FetchRecommendKeywordHandler extends Handler {

		final WeakReference<SearchActivity> mWeakRef;

		public FetchRecommendKeywordHandler(SearchActivity activity) {
			if (activity == null)
				throw new IllegalArgumentException("activity should not be null");

			mWeakRef = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivity activity = mWeakRef.get();
			if (activity == null) {
				LogUtil.w(TAG, "FetchRecommendKeywordHandler, outer Activity has been GC");
				return;
			}

			switch (msg.what) {
			case WHAT_FETCH_RECOMMEND_KEYWORD:
				String queryString = (String) msg.obj;
				mSearchRecommendAdapter.setKeyword(queryString);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Takes a View so a layout click can call it; onBackPressed passes null. Setting empty text
	 * also runs afterTextChanged's empty branch, so the setViewMode call after it normally finds
	 * the mode already set.
	 */
	public void onClearText(View v) {
		mSearchText.setText("");
		setViewMode(MODE_HOT_KEYWORDS);
	}

	/**
	 * A null listener is ignored; adding the same listener twice means it is notified twice.
	 */
	private void addSearchTextChangeListener(SearchTextChangeListener listener) {
		if (listener != null) {
			mSearchTextChangeListeners.add(new WeakReference<SearchTextChangeListener>(listener));
		}
	}

	private void notifySearchTextChanged(String text) {
		for (WeakReference<SearchTextChangeListener> ref : mSearchTextChangeListeners) {
			SearchTextChangeListener listener = ref.get();
			if (listener != null) {
				listener.onSearchTextChanged(text);
			}
		}
	}

	/**
	 * Returns the flag and resets it, so each setAutoSetText call is seen as true at most once.
	 */
	private boolean takeAutoSetText() {
		boolean v = mAutoSetTextToSearchEditText;
		mAutoSetTextToSearchEditText = false;
		return v;
	}

	private void setAutoSetText() {
		mAutoSetTextToSearchEditText = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return to the screen, suggestions are re-requested for the current text, and the hot
		// keyword view is rebuilt only if it is empty.
		if (MODE_SEARCH_AUTO_COMPLETE == mViewMode) {
			String q = mSearchText.getText().toString();
			if (!TextUtils.isEmpty(q)) {
				mSearchRecommendAdapter.setKeyword(q);
			}
		} else if (MODE_HOT_KEYWORDS == mViewMode) {
			if (mHotKeywordView.isEmpty()) {
				mHotKeywordView.setupKeywordView();
			}
		}
		LorviRenAnalytics.trackEvent("pv", "search");
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise exactly one of the three views is left
	 * visible. Entering suggestion mode also makes sure the adapter exists and hides the loading
	 * view.
	 */
	private void setViewMode(int mode) {
		if (mViewMode != mode) {
			mViewMode = mode;
			if (MODE_HOT_KEYWORDS == mode) {
				mHotKeywordView.setVisibility(View.VISIBLE);
				mResultPager.setVisibility(View.GONE);
				mSearchRecommendView.setVisibility(View.GONE);
			} else if (MODE_SEARCH_RESULT == mode) {
				mHotKeywordView.setVisibility(View.GONE);
				mResultPager.setVisibility(View.VISIBLE);
				mSearchRecommendView.setVisibility(View.GONE);
			} else if (MODE_SEARCH_AUTO_COMPLETE == mode) {
				setupSearchRecommendListView();
				dismissProgressDialog();
				mHotKeywordView.setVisibility(View.GONE);
				mResultPager.setVisibility(View.GONE);
				mSearchRecommendView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onSearch(View v) {
		mSearchMethod = SEARCH_METHOD.ORDINARY;
		onStartSearch();
	}

	/**
	 * The network check comes first, so with no network even an empty query shows the network
	 * toast. The keyboard is hidden and focus cleared before the empty check, so an empty query
	 * still dismisses the keyboard. Trimming means "  maze " is logged, searched and stored as
	 * "maze".
	 */
	public void onStartSearch() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.toast_no_network, Toast.LENGTH_LONG).show();
			LorviRenAnalytics.trackEvent("search", "no_network");
			return;
		}

		if (mImm != null && mImm.isAcceptingText()) {
			mImm.hideSoftInputFromWindow(mSearchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		mSearchText.clearFocus();

		String q = mSearchText.getText().toString().trim();
		if (TextUtils.isEmpty(q)) {
			LorviRenAnalytics.trackEvent("search", "no_keyword");
			Toast.makeText(this, R.string.empty_search_word, Toast.LENGTH_SHORT).show();
			return;
		}
		LorviRenAnalytics.trackEvent("search", "method", mSearchMethod.toString());
		LorviRenAnalytics.trackEvent("search", mSearchMethod.toString(), q);

		// The result view is switched to first; the pager adapter then gets the keyword and is
		// cleared, and the keyword is saved to history.
		setViewMode(MODE_SEARCH_RESULT);

		mResultAdapter.setKeyword(q);
		mResultAdapter.clear();
		SearchHistoryDB.get(this).insertKeyword(q);
	}

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// From results or suggestions, back returns to hot keywords and empties the box; only from
		// hot keywords does it leave the screen, with no transition animation.
		if (mViewMode != MODE_HOT_KEYWORDS) {
			setViewMode(MODE_HOT_KEYWORDS);
			onClearText(null);
		} else {
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}

	}

	@Override
	public View getView() {
		// Looks up the loading view once and caches it in mLoadingAnim.
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
		}
		return mLoadingAnim;
	}

	@Override
	public void showProgressDialog(boolean switchText) {
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) getView();
		}
		// Passing true resets the view's text through initText before it is shown.
		if (switchText) {
			mLoadingAnim.initText();
		}
		mLoadingAnim.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dismissProgressDialog() {
		boolean visible = false;
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) getView();
		}
		// Returns true only when the view was visible and has now been hidden, and false when it
		// was already hidden.
		if (mLoadingAnim.getVisibility() == View.VISIBLE) {
			visible = true;
			mLoadingAnim.setVisibility(View.GONE);
		}
		return visible;
	}

	@Override
	public void onKeywordClick(String keyword) {
		setAutoSetText();

		mSearchText.setText(keyword);
		// Puts the caret after the last character, e.g. position 4 for "maze".
		mSearchText.setSelection(keyword.length());
		mSearchMethod = SEARCH_METHOD.KEYWORD;
		onStartSearch();
	}

	private void setupSearchRecommendListView() {
		// onCreate already builds the adapter, so this creates one only if the field is null.
		if (mSearchRecommendAdapter == null) {
			mSearchRecommendAdapter = new SearchRecommendAdapter(this);
			mSearchRecommendView.setAdapter(mSearchRecommendAdapter);
		}
	}

	@Override
	public void onRecommendKeywordClick(String keyword, boolean history) {
		setAutoSetText();

		mSearchText.setText(keyword);
		mSearchText.setSelection(keyword.length());
		// Suggestion clicks are logged as history or live suggestions depending on the flag.
		mSearchMethod = history ? SEARCH_METHOD.QUICK_SEARCH_HISTORY : SEARCH_METHOD.QUICK_SEARCH;
		onStartSearch();
	}

}

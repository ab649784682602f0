/*
 * Shows a wrapped set of hot search keywords fetched from ApkStore, with a change button that
 * pages to the next batch. loadKeyword advances the start index by the size of the current batch,
 * shows the host's progress dialog when the context implements ShowProgressDialogInterface, and
 * asks the store to fetch from that index with this view as the listener. onKeywordsLoaded
 * replaces the cached list. Only while the view is visible does it dismiss the dialog and then
 * either rebuild the buttons or toast a no-network message when the result is null. Child views
 * are bound in onFinishInflate, so the view must come from an inflated layout.
 */
package com.mobile.maze.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.ui.ShowProgressDialogInterface;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.widget.AutoWrapLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the store's hot-keyword listener so that the fetch started in loadKeyword delivers
 * its result to onKeywordsLoaded.
 */
@SuppressWarnings("deprecation")
public class SearchKeywordView extends LinearLayout implements ApkStore.SearchHotKeywordsListener {

	/**
	 * item高度
	 */
	private static final int HOT_KEYWORD_ITEM_VIEW_HEIGHT_DP = 37;

	/**
	 * 排名前5的热词
	 */
	private static final int MAX_HIGHLIGHT_SIZE = 5;

	/**
	 * 热词按钮的内边距
	 */
	private static final int KEYWORD_BUTTON_LEFT_PADDING = DensityUtil.getInstance().dipToPx(14);
	private static final int KEYWORD_BUTTON_TOP_PADDING = DensityUtil.getInstance().dipToPx(10);
	private static final int KEYWORD_BUTTON_RIGHT_PADDING = DensityUtil.getInstance().dipToPx(14);
	private static final int KEYWORD_BUTTON_BOTTOM_PADDING = DensityUtil.getInstance().dipToPx(10);

	/**
	 * 获取热词的起始位置
	 */
	private int mHotKeywordsStartIndex = 0;

	/**
	 * 热词布局容器
	 */
	private AutoWrapLayout mKeywordView;

	/**
	 * 换一批按钮
	 */
	private Button mChangeButton;

	/**
	 * 云端获取回来的热词
	 */
	private List<String> mHotKeywords = new ArrayList<String>();

	/**
	 * 热词被点击 回调
	 */
	public interface KeywordClickListener {
		/**
		 * 热词被点击回调
		 * 
		 * @param keyword
		 *            热词
		 */
		void onKeywordClick(String keyword);
	}

	/**
	 * 热词点击事件
	 */
	private WeakReference<KeywordClickListener> mKeywordClickListener;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public SearchKeywordView(Context context, AttributeSet attrs) {
		// This is the only constructor, so the view is built by layout inflation, and its children
		// are looked up later in onFinishInflate.
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mKeywordView = (AutoWrapLayout) findViewById(R.id.hotwords);
		mChangeButton = (Button) findViewById(R.id.btn_change_hotwords);
		// Each tap requests the next batch, starting after the keywords currently cached.
		mChangeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadKeyword();
				LorviRenAnalytics.trackEvent("search", "change_keyword");
			}

		});
	}

	/**
	 * 关键词条被点击后回调
	 * 
	 * @param listener
	 */
	public void setKeywordClickListener(KeywordClickListener listener) {
		// A null listener is ignored rather than clearing an existing one. The listener is held
		// weakly, so this view does not keep it alive.
		if (listener != null) {
			mKeywordClickListener = new WeakReference<KeywordClickListener>(listener);
		}
	}

	/**
	 * 获取关键词回调，控件可见时刷新热词或提示没有网络。
	 */
	@Override
	public void onKeywordsLoaded(List<String> keywords) {
		// 如果获得了热词
		if (keywords != null) {
			// 判断回到的热词
			if (keywords.isEmpty()) {
				// 如果已经没有热词，启动时段重置为0.
				mHotKeywordsStartIndex = 0;
			}

			// 清除老的热词
			mHotKeywords.clear();
			// 添加新的热词
			mHotKeywords.addAll(keywords);
		}

		// 判断当前控件是否显示
		if (this.getVisibility() == VISIBLE) {

			// 显示进度框，则隐藏它
			if (mContext instanceof ShowProgressDialogInterface) {
				((ShowProgressDialogInterface) mContext).dismissProgressDialog();
			}

			// 如果是有回调，刷新页面
			if (keywords != null) {
				// 刷新热词列表
				notifyDataSetChanged();
			} else {
				// 没有网络
				Toast.makeText(mContext, R.string.toast_no_network, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 加载关键词
	 */
	private void loadKeyword() {
		// Example: with the start index at 0 and 10 keywords cached, the next fetch starts at 10.
		// An empty batch resets the index to 0 and empties the list, so the following tap starts
		// over from 0.
		if (mHotKeywords != null) {
			// 更新索引
			mHotKeywordsStartIndex += mHotKeywords.size();
		}

		// 显示进度框
		if (mContext instanceof ShowProgressDialogInterface) {
			((ShowProgressDialogInterface) mContext).showProgressDialog(true);
		}

		// 加载热词
		ApkStore.getStore(mContext).fetchSearchHotKeywords(mHotKeywordsStartIndex, this);
	}

	/**
	 * Fetches only when this view itself becomes visible and nothing is cached yet, so once
	 * keywords have arrived, showing the view again does not refetch.
	 */
	@TargetApi(8)
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// 如果控件可见，而且是自己的话
		if (visibility == VISIBLE && changedView == this) {

			// 如果热词为空，那么显示进度框，准备刷新热词
			if(mHotKeywords == null || mHotKeywords.size() == 0) {
				loadKeyword();
			}
		}
	}

	/**
	 * 为了提前加载搜索热词。。。
	 */
	public void setupKeywordView() {
		// Lets a caller start the first fetch before the view is shown. The result is stored even
		// while the view is hidden.
		loadKeyword();
	}

	/**
	 * 判断热词控件是否为空
	 * 
	 * @return true 空的，false 不是空的
	 */
	public boolean isEmpty() {
		if (mHotKeywords == null || mHotKeywords.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 刷新热词
	 */
	private void notifyDataSetChanged() {

		// A null or empty list leaves the previous buttons in place.
		if (mHotKeywords != null && !mHotKeywords.isEmpty()) {
			// 先清空再添加
			mKeywordView.removeAllViews();

			final int count = mHotKeywords.size();

			for (int i = 0; i < count; i++) {

				// Each keyword gets its own TextView, styled by its index, with wrap-content width
				// and a fixed height of 37dp.
				TextView button = new TextView(mContext);
				button.setText(mHotKeywords.get(i));

				setButtonBgAndColor(button, i);

				button.setPadding(KEYWORD_BUTTON_LEFT_PADDING, KEYWORD_BUTTON_TOP_PADDING, KEYWORD_BUTTON_RIGHT_PADDING,
						KEYWORD_BUTTON_BOTTOM_PADDING);
				button.setTextSize(16);

				button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.getInstance().dipToPx(HOT_KEYWORD_ITEM_VIEW_HEIGHT_DP)));

				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 当热词被点击后，需要调用搜索页，执行搜索
						final String keyword = ((TextView) v).getText().toString();
						// 如果热词监听器存在
						if (mKeywordClickListener != null) {
							// The keyword is read back from the tapped view's text. The callback
							// runs only while the weakly held listener is still alive.
							KeywordClickListener listener = mKeywordClickListener.get();
							// 如果存在，则执行回调
							if (listener != null) {
								listener.onKeywordClick(keyword);
							}
						}
					}
				});

				mKeywordView.addView(button);
			}

			// Replays the container's layout animation once all buttons have been added.
			mKeywordView.startLayoutAnimation();
		}
	}

	/**
	 * 设置热词按钮的背景和颜色
	 * 
	 * @param button
	 *            按钮
	 * @param position
	 *            顺序
	 */
	private void setButtonBgAndColor(TextView button, int position) {

		// Example: with 3 keywords, only positions 0 to 2 are highlighted. With 12 keywords,
		// positions 0 to 4 get the red-to-yellow backgrounds and the rest get the gray style.
		// Since highlightSize never exceeds 5, the default case is not reached from
		// notifyDataSetChanged.
		int highlightSize = Math.min(mHotKeywords.size(), MAX_HIGHLIGHT_SIZE);

		// 判断按钮是否需要高亮
		if (position < highlightSize) {
			// 高亮
			button.setTextColor(mContext.getResources().getColor(R.color.white));

			switch (position) {
			case 0:
				button.setBackgroundResource(R.drawable.search_keyword_red_bg);
				break;
			case 1:
				button.setBackgroundResource(R.drawable.search_keyword_orenge_bg);
				break;
			case 2:
				button.setBackgroundResource(R.drawable.search_keyword_orenge2_bg);
				break;
			case 3:
				button.setBackgroundResource(R.drawable.search_keyword_orenge3_bg);
				break;
			case 4:
				button.setBackgroundResource(R.drawable.search_keyword_yellow_bg);
				break;
			default:
				throw new IllegalArgumentException("invalid position # " + position);
			}
		} else {
			// 非高亮
			button.setTextColor(mContext.getResources().getColor(R.color.backup_line));
			button.setBackgroundResource(R.drawable.search_keyword_gray_bg);
		}
	}
}

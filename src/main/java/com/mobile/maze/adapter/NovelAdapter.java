/*
 * Lists recommended novels for one category or subject in rows of three, fetching more pages on
 * demand through the lazy-load base adapter. The constructor registers this adapter with the
 * shared ApkStore under a type key and takes the store's current novel list. The store later calls
 * onAppChanged, which re-reads the list and redraws. hasMoreData and isLoadFailed both read the
 * store's loading status for that same key, and loadMoreData asks the store for the next batch.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.NovelCategory;
import com.mobile.maze.model.NovelInfo;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class NovelAdapter extends BaseLazyLoadAdapter implements
		ApkStore.NovelAppChangedListener {

	protected Context mContext;
	protected ArrayList<NovelInfo> mNovelInfos = new ArrayList<NovelInfo>();

	private ApkStore mApkStore;
	private NovelCategory mNovelCategory;
	/**
	 * Key of the form "subject<id>" or "category<id>"; for example, a subject with id 5 gives
	 * "subject5". The listener registration and both status queries use this key, so it must stay
	 * the same for the adapter's lifetime.
	 */
	private String mNovelType;

	public NovelAdapter(Context context, NovelCategory category) {
		super(context);
		mContext = context;
		mNovelCategory = category;

		mNovelType = (mNovelCategory.isSubject() ? "subject" : "category")
				+ mNovelCategory.getId();

		mApkStore = ApkStore.getStore(mContext);
		mApkStore.addRecommendNovelListener(mNovelType, this);
		mNovelInfos = mApkStore.getRecommendNovels(mNovelCategory);
	}

	/**
	 * Integer division drops leftover novels. For example, 8 novels give 2 rows, and the last two
	 * are not shown until enough arrive to fill a row.
	 */
	@Override
	protected int getDataCount() {
		// each row shows three novels
		return mNovelInfos.size() / 3;
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.novel_item, null);
		}
		// Only the first row shows the split divider. Other rows must set it back to GONE because
		// a recycled view may have been row 0.
		if (position == 0) {
			convertView.findViewById(R.id.split).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.split).setVisibility(View.GONE);
		}
		// Row n shows novels 3n, 3n+1 and 3n+2; row 2 shows indices 6, 7 and 8. Because the row
		// count is size/3, these indices stay in range.
		bindNovelView(convertView.findViewById(R.id.novel_1),
				mNovelInfos.get(position * 3));
		bindNovelView(
				convertView.findViewById(R.id.novel_2),
				mNovelInfos.get(position * 3
						+ 1));
		bindNovelView(
				convertView.findViewById(R.id.novel_3),
				mNovelInfos.get(position * 3
						+ 2));
		return convertView;
	}

	@Override
	protected boolean hasMoreData() {
		ApkStore.LoadingStatus loadingStatus = mApkStore
				.getRecommendNovelLoadingStatus(mNovelType);
		// Any status other than ALL_LOADED, including FAILED, counts as more data to load.
		return loadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
	}

	@Override
	protected boolean isLoadFailed() {
		ApkStore.LoadingStatus loadingStatus = mApkStore
				.getRecommendNovelLoadingStatus(mNovelType);
		return loadingStatus == ApkStore.LoadingStatus.FAILED;
	}

	@Override
	protected void loadMoreData() {
		mApkStore.fetchRecommendNovels(mNovelCategory);
	}

	/**
	 * The placeholder is set before the URL so it shows while the icon loads. The click listener
	 * is replaced on every bind so a recycled view opens the novel it now displays.
	 */
	public void bindNovelView(View view, final NovelInfo novelInfo) {
		RemoteImageView iconView = (RemoteImageView) view
				.findViewById(R.id.novel_item_icon);
		iconView.setDefaultImage(R.drawable.default_image_orien);
		iconView.setImageUrl(novelInfo.getIconUrl(),
				Configuration.RECOMMEND_NOVEL_ICON);
		TextView textview = (TextView) view
				.findViewById(R.id.novel_item_textview);
		textview.setText(novelInfo.getTitle());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				novelInfo.handleClick(mContext);
			}
		});
	}

	@Override
	public void onAppChanged() {
		// Replaces the list with the store's current one, then notifies so the row count and views
		// are rebuilt.
		mNovelInfos = mApkStore.getRecommendNovels(mNovelCategory);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int i) {
		return mNovelInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}

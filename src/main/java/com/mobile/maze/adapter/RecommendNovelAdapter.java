/*
 * Shows a capped preview of one novel category: a header that opens the full category list, then
 * at most maxLine rows of three novels. Novels are read from the category object on every call, so
 * the adapter keeps no copy of its own. Clicks on the header and on each novel record analytics
 * labels, chosen by matching the category title against three fixed titles.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.NovelCategory;
import com.mobile.maze.model.NovelInfo;
import com.mobile.maze.ui.MoreNovelAcivitiy;
import com.mobile.maze.widget.RemoteImageView;

public class RecommendNovelAdapter extends OpenableListAdapter {

	private NovelCategory mNovelCategory;
	private Context mContext;
	/**
	 * Stored as the tag of each row view. A recycled view carrying a different tag is re-inflated
	 * instead of reused.
	 */
	private int mViewType;
	/**
	 * Upper bound on rows. The default of 2 is always replaced by the constructor argument.
	 */
	private int mMaxLine = 2;

	public RecommendNovelAdapter(Context context, NovelCategory category,
			int maxLine, int viewType) {
		mContext = context;
		if (context == null || category == null) {
			throw new IllegalArgumentException(
					"[RecommendVideoAdapter][constructor]context or category can not be null !");
		}
		mViewType = viewType;
		mNovelCategory = category;
		mMaxLine = maxLine;
	}

	@Override
	public View getHeaderView() {
		// A new header view is inflated on every call, and its click listener captures this
		// adapter's category.
		View mHeadView = LayoutInflater.from(mContext).inflate(
				R.layout.segment_header, null);
		TextView title = (TextView) mHeadView.findViewById(R.id.title);
		title.setText(mNovelCategory.getTitle());

		mHeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MoreNovelAcivitiy.class);
				intent.putExtra("key_video_category", mNovelCategory);
				mContext.startActivity(intent);
				String title = mNovelCategory.getTitle();
				// Only the three fixed titles send an analytics event; any other title opens the
				// activity without tracking. The label is the title and id joined by an
				// underscore, for example "<title>_12".
				if ("\u5168\u672c".equals(title)) {
					LorviRenAnalytics.trackEvent(
							"click_recommend",
							"novel_end_more",
							mNovelCategory.getTitle() + "_"
									+ mNovelCategory.getId());
				} else if ("\u70ed\u95e8".equals(title)) {
					LorviRenAnalytics.trackEvent(
							"click_recommend",
							"novel_hot_more",
							mNovelCategory.getTitle() + "_"
									+ mNovelCategory.getId());
				}else if ("\u6700\u65b0".equals(title)) {
					LorviRenAnalytics.trackEvent(
							"click_recommend",
							"novel_new_more",
							mNovelCategory.getTitle() + "_"
									+ mNovelCategory.getId());
				}
			}
		});

		return mHeadView;
	}

	@Override
	public int getCount() {
		// each row shows three novels
		int dataCount = mNovelCategory.getNovelInfos().size()
				/ 3;

		// For example, 10 novels give 3 full rows, which the default maxLine of 2 cuts to 2.
		return Math.min(dataCount, mMaxLine);
	}

	@Override
	public Object getItem(int position) {
		return mNovelCategory.getNovelInfos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// -1 stands for an untagged or absent view, which always leads to a fresh inflate below.
		int type = -1;
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag != null) {
				type = (Integer) tag;
			}
		}

		if (convertView == null || type != mViewType) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.novel_item, null);
		}

		if (position == 0) {
			convertView.findViewById(R.id.split).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.split).setVisibility(View.GONE);
		}
		// Row n binds novels 3n to 3n+2; because getCount is at most size/3, these indices are
		// always in range.
		bindNovelVie(
				convertView.findViewById(R.id.novel_1),
				(NovelInfo) mNovelCategory.getNovelInfos().get(
						position * 3));
		bindNovelVie(
				convertView.findViewById(R.id.novel_2),
				(NovelInfo) mNovelCategory.getNovelInfos().get(
						position * 3 + 1));
		bindNovelVie(
				convertView.findViewById(R.id.novel_3),
				(NovelInfo) mNovelCategory.getNovelInfos().get(
						position * 3 + 2));
		// The tag is set after binding so the next reuse check sees this adapter's view type.
		convertView.setTag(mViewType);

		return convertView;
	}

	/**
	 * Unlike NovelAdapter, this uses the portrait placeholder and the video icon configuration.
	 */
	public void bindNovelVie(View view, final NovelInfo novelInfo) {
		RemoteImageView iconView = (RemoteImageView) view
				.findViewById(R.id.novel_item_icon);
		iconView.setDefaultImage(R.drawable.default_image_port);
		iconView.setImageUrl(novelInfo.getIconUrl(),
				Configuration.RECOMMEND_VIDEO_ICON);
		TextView textview = (TextView) view
				.findViewById(R.id.novel_item_textview);
		textview.setText(novelInfo.getTitle());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tracking fields are set on the novel before handleClick so that the click
				// handling sees them. When the title matches none of the three, the action is left
				// unchanged.
				novelInfo.setBelugaCategory("click_recommend");
				String title = mNovelCategory.getTitle();
				if ("\u5168\u672c".equals(title)) {
					novelInfo.setBelugaAction("novel_end");
				}else if ("\u70ed\u95e8".equals(title)) {
					novelInfo.setBelugaAction("novel_hot");
				}else if ("\u6700\u65b0".equals(title)) {
					novelInfo.setBelugaAction("novel_new");
				}
				novelInfo.setBelugaLabel(novelInfo.getTrackContentName() + "_"
						+ novelInfo.getTrackContentId());
				novelInfo.handleClick(mContext);
			}
		});
	}

}

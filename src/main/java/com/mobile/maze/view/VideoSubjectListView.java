/*
 * Builds a list for one video category or subject: a header with the title and, for subjects, a
 * description, followed by one row per video. The inner adapter picks a row style by video type.
 * Movies and TV show directors, actors and a score, entertainment shows a chapter count, and other
 * types show the description. Header text that the category left empty is filled by the first row
 * bound while it is still empty, which is why the adapter reads the outer view's header TextViews.
 * Each row click logs a push event when the category came from a push with a message id, then
 * passes the click to the video.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.VideoAdapter;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.util.EditUtils;
import com.mobile.maze.widget.CatchedListView;
import com.mobile.maze.widget.RemoteImageView;

public class VideoSubjectListView extends CatchedListView {

	private TextView mSubjectTitle;

	private TextView mSubjectDesc;

	private Context mContext;

	private VideoCategory mVideoCategory;

	/**
	 * The category must be stored before addHeaderView, which reads it. The header is added before
	 * setAdapter, which ListView has historically required.
	 */
	public VideoSubjectListView(Context context, VideoCategory videoCategory) {
		super(context);
		mContext = context;
		mVideoCategory = videoCategory;
		addHeaderView();
		setAdapter(new SubjectListAdapter(context, videoCategory));
	}

	public void addHeaderView() {
		// Inflated without a parent. The description view is found and shown only for subjects, so
		// mSubjectDesc stays null otherwise.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.subject_header_layout, null);
		mSubjectTitle = (TextView) headerView.findViewById(R.id.header_title);
		mSubjectTitle.setText(mVideoCategory.getTitle());
		if (mVideoCategory.isSubject()) {
			mSubjectDesc = (TextView) headerView.findViewById(R.id.header_desc);
			mSubjectDesc.setVisibility(View.VISIBLE);
			mSubjectDesc.setText(mVideoCategory.getDescription());
		}
		addHeaderView(headerView);
		// These padding values are raw pixels, not converted from dp.
		setPadding(12, 0, 12, 12);
		setDividerHeight(0);
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling over the custom background.
		setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
		setBackgroundColor(mContext.getResources().getColor(R.color.k_main_bg));
	}

	/**
	 * Overrides the base adapter's data hooks. Rows are backed by mVideoInfos from the base class.
	 */
	public class SubjectListAdapter extends VideoAdapter {

		public SubjectListAdapter(Context context, VideoCategory videoCategory) {
			super(context, videoCategory);
		}

		@Override
		protected int getDataCount() {
			return mVideoInfos.size();
		}

		@Override
		protected View getDataView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// Rows are recycled, so every bind method sets each field's text, line limit and
			// visibility again rather than relying on the inflated defaults.
			if (vi == null) {
				vi = LayoutInflater.from(mContext).inflate(R.layout.video_subject_list_item, null);
			}

			final View view = vi;

			VideoInfo info = mVideoInfos.get(position);

			// Set on every bind, so the value is in place before the row's click handler passes
			// the video on.
			info.setBelugaAction("video_subject_more");
			// Header fallback: if the category gave no title, the first row bound fills it from
			// its video's subject title. Later rows see non-empty text and leave it alone.
			if (TextUtils.isEmpty(mSubjectTitle.getText())) {
				mSubjectTitle.setText(info.getSubjectTitle());
			}
			// mSubjectDesc is null for non-subject categories, hence the null check.
			if (mVideoCategory.isSubject() && mSubjectDesc != null && TextUtils.isEmpty(mSubjectDesc.getText())) {
				mSubjectDesc.setText(info.getSubjectDesc());
			}

			// MOVIE and TV share the director, actor and score style, and ENTERTAINMENT uses the
			// chapter style. Any other type falls through to the description style.
			switch (info.mVideoType) {
			case MOVIE:

				bindMovieView(view, info);

				break;
			case TV:

				bindMovieView(view, info);

				break;
			case ENTERTAINMENT:

				bindVarietyView(view, info);

				break;

			default:
				bindOtherView(view, info);
				break;
			}

			return view;
		}

		public void bindOtherView(final View view, final VideoInfo info) {
			RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
			icon.setDefaultImage(R.drawable.default_image_orien);
			icon.setImageUrl(info.getIconUrl(), Configuration.SUBJECT_VIDEO_ICON);

			TextView title = (TextView) view.findViewById(R.id.video_list_item_name);
			title.setText(info.getTitle());

			TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
			// Two lines here against one in bindMovieView, because the same recycled view can be
			// bound in either style.
			category.setMaxLines(2);
			category.setText(info.getDescription());

			TextView director = (TextView) view.findViewById(R.id.video_list_item_show);
			director.setVisibility(View.GONE);

			TextView score = (TextView) view.findViewById(R.id.label);
			score.setVisibility(View.GONE);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The push event is logged only when the category came from a push and carries
					// a message id. The click is handled either way.
					if (mVideoCategory.isFromPush() && !TextUtils.isEmpty(mVideoCategory.getMessageId())) {
						LorviRenAnalytics.trackEvent("push", "subject_click", mVideoCategory.getMessageId());
					}
					info.handleClick(mContext);
				}
			});
		}

		public void bindVarietyView(final View view, final VideoInfo info) {
			RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
			icon.setDefaultImage(R.drawable.default_image_orien);
			icon.setImageUrl(info.getIconUrl(), Configuration.SUBJECT_VIDEO_ICON);

			TextView title = (TextView) view.findViewById(R.id.video_list_item_name);
			title.setText(info.getTitle());

			TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
			category.setMaxLines(2);
			category.setText(mContext.getString(R.string.variety_not_complete, info.mChapters));

			TextView director = (TextView) view.findViewById(R.id.video_list_item_show);
			director.setVisibility(View.GONE);

			TextView score = (TextView) view.findViewById(R.id.label);
			score.setVisibility(View.GONE);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mVideoCategory.isFromPush() && !TextUtils.isEmpty(mVideoCategory.getMessageId())) {
						LorviRenAnalytics.trackEvent("push", "subject_click", mVideoCategory.getMessageId());
					}
					info.handleClick(mContext);
				}
			});
		}

		public void bindMovieView(final View view, final VideoInfo info) {
			RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.video_list_item_icon);
			icon.setDefaultImage(R.drawable.default_image_orien);
			icon.setImageUrl(info.getIconUrl(), Configuration.SUBJECT_VIDEO_ICON);

			TextView title = (TextView) view.findViewById(R.id.video_list_item_name);
			title.setText(info.getTitle());

			TextView category = (TextView) view.findViewById(R.id.video_list_item_category);
			category.setMaxLines(1);
			category.setText(mContext.getString(R.string.director, EditUtils.getStringForArray(info.getDirectors())));

			TextView director = (TextView) view.findViewById(R.id.video_list_item_show);
			director.setText(mContext.getString(R.string.actor, EditUtils.getStringForArray(info.getActors())));
			director.setVisibility(View.VISIBLE);

			TextView score = (TextView) view.findViewById(R.id.label);
			score.setVisibility(View.VISIBLE);

			// scoreStr only decides whether the label is shown. The displayed text is built from
			// mScore, with its first character drawn at 17dip, its second at 14dip and any rest at
			// the view's default size.
			String scoreStr = info.getScore();
			if (!TextUtils.isEmpty(scoreStr)) {
				SpannableString sp = new SpannableString("" + info.mScore);
				sp.setSpan(new AbsoluteSizeSpan(17, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(14, true), 1, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				score.setText(sp);
				score.setVisibility(View.VISIBLE);
			} else {
				score.setVisibility(View.GONE);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mVideoCategory.isFromPush() && !TextUtils.isEmpty(mVideoCategory.getMessageId())) {
						LorviRenAnalytics.trackEvent("push", "subject_click", mVideoCategory.getMessageId());
					}
					info.handleClick(mContext);
				}
			});
		}
	}

}

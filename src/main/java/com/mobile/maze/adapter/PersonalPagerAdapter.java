/*
 * Builds the three personal pages, for downloads, records and follows; each is a list backed by a
 * content-provider cursor and has its own empty view. Page order is fixed by the INDEX constants,
 * which match the order of the titles added in the constructor. The record and follow pages report
 * whether they are empty to the hosting PersonalActivity, so mContext must be that activity. A
 * data-set observer then keeps its clear buttons in step as the lists change.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.follow.Follow;
import com.mobile.maze.record.Records;
import com.mobile.maze.ui.PersonalActivity;
import com.mobile.maze.util.DensityUtil;

import java.util.ArrayList;

public class PersonalPagerAdapter extends BasePagerAdapter {

	/**
	 * Indexed by page position; getCount returns its size, so adding a page needs both a title
	 * here and a case in createView.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();
	private static final int INDEX_DOWNLOAD_MANAGEMENT = 0;
	private static final int INDEX_MY_RECORD = 1;
	private static final int INDEX_FOLLOW = 2;
	
	public PersonalPagerAdapter(Context context) {
		super(context);
		mTitles.add(mContext.getString(R.string.personal_tab_title_download));
		mTitles.add(mContext.getString(R.string.personal_tab_title_history));
		mTitles.add(mContext.getString(R.string.personal_tab_title_follow));
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position out of range returns an empty title instead of throwing.
		return (position >= 0 && position < getCount()) ? mTitles.get(position)
				: "";
	}

	@Override
	protected View createView(int position) {
		View view = null;
		switch (position) {
		case INDEX_DOWNLOAD_MANAGEMENT:
			view = LayoutInflater.from(mContext).inflate(R.layout.my_center_tab, null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			View emptyView = view.findViewById(R.id.empty_view);
			listView.setEmptyView(emptyView);
			// Rows whose visibility column equals 2 are left out of the download list.
			Cursor cursor = mContext.getContentResolver().query(
					Downloads.CONTENT_URI, DownloadingAdapter.PROJECTION,
					"visibility != 2",
					null, null);
			DownloadingAdapter adapter = new DownloadingAdapter(mContext, cursor);
			listView.setAdapter(adapter);
			view.findViewById(R.id.storage).setVisibility(View.VISIBLE);
			// Adds 18 dp of bottom padding, converted to pixels for the screen density.
			listView.setPadding(0, 0, 0, DensityUtil.getInstance().dipToPx(18));
			break;
		case INDEX_MY_RECORD:
			view = LayoutInflater.from(mContext).inflate(R.layout.my_record_tab, null);
			ExpandableListView historyListView = (ExpandableListView) view.findViewById(R.id.list);
			historyListView.setGroupIndicator(null);
			emptyView = view.findViewById(R.id.empty_view);
			historyListView.setEmptyView(emptyView);
			// Records are sorted newest first by last_modification.
			cursor = mContext.getContentResolver().query(
					Records.CONTENT_URI, MyRecordAdapter.PROJECTION,
					null, null, "last_modification DESC");
			// The clear-history button is set once from the cursor's row count here; after that,
			// the observer below uses the adapter's group count.
			final MyRecordAdapter myRecordAdapter = new MyRecordAdapter(mContext, cursor);
			((PersonalActivity) mContext)
					.setClearHistoryBtStatus(cursor.getCount() == 0 ? View.GONE
							: View.VISIBLE);
			historyListView.setAdapter(myRecordAdapter);
			myRecordAdapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					((PersonalActivity) mContext)
							.setClearHistoryBtStatus(myRecordAdapter
									.getGroupCount() == 0 ? View.GONE
									: View.VISIBLE);
					super.onChanged();
				}

				@Override
				public void onInvalidated() {
					super.onInvalidated();
				}
			});
			// The list is read after setAdapter, while every group is still collapsed, so its
			// count equals the number of groups and the loop expands each one.
			int count = historyListView.getCount();
			for (int i = 0; i < count; i++) {
				historyListView.expandGroup(i);
			}
			break;
		case INDEX_FOLLOW:
			view = LayoutInflater.from(mContext).inflate(R.layout.my_follow_tab, null);
			ListView followListView = (ListView) view.findViewById(R.id.list);
			// A zero cache colour hint turns off the solid-colour scrolling cache, so the list
			// background shows through while scrolling.
			followListView.setCacheColorHint(0);
			emptyView = view.findViewById(R.id.empty_view);
			TextView emptyTextView = (TextView) emptyView
					.findViewById(R.id.empty_view_textView);
			emptyTextView.setText(R.string.follow_empty_text);
			// setCompoundDrawables draws with the drawable's existing bounds, so they are set to
			// its intrinsic size first.
			Drawable dra = mContext.getResources().getDrawable(
					R.drawable.follow_empty);
			dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
			emptyTextView.setCompoundDrawables(null, dra, null, null);
			emptyTextView.setCompoundDrawablePadding(DensityUtil
					.getInstance().dipToPx(24));
			emptyTextView.setTextSize(19);
			followListView.setEmptyView(emptyView);
			cursor = mContext.getContentResolver().query(
					Follow.CONTENT_URI, null,
					null, null, null);
			// As on the record page, the clear-follow button starts from the cursor count, and the
			// observer then uses getCount on each change.
			final FollowListAdapter followListAdapter = new FollowListAdapter(mContext, cursor);
			((PersonalActivity) mContext)
					.setClearFollowBtStatus(cursor.getCount() == 0 ? View.GONE
							: View.VISIBLE);
			followListAdapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					((PersonalActivity) mContext)
							.setClearFollowBtStatus(followListAdapter
									.getCount() == 0 ? View.GONE
									: View.VISIBLE);
					super.onChanged();
				}
			});
			followListView.setAdapter(followListAdapter);
			break;
		}
		return view;
	}
}

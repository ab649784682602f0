/*
 * Shows the "nearby" list of around items from the shared ApkStore as a list that loads in pages.
 * The constructor registers as a store listener and takes the store's current list. onChanged
 * re-reads that list on each store change and passes it to AroundManager unless the load failed.
 * bindView fills each row and puts the item in view tags so the two click listeners can find it.
 * loadMoreData asks the store for the page after the last item's id, or for a fresh first page
 * when the list is empty.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.manager.AroundManager;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.AroundItem;
import com.mobile.maze.model.FriendInfo;
import com.mobile.maze.util.EditUtils;
import com.mobile.maze.widget.RemoteImageView;
import com.mobile.maze.widget.ShareView;

import java.util.ArrayList;

public class AroundListAdapter extends BaseLazyLoadAdapter
		implements ApkStore.AroundChangedListener {

	private Context mContext;
	private ApkStore mApkStore;
	private AroundManager mAroundManager;
	/**
	 * This list is replaced by the store's list in the constructor and in onChanged, so the store
	 * decides its contents.
	 */
	private ArrayList<AroundItem> mAroundItems = new ArrayList<AroundItem>();

	public AroundListAdapter(Context context) {
		super(context);
		mContext = context;

		mApkStore = ApkStore.getStore(mContext);
		mAroundManager = AroundManager.getInstance(mContext);
		mApkStore.addAroundListener(this, 1);
		mAroundItems = mApkStore.getAroundItems();
		mAroundManager.setAroundItems(mAroundItems);
	}

	@Override
	protected int getDataCount() {
		return mAroundItems.size();
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.around_item, null);
		}
		bindView(convertView, mAroundItems.get(position));
		return convertView;
	}
	
	public void bindView(View convertView, AroundItem item) {
		// The tracking fields are rewritten on every bind to "nearby", the item's category name
		// and a contentName_contentId label.
		item.setBelugaCategory("nearby");
		item.setBelugaAction(item.getTrackCategoryName());
		item.setBelugaLabel(item.getTrackContentName() + "_" + item.getTrackContentId());
		
		AroundItem around = (AroundItem) item;
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.around_item_icon);
		// Any content type other than video falls back to the novel icon.
		switch (item.getContentType()) {
		case TYPE_NOVEL:
			icon.setImageResource(R.drawable.novel_type);
			break;
		case TYPE_VIDEO:
			icon.setImageResource(R.drawable.video_icon);
			break;
		default:
			icon.setImageResource(R.drawable.novel_type);
			break;
		}

		TextView title = (TextView) convertView.findViewById(R.id.around_item_title);
		title.setText(around.getTitle());

		RemoteImageView showPic = (RemoteImageView) convertView
				.findViewById(R.id.around_item_show_image);
		// Only the first image in the item's list is loaded.
		if (item.hasDrawable()) {
			showPic.setVisibility(View.VISIBLE);
			showPic.setDefaultImage(R.drawable.default_image_orien);
			showPic.setImageUrl((String)(around.getImages().get(0)),
					Configuration.AROUND_SHOW_PIC);
		} else {
			showPic.setVisibility(View.GONE);
		}

		TextView user = (TextView) convertView.findViewById(R.id.around_item_user);
		user.setText(around.getUserNickName());
		// The tag lets mUserOnClickListener read the item back from the clicked name.
		user.setTag(item);
		user.setOnClickListener(mUserOnClickListener);
		
		TextView time = (TextView) convertView.findViewById(R.id.around_item_time);
		time.setText(EditUtils.getTimeDescription(mContext, around.getCreateTime()));

		View mBtnShare = convertView.findViewById(R.id.btn_share);
		// The share slot gets the item only when the layout's view really is a ShareView.
		if (mBtnShare instanceof ShareView) {
			((ShareView) mBtnShare).setVideo(item);
		}

		// mOnclckListener reads this row tag to find the clicked item.
		convertView.setTag(around);
		convertView.setOnClickListener(mOnclckListener);
	}
	
	@Override
	protected boolean hasMoreData() {
		ApkStore.LoadingStatus loadingStatus = mApkStore.getAroundLoadMoreLoadingStatus();
		return loadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
	}

	@Override
	protected boolean isLoadFailed() {
		ApkStore.LoadingStatus loadingStatus = mApkStore.getAroundLoadMoreLoadingStatus();
		return loadingStatus == ApkStore.LoadingStatus.FAILED;
	}

	@Override
	public void loadMoreData() {
		// With 20 items, the next page is requested after the mId of item index 19. An empty list
		// instead requests a refresh starting from "0".
		if (mAroundItems.size() != 0) {
			int size = mAroundItems.size();
			mApkStore.fetchLoadMoreAroundItems(mAroundItems.get(size -1).mId);
		} else {
			mApkStore.fetchRefreshAroundItems("0", true);
		}
	}

	@Override
	public Object getItem(int position) {
		return mAroundItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View.OnClickListener mOnclckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Rows without a tag are ignored.
			if (tag != null) {
				AroundItem item = (AroundItem) tag;
				item.handleClick(mContext);
			}
		}
	};

	public View.OnClickListener mUserOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AroundItem item = (AroundItem) v.getTag();
			// A FriendInfo is built from the row's user fields, and it handles the click itself.
			FriendInfo friendInfo = new FriendInfo();
			friendInfo.setNickName(item.getUserNickName());
			friendInfo.setId(item.getUserId());
			friendInfo.setVip(item.mIsVip);
			friendInfo.handleClick(mContext);
			
			LorviRenAnalytics.trackEvent("nearby", "friend", item.getUserId());

		}
	};

	@Override
	public void onChanged(int action) {
		mAroundItems = mApkStore.getAroundItems();
		// After a failed load the manager keeps its previous list, but the adapter still redraws
		// so the loading row can switch to its error view.
		if (!isLoadFailed()) {
			mAroundManager.setAroundItems(mAroundItems);
		}
		notifyDataSetChanged();
	}

}

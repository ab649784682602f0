/*
 * Lists one friend's content items of a single type, with an optional VIP header showing cover
 * banner, avatar, nickname, item total and description. Rows come from the inner
 * FriendDetailInfoAdapter, which pages data from ApkStore. loadMoreData sends the friend id, the
 * type as a string and the last item's id as a cursor, and ApkStore answers through onChanged.
 * onChanged appends the page and moves mLoadingStatus to IDLE, ALL_LOADED or FAILED. hasMoreData
 * and isLoadFailed report that status back to BaseLazyLoadAdapter.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimeren.eshore.util.RemoteImageLoader;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.AroundItem;
import com.mobile.maze.model.DataViewBinder;
import com.mobile.maze.model.FriendInfo;
import com.mobile.maze.model.TrackObject;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.CatchedListView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class PersonInfoListView extends CatchedListView {

	private Context mContext;
	private int mCurrentType = 3;
	private FriendInfo mFriendInfo;
	private Boolean mIsVip;

	public PersonInfoListView(Context context) {
		super(context);
		
	}

	/**
	 * Fields are assigned before init because init reads mIsVip and mFriendInfo; isVip must be
	 * non-null, since it is unboxed in init.
	 */
	public PersonInfoListView(Context context, int type, FriendInfo friendInfo,
			Boolean isVip) {
		this(context);
		mCurrentType=type;
		mFriendInfo=friendInfo;
		mIsVip=isVip;
		mContext=context;
		init();
	}

	public void init() {
		setBackgroundColor(getResources().getColor(R.color.k_main_bg));
		int padding=DensityUtil.getInstance().dipToPx(8.0f);
		// A VIP list has no top padding, so its header starts at the very top; otherwise 8dp
		// converted to pixels is applied top and bottom.
		if(mIsVip){
			setPadding(0, 0, 0, padding);
		}else{
			setPadding(0, padding, 0, padding);
		}
		setDividerHeight(0);
		setSelector(this.getResources().getDrawable(R.drawable.transparent));
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		if(mIsVip)
			addHeaderForVip();
		setAdapter(new FriendDetailInfoAdapter(mContext,mFriendInfo,mCurrentType));
	}

	private void addHeaderForVip() {
		// header.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.friend_vip_top_item, null);
		RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.banner);
		RemoteImageView banner=(RemoteImageView) view.findViewById(R.id.vip_background);
		RemoteImageView iconView=(RemoteImageView) view.findViewById(R.id.vip_head_icon);
		TextView nickName=(TextView) view.findViewById(R.id.nick_name);
		TextView resNumber=(TextView) view.findViewById(R.id.res_number);
		TextView description=(TextView) view.findViewById(R.id.description);
		banner.setDefaultImage(R.drawable.banner_default);
		banner.setImageUrl(mFriendInfo.getmCoverImage(), RemoteImageLoader.Image_Type.FOCUS);
		iconView.setDefaultImage(R.drawable.default_image_orien);
		iconView.setImageUrl(mFriendInfo.getIcon(),Configuration.FRIEND_VIP__DETAIL_ICON);
		nickName.setText(mFriendInfo.getNickName());
		resNumber.setText(mContext.getString(R.string.vip_total_res,mFriendInfo.getTotalCount()));
		description.setText(mFriendInfo.getDes());
		this.addHeaderView(view);
		
		//calculate metrics for banner.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
		// When the inflated banner has no layout params, defaults are created; width and height
		// are overwritten below either way.
		if(params==null){
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		int screenWidth = SystemInfoUtil.getWidthPixels(mContext);
		int mainWidth = screenWidth;
		// Height is the FOCUS image type's height divided by its width, times the screen width;
		// width is the full screen width.
		int height = 
			(int)(RemoteImageLoader.Image_Type.FOCUS.getHeight() / RemoteImageLoader.Image_Type.FOCUS.getWidth() * screenWidth);
		int width = mainWidth;
		params.width = width;
		params.height=height;
		bannerLayout.setLayoutParams(params);				
	}

	// //////////////////////////////////////////////
	// Friend Detail Info Adapter
	// //////////////////////////////////////////////
	public final class FriendDetailInfoAdapter extends BaseLazyLoadAdapter
			implements ApkStore.FriendDetailInfoListener {
		private ApkStore mApkStore;
		private FriendInfo mFriendInfo;
		private Context mContext;
		private int mType;

		/**
		 * Holds every page loaded so far in order; its last element supplies the cursor for the
		 * next request.
		 */
		private ArrayList<DataViewBinder> mData = new ArrayList<DataViewBinder>();
		/**
		 * Cycles IDLE to LOADING on a request, then to IDLE, ALL_LOADED or FAILED in onChanged.
		 */
		private ApkStore.LoadingStatus mLoadingStatus = ApkStore.LoadingStatus.IDLE;

		public FriendDetailInfoAdapter(Context context, FriendInfo friendInfo,
				int type) {
			super(context);
			mContext = context;
			mApkStore = ApkStore.getStore(mContext);
			mFriendInfo = friendInfo;
			mType = type;
		}

		@Override
		protected int getDataCount() {
			return mData.size();
		}

		@Override
		protected View getDataView(int i, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.friend_detail_item, null);
			}
			DataViewBinder data = mData.get(i);
			// Tracking fields are set on every bind. The category depends on the VIP flag, the
			// action is "click_" plus the friend's category name, and the label joins content name
			// and id, e.g. name "abc" and id 42 give "abc_42".
			if (data instanceof TrackObject) {
				((TrackObject) data).setBelugaCategory((mIsVip) ? "friend_vip"
						: "friend_ground");
				String userString=mFriendInfo.getTrackCategoryName();
				((TrackObject) data).setBelugaAction("click_"+userString);
				((TrackObject) data)
						.setBelugaLabel(((TrackObject) data).getTrackContentName()
								+ '_'
								+ ((TrackObject) data).getTrackContentId());
			}
			data.bind(view);
			return view;

		}

		@Override
		protected boolean hasMoreData() {
			// FAILED still counts as having more data, so a failed page can be requested again.
			return mLoadingStatus != ApkStore.LoadingStatus.ALL_LOADED;
		}

		@Override
		protected boolean isLoadFailed() {
			return mLoadingStatus == ApkStore.LoadingStatus.FAILED;
		}

		@Override
		protected void loadMoreData() {
			// Returns early while a request is in flight or after an empty page, so scrolling
			// cannot start duplicate fetches.
			if (mLoadingStatus == ApkStore.LoadingStatus.LOADING
					|| mLoadingStatus == ApkStore.LoadingStatus.ALL_LOADED) {
				return;
			}

			// The first page uses cursor "0"; later pages use the mId of the last loaded item,
			// which must be an AroundItem for the cast to succeed.
			String maxSid = "0";
			int totalSize = mData.size();
			if (mData.size() > 0)
				maxSid = ((AroundItem) mData.get(totalSize - 1)).mId;
			mApkStore.fetchFriendDetailInfo(mFriendInfo.getId(),
					String.valueOf(mType), this, maxSid);
			mLoadingStatus = ApkStore.LoadingStatus.LOADING;
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the id, so ids are not stable across data changes.
			return i;
		}

		@Override
		public void onChanged(ArrayList<DataViewBinder> data) {
			// Null means the fetch failed and nothing is appended. An empty page marks the end.
			// Otherwise status returns to IDLE, e.g. a page of 10 after 20 items leaves 30 rows
			// and allows another request.
			if (data != null) {
				if (data.size() == 0)
					mLoadingStatus = ApkStore.LoadingStatus.ALL_LOADED;
				else {
					mLoadingStatus = ApkStore.LoadingStatus.IDLE;
				}
				mData.addAll(data);
				notifyDataSetChanged();
			} else {
				mLoadingStatus = ApkStore.LoadingStatus.FAILED;
			}
		}
	}
}

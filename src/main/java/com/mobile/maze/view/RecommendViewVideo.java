/*
 * Shows the video recommendation tab: a ListView with a banner header over rows from a
 * RecommendVideoAdapter, which does its own loading. The banner is fetched from ApkStore with
 * argument 1 and delivered through onChanged. mBannerLoadingStatus and an empty mFocusImage gate
 * each new fetch. onResume retries the banner and, if the adapter reports a failed load, the
 * adapter's data.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.eshore.util.RemoteImageLoader;
import com.mobile.maze.R;
import com.mobile.maze.adapter.RecommendVideoAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.FocusImage;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.FocusImageView;

import java.util.ArrayList;

public class RecommendViewVideo extends LinearLayout implements
		ApkStore.BannerChangedListener, ManagableView {
	private static final String TAG = RecommendViewVideo.class.getSimpleName();
	private final Context mContext;
	private ListView mListView;
	private final ApkStore mApkStore;
	private FocusImageView mBannerView;
	private ArrayList<FocusImage> mFocusImage = new ArrayList<FocusImage>();
	private ApkStore.LoadingStatus mBannerLoadingStatus = ApkStore.LoadingStatus.IDLE;
	private RecommendVideoAdapter mRecommendVideoAdapter;

	public RecommendViewVideo(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.k_main_bg));

		mApkStore = ApkStore.getStore(mContext);

		setupViews();
	}

	public void setupViews() {
		mBannerView = (FocusImageView) LayoutInflater.from(mContext).inflate(
				R.layout.focus_image, null);
		// Same gate as the novel tab: fetch only when no images are held and
		// ApkStore.canStartWithStatus accepts the status.
		if (mFocusImage.size() == 0
				&& ApkStore.canStartWithStatus(mBannerLoadingStatus)) {
			mApkStore.fetchBanner(1, this);
			mBannerLoadingStatus = ApkStore.LoadingStatus.LOADING;
		} else if (mFocusImage.size() > 0) {
			mBannerView.setImages(mFocusImage);
			mBannerView.initPosition();
		}

		mListView = new ListView(mContext);
		mListView.setCacheColorHint(this.getResources().getColor(
				R.color.transparent));
		mListView.setDividerHeight(0);
		// 去掉滑动黑边
		mListView.setFadingEdgeLength(0);
		// The banner header is added before setAdapter, the order older ListView versions require.
		mListView.addHeaderView(mBannerView);
		mListView.setBackgroundColor(mContext.getResources().getColor(
				R.color.k_main_bg));

		mRecommendVideoAdapter = new RecommendVideoAdapter(mContext);

		mListView.setAdapter(mRecommendVideoAdapter);

		addView(mListView);
		setFadingEdgeLength(0);
	}

	@Override
	public void onChanged(ArrayList<FocusImage> result) {
		// Unlike the novel tab, an empty result keeps the banner header and still marks it
		// ALL_LOADED, while null marks FAILED so a later resume can retry.
		if (result != null) {
			mFocusImage.clear();
			mFocusImage.addAll(result);
			mBannerView.setImages(mFocusImage);
			mBannerView.initPosition();
			mBannerLoadingStatus = ApkStore.LoadingStatus.ALL_LOADED;
		} else
			mBannerLoadingStatus = ApkStore.LoadingStatus.FAILED;
	}

	@Override
	public void onResume() {
		if (mFocusImage.size() == 0
				&& ApkStore.canStartWithStatus(mBannerLoadingStatus)) {
			mApkStore.fetchBanner(1, this);
			mBannerLoadingStatus = ApkStore.LoadingStatus.LOADING;
		}
		// Only a failed adapter load is retried here; the adapter starts its other loads itself.
		if (mRecommendVideoAdapter.isLoadFailed()) {
			mRecommendVideoAdapter.loadMoreData();
		}
		LorviRenAnalytics.trackEvent("click_tab",
				"recommend_video");
		LorviRenAnalytics.trackEvent("pv",
				"recommend");
	}

	@Override
	public void onStop() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// Same resize as the novel tab: width from the screen, height from the current width times
		// the FOCUS height/width ratio, with params set only on change so no relayout loop forms.
		final ViewGroup.LayoutParams params = mBannerView.getLayoutParams();
		final int width = SystemInfoUtil.getWidthPixels(this.mContext);
		final int height = (int) (params.width * (RemoteImageLoader.Image_Type.FOCUS.getHeight() / RemoteImageLoader.Image_Type.FOCUS
				.getWidth()));
		if (height != params.height || width != params.width) {
			params.height = height;
			params.width = width;
			mBannerView.setLayoutParams(params);
		}
	}
}

/*
 * Shows the novel recommendation tab: a ListView whose headers are a banner and a loading/error
 * row, and whose rows come from a SegmentAdapter with one RecommendNovelAdapter section per
 * NovelCategory. Novel data lives in ApkStore; this view registers as its listener and, in
 * onChanged(), reads the store's status and list and attaches the adapter once categories exist.
 * Banner images arrive through onChanged(ArrayList), and mBannerLoadingStatus together with an
 * empty mFocusImage gates each banner fetch. The error row's click, onResume and setupViews all
 * start fetches again, and onDraw keeps the banner sized to the screen width.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.eshore.util.RemoteImageLoader;
import com.mobile.maze.R;
import com.mobile.maze.adapter.RecommendNovelAdapter;
import com.mobile.maze.adapter.SegmentAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.FocusImage;
import com.mobile.maze.model.NovelCategory;
import com.mobile.maze.util.SystemInfoUtil;
import com.mobile.maze.widget.FocusImageView;

import java.util.ArrayList;

public class RecommendViewNovel extends LinearLayout implements
		ApkStore.RecommendTodayChangedListener, ApkStore.BannerChangedListener, ManagableView {
	private static final String TAG = RecommendViewNovel.class.getSimpleName();
	/**
	 * Modes for setLoadingMode; MODE_ALL_LOADED removes the loading header instead of hiding it.
	 */
	private static final int MODE_LOADING_NORMAL = 1;
	private static final int MODE_LOADING_ERROR = 2;
	private static final int MODE_ALL_LOADED = 3;
	private static final int BANNER_MODE_VISIBLE = 1;
	private static final int BANNER_MODE_GONE = 2;
	private final Context mContext;
	private ListView mListView;
	private View mLoadingView;
	private View mErrorView;
	private View mNormalView;
	private final ApkStore mApkStore;
	private FocusImageView mBannerView;
	private ArrayList<NovelCategory> mData = new ArrayList<NovelCategory>();
	private ArrayList<FocusImage> mFocusImage = new ArrayList<FocusImage>();
	/**
	 * Tracked here rather than in ApkStore so repeated resumes do not start a second banner fetch
	 * while one is pending.
	 */
	private ApkStore.LoadingStatus mBannerLoadingStatus = ApkStore.LoadingStatus.IDLE;
	private SegmentAdapter mSegmentAdapter;

	public RecommendViewNovel(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.k_main_bg));

		mApkStore = ApkStore.getStore(mContext);
		// Registered before setupViews, whose call to onChanged reads the store's current novel
		// status and data.
		mApkStore.setRecommendTodayNovelListener(this);

		setupViews();
	}

	public void setupViews() {
		mBannerView = (FocusImageView) LayoutInflater.from(mContext).inflate(
				R.layout.focus_image, null);
		// A banner fetch starts only when no images are held and ApkStore.canStartWithStatus
		// accepts the current status; held images are shown directly instead.
		if (mFocusImage.size() == 0
				&& ApkStore.canStartWithStatus(mBannerLoadingStatus)) {
			mApkStore.fetchBanner(2, this);
			mBannerLoadingStatus = ApkStore.LoadingStatus.LOADING;
		} else if (mFocusImage.size() > 0) {
			mBannerView.setImages(mFocusImage);
			mBannerView.initPosition();
		}
		initLoadingView();
		setLoadingMode(MODE_LOADING_NORMAL);

		mListView = new ListView(mContext);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(mContext.getResources().getColor(
				R.color.transparent));
		// 去掉滑动黑边
		mListView.setFadingEdgeLength(0);
		// The banner header is added before the loading header, so the banner sits above the
		// loading row, and both precede setAdapter.
		setBannerMode(BANNER_MODE_VISIBLE);
		mListView.addHeaderView(mLoadingView);
		mListView.setBackgroundColor(mContext.getResources().getColor(
				R.color.k_main_bg));

		mSegmentAdapter = new SegmentAdapter(mContext, true);

		// The list starts without rows; onChanged attaches mSegmentAdapter only once the store has
		// categories.
		mListView.setAdapter(null);

		addView(mListView);

		// Shows data already in the store right away instead of waiting for the next change
		// notification.
		onChanged();
		setFadingEdgeLength(0);

	}

	@Override
	public void onChanged() {
		ApkStore.LoadingStatus status = mApkStore.getRecommendTodayNovelLoadingStatus();
		// Only FAILED switches to the error row; a non-failed empty result leaves the loading row
		// as it is.
		if (status != ApkStore.LoadingStatus.FAILED) {
			mData = mApkStore.getRecommendTodayNovel();
			if (mData != null && mData.size() > 0) {
				final int count = mData.size();
				for (int i = 0; i < count; i++) {
					// Each category becomes one section keyed by its index, e.g. three categories
					// give sections 0, 1 and 2.
					mSegmentAdapter.addSection(i, new RecommendNovelAdapter(
							mContext, mData.get(i), 2,
							SegmentAdapter.TYPE_SCREEN_NORMAL));
				}

				mListView.setAdapter(mSegmentAdapter);

				setLoadingMode(MODE_ALL_LOADED);
			}
		} else {
			setLoadingMode(MODE_LOADING_ERROR);
		}
	}

	public void loadMore() {
		mApkStore.fetchRecommendTodayNovel();
	}

	public void initLoadingView() {
		mLoadingView = LayoutInflater.from(mContext).inflate(
				R.layout.list_loading_view, null);
		mNormalView = mLoadingView.findViewById(R.id.loading);
		mErrorView = mLoadingView.findViewById(R.id.error);
		// Retry: shows the spinner again, refetches novels and, if no banner images are held and
		// the status allows, refetches the banner.
		mErrorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setLoadingMode(MODE_LOADING_NORMAL);
				loadMore();
				if (mFocusImage.size() == 0
						&& ApkStore
								.canStartWithStatus(mBannerLoadingStatus)) {
					mApkStore.fetchBanner(2,
							RecommendViewNovel.this);
					mBannerLoadingStatus = ApkStore.LoadingStatus.LOADING;
				}

			}
		});
	}

	public void setLoadingMode(int mode) {
		switch (mode) {
		case MODE_LOADING_NORMAL:
			mLoadingView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			mNormalView.setVisibility(View.VISIBLE);
			break;
		case MODE_LOADING_ERROR:
			mLoadingView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.VISIBLE);
			mNormalView.setVisibility(View.GONE);
			break;
		case MODE_ALL_LOADED:
			mListView.removeHeaderView(mLoadingView);
			break;
		// Unknown modes fall back to the normal loading look.
		default:
			mLoadingView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			mNormalView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setBannerMode(int mode) {
		switch (mode) {
		case BANNER_MODE_VISIBLE:
			mListView.addHeaderView(mBannerView);
			break;

		case BANNER_MODE_GONE:
			mListView.removeHeaderView(mBannerView);
			break;
		default:

			break;
		}
	}

	@Override
	public void onChanged(ArrayList<FocusImage> result) {
		// Null marks the banner FAILED. An empty list removes the banner header. Images are shown
		// and the status set to ALL_LOADED, after which the non-empty mFocusImage blocks further
		// fetches.
		if (result != null) {
			mFocusImage.clear();
			mFocusImage.addAll(result);
			if (mFocusImage.size() == 0) {
				setBannerMode(BANNER_MODE_GONE);
			} else {
				mBannerView.setImages(mFocusImage);
				mBannerView.initPosition();
				mBannerLoadingStatus = ApkStore.LoadingStatus.ALL_LOADED;
			}
		} else
			mBannerLoadingStatus = ApkStore.LoadingStatus.FAILED;
	}

	@Override
	public void onResume() {
		if (mFocusImage.size() == 0
				&& ApkStore.canStartWithStatus(mBannerLoadingStatus)) {
			mApkStore.fetchBanner(2, this);
			mBannerLoadingStatus = ApkStore.LoadingStatus.LOADING;
		}
		// mData is empty only until categories arrive, so resuming before then requests them
		// again.
		if (mData.size() == 0) {
			loadMore();
			setLoadingMode(MODE_LOADING_NORMAL);
		}
		LorviRenAnalytics.trackEvent("click_tab",
				"recommend_novel");
		LorviRenAnalytics.trackEvent("pv",
				"recommend");
	}

	@Override
	public void onStop() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width follows the screen width, and height is params.width times the FOCUS image type's
		// height over its width. Because height uses the current params.width, a width change is
		// followed by a later draw that recomputes height from the new width. Params are set only
		// when a value differs, which stops the relayout from repeating on every draw.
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

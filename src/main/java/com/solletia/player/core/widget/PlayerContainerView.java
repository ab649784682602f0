/*
 * Sizes every child either to fit the video's aspect ratio or to fill the container, and centres
 * it. setVideoLayout stores the mode and the video size and then requests a new layout.
 */
package com.solletia.player.core.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放器视图容器，按显示比例摆放渲染视图：
 * 0 保持视频宽高比并居中，1 铺满容器
 */
public class PlayerContainerView extends ViewGroup {
	private int mRatioIndex = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	public PlayerContainerView(Context context) {
		super(context);
	}

	/**
	 * Sets only the mode; the video size stays as it was until setVideoLayout is called.
	 */
	public void addSurfaceView(SurfaceView surfaceView, int ratioIndex) {
		mRatioIndex = ratioIndex;
		addView(surfaceView);
	}

	public void setVideoLayout(int index, int videoWidth, int videoHeight) {
		mRatioIndex = index;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		int childWidth = width;
		int childHeight = height;
		// Before the video size is known, the surface fills the container.
		if (mRatioIndex == 0 && mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares aspect ratios by cross-multiplying. For example, a 1920x800 video in
			// 1280x720 gives 1382400 > 1024000, so the width stays 1280 and the height becomes
			// 1280*800/1920 = 533.
			if (mVideoWidth * height > width * mVideoHeight) {
				childHeight = width * mVideoHeight / mVideoWidth;
			} else {
				// A relatively taller video, e.g. 640x480 in 1280x720, keeps the height at 720 and
				// gets a width of 720*640/480 = 960.
				childWidth = height * mVideoWidth / mVideoHeight;
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Centred within the container's own size, e.g. (1280 - 960) / 2 = 160 from the left.
			int left = (r - l - child.getMeasuredWidth()) / 2;
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}

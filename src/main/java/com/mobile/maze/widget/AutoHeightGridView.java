/*
 * Grid view that measures the full height of its content rather than a height bounded by its
 * parent.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自动调节高度的gridview
 *
 */
public class AutoHeightGridView extends GridView {

	public AutoHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 1073741823, which fits in the size bits of a MeasureSpec;
		// AT_MOST with this bound lets every row be measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}

/*
 * Measures and places children in wrapping rows; onMeasure and onLayout walk the children with the
 * same wrap test, so the positions laid out match the size measured. The spacing values are read
 * once from the autoWrapLayout attributes in the constructor. GONE children are skipped and take
 * no space.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.maze.R;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * horizontalSpacing and verticalSpacing set the gaps between children and between rows.
 */
public class AutoWrapLayout extends ViewGroup {

    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoWrapLayout);
        mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.autoWrapLayout_horizontalSpacing, 0);
        mVerticalSpacing = a.getDimensionPixelSize(R.styleable.autoWrapLayout_verticalSpacing, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth;
        // With no width limit maxWidth becomes Integer.MAX_VALUE, so no child ever wraps and
        // everything sits in one row.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
            measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Each child may take at most the inner width, so no single child is measured wider
            // than a row.
            measureChildren(MeasureSpec.makeMeasureSpec(maxWidth - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // right is the furthest x a child's right edge may reach before wrapping.
        int right = maxWidth - getPaddingRight();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // x > getPaddingLeft() keeps the first child of a row in place even when it is too
            // wide, so an oversized child gets a row to itself with no empty row before it.
            // Example: width 300, padding 10, spacing 10 and three 100-wide children: they start
            // at 10 and 120, and the third would end at 330, past 290, so it wraps.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            // usedWidth tracks the widest row's right edge, left padding included; the spacing
            // after a row's last child is not counted.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(usedWidth + getPaddingRight(), maxWidth);
        // The last row's height is still held in rowHeight and not yet in y, so it is added here.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, r - l, with the same test as onMeasure.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

/*
 * Keeps a strip of TextView tabs in step with a ViewPager. setViewPager builds the tabs from the
 * adapter's titles and registers the strip as the pager's page-change listener. From then on
 * onPageScrolled stores the current position and fraction, scrolls the strip and triggers onDraw,
 * which paints the indicator between the two tabs involved, the underline and the dividers.
 * updateTabStyles reapplies text colour and size to every tab whenever either changes.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.R;

/**
 * A scrolling row of tabs, one per page of a ViewPager and titled by its adapter. Tapping a tab
 * shows its page; an indicator under the tabs follows the pager as it scrolls. Styleable
 * PagerSlidingTabStrip sets the colours and sizes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;

    /**
     * Left-hand page of the current scroll, as onPageScrolled reports it; onDraw reads it to find
     * the indicator's tab.
     */
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page.
     */
    private float mCurrentPositionOffset;

    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mScrollOffset;
    private int mTabBackground;
    private boolean mShouldExpand;
    private boolean mTextAllCaps;
    private int mTextSize;
    private int mTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab container to at least the strip's width, which the
        // weighted tabs of shouldExpand need in order to share that width.
        setFillViewport(true);
        // Needed for onDraw to run, since a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, 0xFF33AA33);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, 0x1A000000);
        mDividerPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, 0x1A000000));
        // Divider lines are one dp wide.
        mDividerPaint.setStrokeWidth(density);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight,
                (int) (3 * density));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight,
                (int) density);
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding,
                (int) (12 * density));
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight,
                (int) (24 * density));
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset,
                (int) (52 * density));
        mTabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, false);
        // The default is 14 sp converted to pixels, so it follows the user's font scale.
        mTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        getResources().getDisplayMetrics()));
        a.recycle();
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from then on.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any page-change listener already set on the pager.
        pager.setOnPageChangeListener(this);
        // Old tabs are cleared first, so calling this again rebuilds the strip from the adapter.
        mTabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Each click listener keeps its own copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A null title stays null; upper-casing uses the default locale.
            tab.setText(mTextAllCaps && title != null ? title.toString().toUpperCase() : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (mTabBackground != 0) {
                tab.setBackgroundResource(mTabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // With shouldExpand each tab has width 0 and weight 1, so the tabs share the strip
            // width equally; otherwise each wraps its text.
            mTabsContainer.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0;
        // Colour and size are applied only after the tabs exist, since updateTabStyles touches
        // just the children present.
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(mTextColor);
            // COMPLEX_UNIT_PX because mTextSize is held in pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    private void scrollToChild(int position, int offset) {
        int x = mTabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab with no offset sits flush left; any other position is kept mScrollOffset
        // pixels in from the left edge. Example: tab left 300, offset 40 and scroll offset 156
        // give a scroll of 184.
        if (position > 0 || offset > 0) {
            x -= mScrollOffset;
        }
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();

        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Between pages the indicator's edges move linearly from the current tab's toward the next
        // tab's. Example: edges 100 and 200, next tab 200 and 320, offset 0.25 give 125 and 230.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // Drawn after the indicator across the whole container width, so it paints over the
        // indicator's lower edge where the two overlap.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // One divider at the right edge of every tab but the last, inset by mDividerPadding at top
        // and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding,
                    mDividerPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mCurrentPositionOffset = positionOffset;
        // The strip scrolls by the same fraction of the current tab's width as the pager has
        // scrolled of its page.
        scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When scrolling stops the strip settles exactly on the current tab, clearing any
            // offset left by truncated pixels.
            scrollToChild(mPager.getCurrentItem(), 0);
        }
    }
}

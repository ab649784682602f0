/*
 * Draws a row of dots for the images in a MyGallery and redraws whenever the gallery's selection
 * changes. setGallery must come before the first measure or draw, since both read the gallery's
 * adapter count, and it takes over the gallery's OnItemSelectedListener. Sizes come from the
 * image_indicator attributes, falling back to dp-based defaults.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.mobile.maze.R;

/**
 * One dot per banner image under the banner gallery, the current one filled. The gallery's adapter
 * repeats the images FocusImageView.GallerySizeMul times, so the image count is its count divided
 * by that, and the current image is the selected position modulo the image count. Styleable
 * image_indicator: padding (around the dots), intervalPadding (between dots), image_radius.
 */
public class GalleryPageIndicator2 extends View implements AdapterView.OnItemSelectedListener {

    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at half alpha, for the dots that are not current.
     */
    private static final int NORMAL_COLOR = 0x80FFFFFF;

    private MyGallery mGallery;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPadding;
    private int mIntervalPadding;
    private int mRadius;

    public GalleryPageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.image_indicator);
        // Defaults are 4, 6 and 3 dp, truncated to whole pixels.
        mPadding = a.getDimensionPixelSize(R.styleable.image_indicator_padding, (int) (4 * density));
        mIntervalPadding = a.getDimensionPixelSize(R.styleable.image_indicator_intervalPadding,
                (int) (6 * density));
        mRadius = a.getDimensionPixelSize(R.styleable.image_indicator_image_radius, (int) (3 * density));
        a.recycle();
    }

    public void setGallery(MyGallery gallery) {
        mGallery = gallery;
        gallery.setOnItemSelectedListener(this);
    }

    private int getImageCount() {
        // Integer division drops any remainder left over from the adapter count.
        return mGallery.getAdapter().getCount() / FocusImageView.GallerySizeMul;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getImageCount();
        // Example: 3 dots, padding 4, radius 3 and interval 6 give 8 + 18 + 12 = 38 px; with no
        // images the width is 0.
        int width = count == 0 ? 0 : 2 * mPadding + count * 2 * mRadius + (count - 1) * mIntervalPadding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(2 * mPadding + 2 * mRadius, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getImageCount();
        if (count == 0) {
            return;
        }
        // The adapter repeats the images, so selected position 7 with 3 images lights dot 1.
        int current = mGallery.getSelectedItemPosition() % count;
        int width = count * 2 * mRadius + (count - 1) * mIntervalPadding;
        // The dots are centered in whatever size the view was given; x starts at the first dot's
        // center.
        float x = (getWidth() - width) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mIntervalPadding;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only redraws; the dot count is not remeasured here.
        invalidate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        invalidate();
    }
}

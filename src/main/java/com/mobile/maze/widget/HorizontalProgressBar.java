/*
 * Draws a progress bar that runs from 0 to 100. The filled width is split into a solid part in the
 * start color and a trailing gradient from the start color to the end color, at most
 * GRADIENT_LENGTH wide, and a 1-pixel line in the head color marks the progress edge. setProgress
 * clamps the value and redraws; onDraw computes the filled width and drawProgress paints it.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mobile.maze.R;
import com.mobile.maze.util.DensityUtil;

public class HorizontalProgressBar extends View {
    private static final String TAG = "HorizontalProgressBar";
    private final static int MAX_PROGRESS = 100;
    /**
     * Evaluated once when the class is initialized, not once per view.
     */
    private final static int GRADIENT_LENGTH = DensityUtil.getInstance().dipToPx(36);
    
    private Paint mPaint;
    private int mGradinetStartColor;
    private int mGradinetEndColor ;
    private int mHeadPointColor;
    private int mProgress;
    private GradientDrawable mGradientDrawable;
    
    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalProgressBar(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        mProgress = 0;
        Resources r = getResources();
        mGradinetStartColor = r.getColor(R.color.dl_progress_bar_start_color);
        mGradinetEndColor = r.getColor(R.color.dl_progress_bar_end_color);
        mHeadPointColor = r.getColor(R.color.dl_progress_bar_headpoint_color);
        
        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
        		new int[]{mGradinetStartColor, mGradinetEndColor});
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        
        mPaint = new Paint();
        mPaint.setColor(mGradinetStartColor);
    }
    
    public void setProgress(int progress) {
    	// Out-of-range values are clamped to 0..100, and an unchanged value skips the redraw.
    	if(progress < 0){
    		progress = 0;
    	} else if(progress > MAX_PROGRESS){
    		progress = MAX_PROGRESS;
    	}
    	
        if(mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }
    
    public int getMax(){
    	return MAX_PROGRESS;
    }
    
    public int getProgress(){
    	return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        // Multiplying before dividing keeps integer precision: width 360 at progress 50 gives 180,
        // whereas computing 50 / 100 first would give 0.
        final int progressWidth = width * mProgress / MAX_PROGRESS;
    	drawProgress(canvas, progressWidth);
    }
    
    private void drawProgress(Canvas canvas, int progressWidth) {
        final int gradientStartPos = progressWidth - GRADIENT_LENGTH;
        final int height = getHeight();
        // When the filled part is shorter than the gradient, the whole gradient is squeezed into
        // 0..progressWidth and there is no solid part; at progress 0 the bounds are empty.
        if(gradientStartPos < 0) {
            mGradientDrawable.setBounds(0, 0, progressWidth, height);
            mGradientDrawable.draw(canvas);
        } else {
            // For example, with width 360, progress 50 and a gradient length of 72 px, the solid
            // fill covers 0..108 and the gradient covers 108..180.
            mPaint.setColor(mGradinetStartColor);
            canvas.drawRect(0, 0, gradientStartPos, height, mPaint);
            // Translating the canvas lets the gradient keep bounds that start at 0; restoreToCount
            // undoes the shift before the head line is drawn.
            int posCount = canvas.save();
            canvas.translate(gradientStartPos, 0);
            mGradientDrawable.setBounds(0, 0, GRADIENT_LENGTH, height);
            mGradientDrawable.draw(canvas);
            canvas.restoreToCount(posCount);
        }
        int headPointPosCount = canvas.save();
        canvas.translate(progressWidth, 0);
        mPaint.setColor(mHeadPointColor);
        canvas.drawRect(0, 0, 1, height, mPaint);
        canvas.restoreToCount(headPointPosCount);
    }
}

/*
 * Draws a battery outline with a terminal nub and a fill proportional to percent, all sized from
 * the view's current width and height.
 */
package com.solletia.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电量图标：外框加按百分比填充的电量
 */
public class SimpleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent = 0;

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int stroke = Math.max(1, h / 8);
        int tip = w / 10;

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The outline is inset by half the stroke, so the full stroke width stays inside the view.
        canvas.drawRect(stroke / 2f, stroke / 2f, w - tip - stroke / 2f, h - stroke / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - tip, h / 3f, w, h * 2 / 3f, paint);

        // Low battery (below 20%) is drawn red.
        paint.setColor(percent < 20 ? Color.RED : Color.GREEN);
        float inner = w - tip - 2 * stroke;
        // With w 100 and h 40: stroke 5, tip 10, inner 80, so percent 50 fills x from 5 to 45.
        canvas.drawRect(stroke, stroke, stroke + inner * percent / 100f, h - stroke, paint);
    }
}

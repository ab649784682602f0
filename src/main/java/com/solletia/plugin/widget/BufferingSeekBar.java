/*
 * Playback bar that draws a track, buffered segments from a BitSet, the played part and a round
 * thumb. Touches are mapped to a time by positionAt and pushed through setPosition, which notifies
 * SeekBarListener on every call. A drag calls lockControls on touch down and onSeekBarStopTracking
 * on release or cancel.
 */
package com.solletia.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.BitSet;

/**
 * 播放进度条：轨道、已缓冲的分段、当前进度和拖动滑块
 */
public class BufferingSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarListener listener;
    private int position = 0;
    private int duration = 0;
    /**
     * Kept by reference from setBufferSegments, so later changes to the caller's BitSet show at
     * the next draw.
     */
    private BitSet segments;
    private int segmentCount = 0;

    public BufferingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        setPosition(position, false);
    }

    /**
     * @param fromUser 是否由用户拖动，传给 SeekBarListener.onPlayTimeChanged
     */
    public void setPosition(int position, boolean fromUser) {
        this.position = position;
        if (listener != null) {
            // Fires even when the value is unchanged or set from code.
            listener.onPlayTimeChanged(position, fromUser);
        }
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * @param pieces 已下载的分段
     * @param count 分段总数，每段占进度条的 1/count
     */
    public void setBufferSegments(BitSet pieces, int count) {
        this.segments = pieces;
        this.segmentCount = count;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while the bar is disabled or before a positive duration is
        // known.
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (listener != null) {
                listener.lockControls();
            }
            setPosition(positionAt(event.getX()), true);
            return true;
        case MotionEvent.ACTION_MOVE:
            setPosition(positionAt(event.getX()), true);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel commits the last finger position just as a release does.
            setPosition(positionAt(event.getX()), true);
            if (listener != null) {
                listener.onSeekBarStopTracking(this);
            }
            return true;
        }
        return false;
    }

    private int positionAt(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A view 220 wide with padding 10 on each side and x 110 gives ratio (110 - 10) / 200 =
        // 0.5, so 30000 for duration 60000.
        float ratio = width > 0 ? (x - getPaddingLeft()) / width : 0;
        // Clamped, so dragging past either end gives 0 or duration.
        ratio = Math.max(0, Math.min(1, ratio));
        return (int) (ratio * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The half-height scales with the view but never drops below 2; height 40 gives 4, so an
        // 8-pixel track and a thumb of radius 12.
        float half = Math.max(2, getHeight() / 10f);

        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, centerY - half, left + width, centerY + half, paint);

        if (segments != null && segmentCount > 0) {
            paint.setColor(Color.LTGRAY);
            // Bits at or beyond segmentCount are skipped; with width 200 and count 4, bit 1 fills
            // from left + 50 to left + 100.
            for (int i = segments.nextSetBit(0); i >= 0 && i < segmentCount; i = segments.nextSetBit(i + 1)) {
                canvas.drawRect(left + width * i / segmentCount, centerY - half,
                        left + width * (i + 1) / segmentCount, centerY + half, paint);
            }
        }

        // Position is capped at duration, so the fill never runs past the end of the track.
        float x = left + (duration > 0 ? width * Math.min(position, duration) / duration : 0);
        paint.setColor(0xFF4894FD);
        canvas.drawRect(left, centerY - half, x, centerY + half, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, centerY, half * 3, paint);
    }
}

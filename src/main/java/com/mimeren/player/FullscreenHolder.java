/*
 * A black full-screen container that passes every touch event to a GestureDetector and hands down,
 * single-tap-up and scroll gestures to three optional listeners set through the setters.
 * onTouchEvent also sends the raw ACTION_UP to the scroll listener's onTouchUp, but only when the
 * detector has not consumed the event, and then lets FrameLayout handle it. The method always
 * returns true, so the container stays the target for the whole gesture.
 */
package com.mimeren.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FullscreenHolder extends FrameLayout {
	private static String tag = "FullscreenHolder";

	private ScrollListner mScrollListner;
	private SingleTapUpListener mSingleTapUpListener;
	private DownListener mDownListener;
	private GestureDetector mDetector;
	/**
	 * Every callback returns false, so the detector does not report these gestures as consumed.
	 * Null checks make each listener optional.
	 */
	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e(tag, "onSingleTapUp");
			if (mSingleTapUpListener != null) {
				mSingleTapUpListener.onSingleTapUp(e);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.e(tag, "onShowPress");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			if (mScrollListner != null) {
				mScrollListner.onScroll(e1, e2, distanceX, distanceY);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.e(tag, "onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.e(tag, "onFling");
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.e(tag, "onDown");
			if (mDownListener != null) {
				mDownListener.onDown(e);
			}
			return false;
		}
	};

	public FullscreenHolder(Context ctx) {
		super(ctx);
		setBackgroundColor(Color.BLACK);
		// The detector is built on the listener above in the constructor, so it exists before the
		// first touch reaches onTouchEvent.
		mDetector = new GestureDetector(mOnGestureListener);
	}

	public interface ScrollListner {
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY);
		public boolean onTouchUp(MotionEvent ev);
	}

	public interface SingleTapUpListener {
		public boolean onSingleTapUp(MotionEvent ev);
	}

	public interface DownListener {
		public boolean onDown(MotionEvent ev);
	}

	public void setOnScrollListner(ScrollListner l) {
		mScrollListner = l;
	}

	public void setOnSingleTapUpListener(SingleTapUpListener l) {
		mSingleTapUpListener = l;
	}
	
	public void setOnDownListener(DownListener l){
		mDownListener=l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The up branch runs only when the detector did not consume the event. With every callback
		// returning false, the scroll listener still gets an end-of-gesture signal, which the
		// detector's listener has no callback for.
		if (!mDetector.onTouchEvent(ev)){
			if(ev.getAction() == MotionEvent.ACTION_UP) {
				Log.e(tag, "onTouchUp");
		        if(mScrollListner!=null){
		        	mScrollListner.onTouchUp(ev);
		        }
			}
			 super.onTouchEvent(ev);
		}
		// Returning true, even for ACTION_DOWN, keeps the later move and up events of the same
		// gesture coming to this view.
		return true;
	}
}

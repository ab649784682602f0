/*
 * A Gallery that moves exactly one item per fling and pages itself every five seconds.
 * startAutoSwitch posts one delayed message to a main-thread handler unless one is already
 * pending. Handling that message runs mAutoSwitch, which advances by dispatching a right key press
 * and posts the next message, so the loop repeats until stopAutoSwitch clears the handler's queue.
 * Sound effects are off and each scroll animation lasts 800 ms.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.mobile.maze.R;
import com.mobile.maze.util.LogUtil;

import java.util.Random;

public class MyGallery extends Gallery {
	
	private static final String TAG = MyGallery.class.getSimpleName() ;
	
	private static final int ANIMATIONDURATION = 800;
	private static final int AUTO_SWITCH_INTERVAL = 5 * 1000;
	/**
	 * A resource id used only as a distinct message code.
	 */
	private static final int MSG_WHAT = R.layout.focus_image;
	private Random mRandom = new Random(100);
	private Handler mHandler = new Handler(Looper.getMainLooper()) {  
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT) {
				mAutoSwitch.run();
				LogUtil.i(TAG, String.format("jump at time # %s and indicator is %s : message what is %s gallery hashcode is %s ", System.currentTimeMillis(), msg.arg1,
					msg.what, MyGallery.this.hashCode()));
				if (msg.arg2 == MyGallery.this.hashCode()) {
					LogUtil.i(TAG, "it is the same instance");
				} else {
					LogUtil.i(TAG, "it is not the same instance");
				}
			}
		}
	};
	
    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_RIGHT = 2;

    private int mScrollDirection = DIRECTION_RIGHT;
    private int mCurrentPosition = 0;

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setAnimationDuration(ANIMATIONDURATION);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
        setAnimationDuration(ANIMATIONDURATION);
	}

	public MyGallery(Context context) {
		super(context);
        setAnimationDuration(ANIMATIONDURATION);
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        int keycode;
        // A finger moving right means going back, so it maps to DPAD_LEFT. The velocity is ignored
        // and the event is always consumed, so a fast fling never skips items.
        if (isScrollingLeft(e1, e2)) {
            keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keycode, null);
        return true;

	}
	
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
	
    public void startAutoSwitch() {
    	// A pending message means the loop is already running, so nothing more is queued.
    	if (mHandler.hasMessages(MSG_WHAT)) {
    		LogUtil.i(TAG, "pass one call   gallery hashcode #" + this.hashCode());
    	} else {
    		Message message = mHandler.obtainMessage();
    		message.what = MSG_WHAT;
    		// arg1 and arg2 carry a random tag and this view's hash code, which are used only in
    		// the log lines.
    		message.arg2 = hashCode();
			message.arg1 = mRandom.nextInt();
			mHandler.sendMessageDelayed(message, AUTO_SWITCH_INTERVAL);
            LogUtil.i(TAG, " # start auto switch # indicator is "+ message.arg1 + "message what # " + message.what + "   gallery hashcode #" + this.hashCode());
    	}
    }
    
    public void stopAutoSwitch() {
    	// Removes every message and callback on this gallery's own handler, so any pending switch
    	// is dropped.
    	mHandler.removeCallbacksAndMessages(null);
        LogUtil.i(TAG, " # stop auto switch");
    }
    
    private Runnable mAutoSwitch = new Runnable() {
        @Override
        public void run() {
        	// The next switch is posted even when there are no items, so the loop keeps polling
        	// until stopped. The message being handled has already left the queue, so the
        	// hasMessages check lets the repost through.
        	if(!getAdapter().isEmpty() && getCount() != 0) {
        		setSelectionByAnim();
        	}
        	startAutoSwitch();
        }
    };
    
    public void setSelectionByAnim() {
        KeyEvent evtKey = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT);
        try{
        	dispatchKeyEvent(evtKey);
        }catch(IllegalArgumentException e){
        	// 忽略 dispatchKey 出现的异常
        }
    }
    
	@Override
	public boolean isSoundEffectsEnabled() {
		return false;
	}

}

/*
 * An overlay drawn over the player that shows one of several states built from the inflated
 * progress layout. The states are loading with a spinning image and percent text, a network-type
 * prompt with continue and cancel buttons, a load-failed message whose link asks for a reload, and
 * a timed gesture tutorial. Each show method sets the visibility of the shared child views, which
 * Init looks up once from the constructor. The tutorial steps through a Handler, one message per
 * second, and then notifies its finish listener. The overlay consumes all touches, and getAPNType
 * maps the active network to MOBILE, WIFI or -1.
 */
package com.mimeren.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgressView extends FrameLayout implements View.OnClickListener {
	/**
	 * Return values of getAPNType. It returns -1 when there is no active network or its type is
	 * neither mobile nor Wi-Fi.
	 */
	public static final int MOBILE = 0;
	public static final int WIFI = 1;
	/**
	 * Message codes for the three steps of the gesture tutorial, handled in this order.
	 */
	private static final int MSG_SHOW_VOICE = 0;
	private static final int MSG_SHOW_PROGRESS = 1;
	private static final int MSG_SHOW_END = 2;
	/**
	 * This Handler has no Looper argument, so it runs on the thread that builds the view, and the
	 * visibility changes below happen there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_VOICE:
				mLayoutBright.setVisibility(View.GONE);
				mLayoutVoice.setVisibility(View.VISIBLE);
				// Each step shows its panel and schedules the next one 1000 ms later. Starting
				// from showGestureSample, brightness shows for about 1 s, voice for 1 s and
				// progress for 1 s, and the finish listener is called at about 3 s.
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1 * 1000);
				break;
			case MSG_SHOW_PROGRESS:
				mLayoutVoice.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_END, 1 * 1000);
				break;
			case MSG_SHOW_END:
				mLayoutProgress.setVisibility(View.GONE);
				if(mOnShowGestureFinishListener!=null){
					mOnShowGestureFinishListener.onFinish();
				}
				break;
			}
		}
	};
	private TextView mMemoTextView;;
	private TextView mInfotexTextView;
	private TextView mNetTypeWarnningTextView;
	private TextView mNetErrorTextView;
	private View mContinuevView;
	private View mCancelView;
	private ImageView mProgrssLine;
	private ImageView mProgressAnI;
	private String mTitle;
	private onNetworkChecklistener monNetworkCheckLister;
	private OnReloadListener mOnReloadListener;
	private OnShowGestureFinishListener mOnShowGestureFinishListener;
	private View mLayoutBright;
    private View mLayoutVoice; 
    private View mLayoutProgress;
	
	/**
	 * A link span drawn in a fixed color whose click calls the reload listener only when the
	 * span's URL equals the literal link text used in Init.
	 */
	private class ClickableURLSpan extends URLSpan { 
        public ClickableURLSpan(String url) {
            super(url);
        }

        @Override 
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xFF0594FF);
        }
        
        @Override 
        public void onClick(View widget) {
            String url = this.getURL(); 
            if("重新加载".equals(url)) {
            	if(mOnReloadListener != null) {
            		mOnReloadListener.onReload();
            	}
            }        	
        }
   }
	
	public void setonNetworkCheck(onNetworkChecklistener listener){
		monNetworkCheckLister=listener;
	}
	
	public void setOnReloadListener(OnReloadListener listener){
		mOnReloadListener = listener;
	}
	
	public void setOnShowGestureFinishListener(OnShowGestureFinishListener listener) {
		mOnShowGestureFinishListener = listener;
	}
	
	/**
	 * The title is kept and shown in the title text view by Init.
	 */
	public ProgressView(Context context,String title) {
		super(context);
		mTitle=title;
		Init(title);
	}
	
	
	private void Init(String title){
		
		// The layout is inflated with no root, so its layout params are set by hand. Adding it at
		// index 0 places it below any later children. The findViewById lookups below depend on
		// this addView having run.
		View animateView = LayoutInflater.from(getContext()).inflate(R.layout.progress, null);
		animateView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(animateView, 0);
		animateView.setVisibility(View.VISIBLE);
		
		mMemoTextView = (TextView)findViewById(R.id.text_progress_title);
		mMemoTextView.setText(title);
		mInfotexTextView=(TextView)findViewById(R.id.progress_info_text);
		mNetErrorTextView=(TextView)findViewById(R.id.textView_load_failed);
		mNetTypeWarnningTextView=(TextView)findViewById(R.id.textView_check_network_type);
		mContinuevView=findViewById(R.id.button_continue_play);
		mCancelView=findViewById(R.id.button_continue_cancel);
		
		mContinuevView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		String strError="哎呀！网络情况不好，请重新加载。";
		SpannableString errorSpannableString = new SpannableString(strError);
     	String tmp="哎呀！网络情况不好，请";
     	// The span starts right after the prefix and covers 4 characters. The prefix has 11
     	// characters and the full message has 16, so indices 11 to 15 hold the same text as the
     	// span's URL, and only the final punctuation stays plain.
     	int textStart=tmp.length();
     	int textEnd=tmp.length()+4;
     	errorSpannableString.setSpan(new ClickableURLSpan("重新加载"), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
     	mNetErrorTextView.setText(errorSpannableString);
     	// Without LinkMovementMethod, taps on the TextView would not reach the span's onClick.
     	mNetErrorTextView.setMovementMethod(new LinkMovementMethod());
     	
		mProgressAnI=(ImageView)findViewById(R.id.imageView_anim);
		mLayoutBright = findViewById(R.id.gestrue_sample_bright);
        mLayoutProgress = findViewById(R.id.gestrue_sample_progress);
        mLayoutVoice = findViewById(R.id.gestrue_sample_voice);
	}
	
	/**
	 * Hides the tutorial, error and network-prompt views, shows the title and progress text, and
	 * restarts the rotate animation. The linear interpolator keeps the spin at a constant speed.
	 */
	public void showLoading(String title){
		
		mLayoutBright.setVisibility(View.GONE);
		mLayoutProgress.setVisibility(View.GONE);
		mLayoutVoice.setVisibility(View.GONE);
		mNetErrorTextView.setVisibility(View.GONE);
		mNetTypeWarnningTextView.setVisibility(View.GONE);
		mContinuevView.setVisibility(View.GONE);
		mCancelView.setVisibility(View.GONE);
		
		mTitle=title;
		mMemoTextView.setText(title);
		mMemoTextView.setVisibility(View.VISIBLE);
		mInfotexTextView.setVisibility(View.VISIBLE);
		mProgressAnI.setVisibility(View.VISIBLE);
		Animation animation=AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		LinearInterpolator lir=new LinearInterpolator();   
		animation.setInterpolator(lir); 
		mProgressAnI.startAnimation(animation);
	}
	
	/**
	 * Shows the network-type warning and the two buttons, which report the choice through onClick.
	 * The spinner and the progress text are hidden.
	 */
	public void showCheckNet(String title) {
		mLayoutBright.setVisibility(View.GONE);
		mLayoutProgress.setVisibility(View.GONE);
		mLayoutVoice.setVisibility(View.GONE);
		mNetErrorTextView.setVisibility(View.GONE);
		
		
		mTitle=title;
		mMemoTextView.setText(title);
		mMemoTextView.setVisibility(View.VISIBLE);
		mInfotexTextView.setVisibility(View.GONE);
		mProgressAnI.setVisibility(View.GONE);
		mNetTypeWarnningTextView.setVisibility(View.VISIBLE);
		mContinuevView.setVisibility(View.VISIBLE);
		mCancelView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The spinner's animation is cleared before the spinner is hidden. Only the clickable reload
	 * message is shown, and the title is left as it was.
	 */
	public void showErrorMsg(String msg){
		mProgressAnI.clearAnimation();
		mProgressAnI.setVisibility(View.GONE);
		mNetTypeWarnningTextView.setVisibility(View.GONE);
		mContinuevView.setVisibility(View.GONE);
		mCancelView.setVisibility(View.GONE);
		mInfotexTextView.setVisibility(View.GONE);
		mNetErrorTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming every touch keeps events from reaching the views beneath the overlay.
		return true;
	}
	
	/**
	 * Shows the first panel at once. The Handler hides it after one second and moves on to the
	 * voice panel.
	 */
	public void showGestureSample(){
		mLayoutBright.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_VOICE, 1 * 1000);
	}
	
	public void showLoadingPercent(int nPercent){
		// For example, 42 sets the text to end with "(42%)".
		mInfotexTextView.setText("精彩视频，马上呈现("+nPercent+"%)");
	}
	
	
	public static int getAPNType(Context context){
		// The method starts at -1 and keeps it if the network info is null or of another type.
		int netType = -1;		
		ConnectivityManager connMgr = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo==null){
			return netType;
		}
		int nType = networkInfo.getType();
		System.out.println("networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
		if(nType==ConnectivityManager.TYPE_MOBILE){
				netType = MOBILE;
		}
		else if(nType==ConnectivityManager.TYPE_WIFI){
			netType = WIFI;
		}
		return netType;
	}
	
	public interface onNetworkChecklistener{
		public void onNetCheck(boolean bCheck);
	}
	
	public interface OnReloadListener{
		public void onReload();
	}
	
	public interface OnShowGestureFinishListener{
		public void onFinish();
	}

	@Override
	public void onClick(View v) {
		// The continue button reports true and the cancel button reports false. Without a
		// listener, a click does nothing.
		if(v.getId()==R.id.button_continue_play) {
			if(monNetworkCheckLister!=null) {
				monNetworkCheckLister.onNetCheck(true);
			}
		}
		else if(v.getId()==R.id.button_continue_cancel) {
			if(monNetworkCheckLister!=null) {
				monNetworkCheckLister.onNetCheck(false);
			}
		}
		
	}
}

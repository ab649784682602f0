/*
 * A full-screen video playback view that inflates its own layout, hosts a VideoPlayer inside a
 * FullscreenHolder and drives the on-screen controls around it. A caller invokes openVideo; for
 * http URLs it may first wait on a network check in ProgressView, then on first launch it shows a
 * one-time gesture demo, and finally play() creates the player or releases and reuses it. Player
 * callbacks in mPlayStateListener update the play button, time labels and seek bar and forward
 * data to the optional listeners. Drags on the holder change volume, brightness or seek position,
 * while mHandler auto-hides the panels and animates a loading percentage estimated from per-URL
 * loading times kept in SharedPreferences. The host must relay onStart, onStop, onPause and
 * onResume so receivers and saved history stay in step.
 */
package com.mimeren.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeren.player.util.BrightnessUtil;
import com.mimeren.player.util.Calculagraph;
import com.mimeren.player.util.DolphinPlayerTracker;
import com.mimeren.player.util.DownloadUtil;
import com.mimeren.player.util.TimeFormater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Implements OnClickListener so the play/pause, quit and download buttons share one onClick that
 * dispatches by view id.
 */
public class VideoPlayerView extends FrameLayout implements View.OnClickListener {

	public static final String ACTION_DOWNLOAD_STATE_REQ = "action.DOWNLOAD_STATE_REQ";
	public static final String ACTION_DOWNLOAD_STATE_RES = "action.DOWNLOAD_STATE_RES";
	public static final String ACTION_DOWNLOAD_VIDEO_MSG = "action.DOWNLOAD_VIDEO_MSG";
	public static final String ACTION_REPORT_ERROR_MSG = "action.REPORT_ERROR_MSG";
	public static final String EXTRA_CONTENT_ID = "extra_content_id";
	public static final String EXTRA_DOWNLOAD_STATE = "extra_download_state";
	public static final String EXTRA_ORIGINAL_URL = "extra_original_url";
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_STATE = "extra_state";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_URL = "extra_url";

	private static final String tag = "Dolphin Player";
	private FrameLayout mMainFrame;
	private ImageView mBatteryState;
	private TextView mVideoName;
	private TextView mTimeView;
	private String mUrl;

	/**
	 * Name of the SharedPreferences file that maps each URL to the number of seconds its last
	 * start took to load, stored as a string.
	 */
	private static String mLoadingTimeHistory = "playloadingtime";
	public static final String ACTION_UPDATE_PLAYLIST = "update_playlist";
	/**
	 * Loading-time history loaded by GetLoadingTime; onPlayStart adds the current URL and
	 * savePlayHistory writes the whole map back, so it stays null until play() has run once.
	 */
	private Map mHistory;

	private View mInfoFrame;
	private View mPlayControlFrame;
	// play and pause button
	private ImageView mBtnPlayPause;
	// seekbar
	private SeekBar mPlayProgressBar;
	/**
	 * Seconds counted by MSG_LOADING_PERCENT ticks since play() began; stored as the URL's loading
	 * time when playback starts.
	 */
	private int mLoadingTime = 0;
	/**
	 * Expected loading seconds for the current URL and the divisor of the loading percentage;
	 * play() keeps it at least 1 so the division never hits zero.
	 */
	private int mTotaloadintTime = 1;

	/**
	 * Expected loading time used when the history file holds no entries at all.
	 */
	private static int mDefaultLoadingTime = 5;
	// time view(start play time, duration time)
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private ImageView mDownloadButton;
	private ImageView mQuitButton;

	private boolean mShowGestureSapmleEnd = false;


	/**
	 * Runs when the first-launch gesture demo ends; playback starts only from here on that first
	 * run.
	 */
	private ProgressView.OnShowGestureFinishListener mOnShowGestureFinishListener = new ProgressView.OnShowGestureFinishListener() {
		@Override
		public void onFinish() {
			mShowGestureSapmleEnd = true;
			play();
		}
	};

	/**
	 * Receives the answer to the network-check prompt: continuing resumes the normal open path,
	 * declining goes through onFinish so history is saved and the finish listener is told.
	 */
	private ProgressView.onNetworkChecklistener monNetworkChecklistener = new ProgressView.onNetworkChecklistener() {
		@Override
		public void onNetCheck(boolean contiue) {
			if (contiue == true) {
				openVideoInternal();
			} else {
				onFinish();
			}
		}
	};
	/**
	 * Repeats openVideo with every argument of the last call, including the original seek position
	 * and tracker.
	 */
	private ProgressView.OnReloadListener mOnReloadListener = new ProgressView.OnReloadListener() {
		@Override
		public void onReload() {
			openVideo(mUrl, mOriginalUrl, mTitle, mContentId, mSeekPostion,
					mPlayTracker);
		}
	};
	// view for voice
	private View mVoiceView;
	// view for bright
	private View mBrightView;
	// view for check net
	private View mNetInfoView;
	// view for forward
	private View mforwardView;
	// view for loading
	private View mLoadingView;
	// image view for voice,bright,play/pause,loading
	private ImageView mVoiceImageView;

	private ImageView mForwardImageView;
	private TextView mForwardTextView;
	private ImageView mLoadingAnimolImageView;

	private TextView mNetInfotTextView;
	private View mBottomTipsView;
	// Title
	private String mTitle;
	// content id;
	private String mContentId;
	private String mOriginalUrl;
	private DolphinPlayerTracker mPlayTracker;
	GestureDetector mDetector;
	private ComponentName mDownloadRequestComponent;
	private BroadcastReceiver mDownloadStateReceiver;
	private ComponentName mErrorReportRequestComponent;
	// the source video size
	private int videoWidth;
	private int videoHeight;
	// progress for bright
	private ProgressBar mBrightBar;
	// max of the play progress bar
	private static final int PROGRESS_MAX = 1000;
	// time for controler panel auto hide
	private static final int CONTROL_SHOW_TIME = 5000;
	// counter for calculate time
	private Calculagraph calculagraph;
	// full screen view
	private FullscreenHolder mCustomViewContainer;

	/**
	 * Obtained in initUtil and used to read and set the STREAM_MUSIC volume.
	 */
	AudioManager audio;
	/**
	 * The same flag combination that ShowVoice passes inline to setStreamVolume.
	 */
	final int setVolFlags = AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE
			| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
	// whether the seek bar is being dragged
	private boolean isSeekOnTouched = false;
	// start play position
	private int mSeekPostion = 0;

	/**
	 * Created on the first play() and reused afterwards; it is null until then, which is why the
	 * lifecycle and click handlers check it.
	 */
	VideoPlayer mPlayer = null;

	/**
	 * Upper bound for brightness values written by showBright and the scale updateBrightControl
	 * uses to convert brightness into a 0 to 100 bar value.
	 */
	private static final int BRIGHT_MAX = 250;
	// touch control parameters
	private static final float GESTURE_VOICE_TOTAL_DISTANCE = 350.0f;
	private static final float GESTURE_BRIGHT_TOTAL_DISTANCE = 250.0f;
	/**
	 * A horizontal drag across the full screen width moves the seek target by this many seconds.
	 */
	private static final float GESTURE_FORWARD_TOTAL_SECOND = 150.0f;
	private static final float GESTURE_FORWARD_DISTANCE_PER_SECOND = 1.0f;
	// control panle auto hide delay time
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	/**
	 * handleMessage acts only on MSG_DISMISS_PLAY_PANEL and MSG_LOADING_PERCENT; the other codes
	 * just break.
	 */
	private static final int MSG_SHOW_PLAY_ERROR_DIALOG = 0;
	private static final int MSG_FILE_NOT_FOUND_DIALOG = 1;
	private static final int MSG_DISMISS_PLAY_PANEL = 2;
	private static final int MSG_SCREEN_SHOT_SECCESSFUL = 3;
	private static final int MSG_SCREEN_SHOT_FIALED = 4;
	private static final int MSG_BUTTON_TRIGGER = 5;
	private static final int MSG_LOADING_PERCENT = 6;

	// additional parameters
	private static final boolean AUTO_HIDE = true;
	private static final boolean TOGGLE_ON_CLICK = true;
	private static final int HIDER_FLAGS = 6;

	/**
	 * A drag must exceed this many pixels along its main axis before a gesture is chosen, and
	 * forward seeking subtracts it, so the first 30 px of a horizontal drag seek nothing.
	 */
	private static final int GESTURE_MIN_DISTANCE = 30;
	/**
	 * onScroll compares signed cross-axis movement against this value, so a drag counts as
	 * vertical while moveX stays below 50 and as horizontal while moveY stays below 50.
	 */
	private static final int GESTURE_HOR_MIN_DISTANCE = 50;
	private static final int GESTURE_VER_MIN_DISTANCE = 50;
	private static final int GESTURE_VOICE_DISTANCE = 50;

	private OnFinishListener mOnFinishListener = null;
	private OnErrorListener mOnErrorListener = null;
	private OnSaveHistoryListner mOnSaveHistory = null;
	private OnPlayingListener mOnPlayingListener = null;
	private OnPreparedListener mOnPreparedListener = null;
	/**
	 * True while the loading animation is shown; onTouchUp uses it to keep the loading view
	 * visible after a gesture ends.
	 */
	private boolean mIsOnSeeking = false;

	/**
	 * Overlay covering the whole view for the network check, gesture demo, loading percent and
	 * load errors; its visibility tells the error and percent handlers whether playback has
	 * started yet.
	 */
	private ProgressView mProgressView = null;

	public VideoPlayerView(Context context) {
		this(context, null);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here, so every instance inflates its layout; the context must be an
	 * Activity because onCreate casts it.
	 */
	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Stores all arguments in fields first so the reload listener can replay this call unchanged.
	 */
	public void openVideo(final String url, final String originUrl, String title,
			String contentid, int seekPostion, final DolphinPlayerTracker tracker) {
		mUrl = url;
		mOriginalUrl = originUrl;
		mTitle = title;
		mContentId = contentid;
		mSeekPostion = seekPostion;
		mVideoName.setText(mTitle);
		mPlayTracker = tracker;
		// Clears gesture views, the error view and the loading view left over from a previous
		// video.
		HideGestrueViews(true);
		Uri uri = Uri.parse(mUrl);
		int netType = 0;
		String sheme = uri.getScheme();
		Log.e(tag, "url:"+mUrl+"sheme:"+sheme);
		// Only the exact scheme "http" gets the network check; any other scheme, including https
		// and a null scheme, disables the download button instead.
		if (sheme != null && sheme.equals("http")) {
			netType = ProgressView.getAPNType(getContext());
			Log.e(tag, "getAPNType:"+netType);
			// When getAPNType returns 0, opening waits for the network-check prompt, whose answer
			// arrives in monNetworkChecklistener.
			if (netType == 0) {
				mProgressView.setonNetworkCheck(monNetworkChecklistener);
				mProgressView.showCheckNet(mTitle);
				return;
			}
		} else {
			mDownloadButton.setEnabled(false);
		}
		openVideoInternal();

	}

	/**
	 * Shows the loading overlay, then either plays directly or, on the very first launch, shows
	 * the gesture demo and lets its finish listener start playback.
	 */
	private void openVideoInternal() {
		mProgressView.setVisibility(View.VISIBLE);
		mProgressView.showLoading(mTitle);
		// 判断是否是第一次启动
		int count = 0;
		SharedPreferences sp = getContext().getSharedPreferences("playcount",
				0);
		count = sp.getInt("count", 0);
		// A count of 0 means the key was never written; 1 is committed before the demo, so later
		// opens go straight to play().
		if (count == 0) {
			count++;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("count", count);
			editor.commit();
			mProgressView.setOnShowGestureFinishListener(mOnShowGestureFinishListener);
			mProgressView.showGestureSample();
		} else {
			play();
		}
	}

	/**
	 * Returns the stored loading seconds for mUrl (play() passes mUrl, which is also the key
	 * read), or the average over all stored URLs. Example: history {a:"4", b:"8"} and an unseen
	 * URL gives (4+8)/2 = 6; empty history gives 5. Values are parsed with Integer.parseInt, so a
	 * non-numeric entry throws NumberFormatException.
	 */
	private int GetLoadingTime(String url) {
		mHistory = new HashMap();
		SharedPreferences sp = getContext().getSharedPreferences(mLoadingTimeHistory, 0);
		// All the loading time of the user history
		mHistory = sp.getAll();
		String strPostion = (String) mHistory.get(mUrl);
		int nPos = 0;
		if (strPostion != null) {
			nPos = Integer.parseInt(strPostion);
		} else {
			nPos = 0;
			int time = 0;
			int nTotal = 0;

			for (Object obj : mHistory.keySet()) {
				Object valueObject = mHistory.get(obj);
				time++;
				nTotal += Integer.parseInt((String) valueObject);

			}
			if (time > 0) {
				// Integer division truncates, so values 3 and 4 average to 3.
				nPos = nTotal / time;
			} else {
				nPos = mDefaultLoadingTime;
			}
		}
		return nPos;
	}

	/**
	 * Clears the preferences file and rewrites every entry of mHistory, so the file ends up
	 * matching the map exactly; does nothing if play() never ran.
	 */
	private void savePlayHistory() {
		if (mHistory != null) {
			SharedPreferences sp = getContext().getSharedPreferences(mLoadingTimeHistory,
					0);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			for (Object obj : mHistory.keySet()) {
				Object valueObject = mHistory.get(obj);
				String timeString = (String) valueObject;
				editor.putString((String) obj, timeString);
			}
			editor.commit();
		}
	}

	/**
	 * Reports the player's saved seek time before notifying the finish listener; reached from the
	 * quit button and from a declined network check.
	 */
	public void onFinish() {
		if (mOnSaveHistory != null && mPlayer != null)
			mOnSaveHistory.saveHistory(mUrl, mPlayer.getSaveSeekTime());
		if (mOnFinishListener != null) {
			mOnFinishListener.OnFinish();
		}

	}

	public void Close() {
		if (mPlayer != null)
			mPlayer.close();
	}

	public interface OnFinishListener {
		void OnFinish();
	}

	public interface OnErrorListener {
		void onError(int position, int errorcode);
	}

	public interface OnSaveHistoryListner {
		void saveHistory(String Url, int Position);
	}

	/**
	 * Receives position, buffer and duration on each onPlaying tick; when playback stops,
	 * onPlayStop passes the duration for all three.
	 */
	public interface OnPlayingListener {
		void OnPlaying(double currTime, int buffer, double totaltime);
	}

	public interface OnPreparedListener {
		void OnPrepared(int duration, int videoWidth, int videoHeight);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnSaveHistoryListner(OnSaveHistoryListner listener) {
		mOnSaveHistory = listener;
	}

	public void setOnPlayingListener(OnPlayingListener listener) {
		mOnPlayingListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	// consumes touches on the control panels
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Returning true consumes every touch on the panels, so taps there are not handed on
			// to views behind them such as the gesture holder.
			return true;
		}
	};

	private void dismissControlPanel() {
		mPlayControlFrame.setVisibility(View.GONE);
		mInfoFrame.setVisibility(View.GONE);
	}

	/**
	 * Removes any pending dismiss first, so the 5 second timer restarts instead of an earlier
	 * message hiding the panel early.
	 */
	private void showControlPanel() {
		mHandler.removeMessages(MSG_DISMISS_PLAY_PANEL);
		mPlayControlFrame.setVisibility(View.VISIBLE);
		mInfoFrame.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PLAY_PANEL,
				CONTROL_SHOW_TIME);
	}

	/**
	 * Must run after the layout is inflated, since every lookup here reads views from it.
	 */
	private void initContentView() {
		mMainFrame = (FrameLayout) findViewById(R.id.frame);
		mTimeView = (TextView) findViewById(R.id.textView_time);
		mVideoName = (TextView) findViewById(R.id.text_title);
		mInfoFrame = (View) findViewById(R.id.info_view);
		mQuitButton = (ImageView) findViewById(R.id.btn_quit);
		mDownloadButton = (ImageView) findViewById(R.id.btn_download);
		mBatteryState = (ImageView) findViewById(R.id.battery_state);
		mPlayControlFrame = findViewById(R.id.control_view);
		mBtnPlayPause = (ImageView) findViewById(R.id.btn_play);

		mPlayProgressBar = (SeekBar) findViewById(R.id.PlaybackProgressBar);
		// Progress is kept per mille: 1000 means the end of the video.
		mPlayProgressBar.setMax(PROGRESS_MAX);
		mPlayProgressBar.setSecondaryProgress(0);

		// listen seek bar change event
		mPlayProgressBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		mCurrentTime = (TextView) findViewById(R.id.textView_current_position);
		mTotalTime = (TextView) findViewById(R.id.textView_duration);
		// Voice view
		mVoiceView = findViewById(R.id.layout_voidce);
		mBrightView = findViewById(R.id.layout_bright);
		mforwardView = findViewById(R.id.layout_forward);
		mLoadingView = findViewById(R.id.layout_loading);
		mNetInfoView = findViewById(R.id.layout_net_info);
		// image
		mVoiceImageView = (ImageView) findViewById(R.id.imageView_voice);
		mBrightBar = (ProgressBar) findViewById(R.id.progressBar_bright);
		mForwardImageView = (ImageView) findViewById(R.id.imageView_forward);
		mForwardTextView = (TextView) findViewById(R.id.textView_forward_time);
		mNetInfotTextView = (TextView) findViewById(R.id.textView_net_info);

		mLoadingAnimolImageView = (ImageView) findViewById(R.id.imageView_load_animol);

		mBtnPlayPause.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		mQuitButton.setOnClickListener(this);

		mInfoFrame.setOnTouchListener(mDelayHideTouchListener);
		mPlayControlFrame.setOnTouchListener(mDelayHideTouchListener);
	}

	/**
	 * Inflates before initContentView looks views up; ProgressView is added last, so it draws
	 * above the inflated layout. The cast to Activity throws ClassCastException for any other
	 * context.
	 */
	protected void onCreate() {
		LayoutInflater.from(getContext()).inflate(R.layout.activity_main_play,
				this);
		((Activity) getContext()).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initContentView();
		initUtil();
		mProgressView = new ProgressView(getContext(),"");
		addView(mProgressView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mProgressView.setOnReloadListener(mOnReloadListener);
		// Both calls register the same receiver object, one for the playlist action and one for
		// battery and screen actions.
		registerUpdatePlaylistReceiver();
		registerBatteryStateReceiver();
	}

	/**
	 * Reads the current music volume, clamping a negative value to 0, so the voice icon is right
	 * before any gesture, then starts the clock.
	 */
	private void initUtil() {
		// init volume control
		audio = (AudioManager) getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolum = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(currentVolum < 0)
		{
			currentVolum = 0;
		}
		updateVolumeControl(currentVolum);
		// start counter for time calculate

		startCalculagraph();
	}

	/**
	 * Sets the bar maximum to 100, the scale updateBrightControl produces.
	 */
	private void initBrightness() {
		mBrightBar.setMax(100);
		if (BrightnessUtil.isAutoBrightness(getContext().getContentResolver())) {

		}
	}

	private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags update the time label, as a preview; the actual seek waits until
			// release. Example: progress 250 of 1000 on a 200 s video shows 50 s.
			if (fromUser) {
				float percent = (float) progress / seekBar.getMax();
				double seekToSec = percent * mPlayer.getDuration();
				String aString = TimeFormater.getDisplayTimeAtSecond(seekToSec);
				mCurrentTime.setText(aString);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mPlayer.stopRrefreshProgress();
			float percent = (float) seekBar.getProgress() / seekBar.getMax();
			double d = percent * mPlayer.getDuration();
			// Cancels the pending panel dismiss so the panel stays visible while the thumb is
			// dragged.
			mHandler.removeMessages(MSG_DISMISS_PLAY_PANEL);
			isSeekOnTouched = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release, resumes a paused player, seeks to the same fraction of the duration and
			// restarts the 5 second dismiss timer.
			isSeekOnTouched = false;
			if (mPlayer.isPause()) {
				mPlayer.resume();
			}
			int progress = seekBar.getProgress();
			int max = seekBar.getMax();
			float percent = (float) progress / max;
			double seekToSec = percent * mPlayer.getDuration();
			mPlayer.seek((int) seekToSec);
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PLAY_PANEL,
					CONTROL_SHOW_TIME);
		}
	};

	/**
	 * Example: position 30 s of 120 s sets progress to 1000*30/120 = 250. A duration of 0 leaves
	 * the bars unchanged, avoiding division by zero.
	 */
	private void setPlayingProgressInfo(double currentPosition,
			double currentBuffing, double duration) {
		if (duration < 0) {
			duration = 0;
		}
		String aString = TimeFormater.getDisplayTimeAtSecond(currentPosition);
		mCurrentTime.setText(TimeFormater.getDisplayTimeAtSecond(currentPosition));
		mTotalTime.setText(TimeFormater.getDisplayTimeAtSecond(duration));
		if (duration != 0) {
			mPlayProgressBar.setProgress((int) (PROGRESS_MAX * currentPosition / duration));
			mPlayProgressBar.setSecondaryProgress((int) (currentBuffing * 0.1));
		}
	}

	/**
	 * Error text for failures after playback has started, shown in the net-info view with the
	 * gesture views hidden.
	 */
	private void showErrorMessage(String msg) {
		HideGestrueViews(true);
		mNetInfotTextView.setText(msg);
		mNetInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the loading counter, estimates the expected loading time and schedules the first
	 * percent tick after 1 s. The first call builds the holder and player; later calls release the
	 * existing player and reuse the same instance, so the tracker chosen at creation stays in use.
	 */
	private void play() {
		mLoadingTime = 0;
		mTotaloadintTime = GetLoadingTime(mUrl);
		if (mTotaloadintTime < 1) {
			Log.e(tag, "mTotaloadintTime :" + mTotaloadintTime);
			mTotaloadintTime = 1;
		}
		mHandler.sendEmptyMessageDelayed(MSG_LOADING_PERCENT, 1000);

		if (mPlayer != null) {
			Log.e(tag, "reset mplayer()");
			mPlayer.release();
		} else {
			mCustomViewContainer = new FullscreenHolder(getContext());
			mCustomViewContainer.setBackgroundColor(Color.BLACK);
			mCustomViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			if (mPlayTracker != null) {
				mPlayer = new VideoPlayer(getContext(), false, mPlayTracker);
			} else {
				mPlayer = new VideoPlayer(getContext(), false);
			}
			mPlayer.setPlayStateListener(mPlayStateListener);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			mPlayer.setLayoutParams(layoutParams);

			mCustomViewContainer.setOnSingleTapUpListener(mSingleTapUpListener);
			mCustomViewContainer.setOnScrollListner(mScrollListner);
			mCustomViewContainer.setOnDownListener(mDownListener);
			mCustomViewContainer.addView(mPlayer);

			// Index 0 places the video beneath the controls already inside mMainFrame.
			mMainFrame.addView(mCustomViewContainer,0);
		}

		Uri uri = Uri.parse(mUrl);
		// Playback starts from mSeekPostion as given to openVideo.
		mPlayer.play(mSeekPostion, uri);
	}

	private final PlayStateListener mPlayStateListener = new PlayStateListener() {

		@Override
		public void onOpenFail(Uri playFile) {

		}

		@Override
		public void onOpenSuccess(Uri playFile) {

		}

		@Override
		public void onLoadingStart() {
			ShowLoadingAnimol(true);
		}

		@Override
		public void onLoadingEnd() {
			ShowLoadingAnimol(false);

		}

		// Stops the percent ticks, records how many seconds this URL took to start (written to
		// disk on onStop), reports duration and size, hides the overlay and shows the controls.
		@Override
		public void onPlayStart(Uri playFile) {
			mHandler.removeMessages(MSG_LOADING_PERCENT);
			mHistory.put(mUrl, String.valueOf(mLoadingTime));
			if (mOnPreparedListener != null) {
				mOnPreparedListener.OnPrepared((int) mPlayer.getDuration(), mPlayer.getWidth(), mPlayer.getHeight());
			}
			if(mProgressView != null)
			{
				mProgressView.setVisibility(View.GONE);
			}
			mBtnPlayPause.setImageResource(R.drawable.dpl_btn_pause);
			showControlPanel();
		}

		// Shows the overlay again and hides the controls while the player prepares.
		@Override
		public void onPlayPrepareing(Uri playFile) {
			if(mProgressView != null)
			{
				mProgressView.setVisibility(View.VISIBLE);
			}

			mBtnPlayPause.setImageResource(R.drawable.dpl_btn_play);
			dismissControlPanel();
		}

		// Shows the final times and fills the bar to the maximum; with a duration of 0 the bar is
		// left alone.
		@Override
		public void onPlayStop(Uri playFile) {
			mBtnPlayPause.setImageResource(R.drawable.dpl_btn_play);
			double duration = mPlayer.getDuration();
			double currTime = mPlayer.getCurrentTime();
			mCurrentTime.setText(TimeFormater.getDisplayTimeAtSecond(currTime));
			mTotalTime.setText(TimeFormater.getDisplayTimeAtSecond(duration));
			if (duration != 0) {
				mPlayProgressBar.setProgress(PROGRESS_MAX);
			}
			ShowLoadingAnimol(false);
			if (mOnPlayingListener != null) {
				mOnPlayingListener.OnPlaying(duration, (int) duration, duration);
			}

		}

		@Override
		public void onPlayError(Uri playFile, int errorCode) {
			String errMsg = null;
			int currTime = 0;

			// Code -1004 gets a message chosen by scheme, a network message for http and a
			// local-file message for everything else; any other code gets a generic failure
			// message.
			if (errorCode == -1004) {
				String sheme = playFile.getScheme();
				if (sheme != null && sheme.equals("http")) {
					errMsg = "哎呀！网络情况不好，请检查网络";
				} else {
					errMsg = "播放本地视频失败，请检查文件是否存在";
				}

			} else {
				errMsg = "播放视频文件失败！";
			}

			// A visible overlay means playback never started, so the error goes into the overlay
			// and the reported position stays 0; otherwise the net-info view shows it, the player
			// pauses and its current position is reported.
			if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
				mHandler.removeMessages(MSG_LOADING_PERCENT);
				mProgressView.showErrorMsg(errMsg);
				mProgressView.setVisibility(View.VISIBLE);
			} else {
				currTime = (int) mPlayer.getCurrentTime();
				showErrorMessage(errMsg);
				mPlayer.pause();
			}

			if (mOnErrorListener != null) {
				mOnErrorListener.onError(currTime, errorCode);
			}
		}

		@Override
		public void onPlaying(double currTime, double currBufingTime,
				double duration) {
			// While the forward view is shown, the gesture preview owns the labels and bar, so
			// playback ticks do not overwrite it; the listener still receives the real values.
			if (!isForwarding()) {
				setPlayingProgressInfo(currTime, currBufingTime, duration);
			}
			if (mOnPlayingListener != null) {
				mOnPlayingListener.OnPlaying(currTime, (int) currBufingTime,
						duration);
			}
		}

		@Override
		public void onPlayPause(Uri playFile) {
			mBtnPlayPause.setImageResource(R.drawable.dpl_btn_play);
			ShowLoadingAnimol(false);
		}

		@Override
		public void onPlayResume(Uri playFile) {
			mBtnPlayPause.setImageResource(R.drawable.dpl_btn_pause);
		}

	};

	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Maps the level to an icon. Example: 45 falls in 30 to 50 and shows ic_battery_20; a
			// level of 0, a missing extra or anything above 90 falls through to ic_battery_50.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				if (level > 0 && level <= 5) {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_0);
				} else if (5 < level && level <= 30) {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_10);
				} else if (30 < level && level <= 50) {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_20);
				} else if (50 < level && level <= 70) {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_30);
				} else if (70 < level && level <= 90) {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_40);
				} else {
					mBatteryState.setBackgroundResource(R.drawable.ic_battery_50);
				}
			} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				mBatteryState.setBackgroundResource(R.drawable.ic_battery_0);
				Toast.makeText(context, R.string.battery_low_warning,
						Toast.LENGTH_LONG).show();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			} else if (ACTION_UPDATE_PLAYLIST.equals(action)) {
			}
		}
	};

	/**
	 * Battery-okay and screen-off are in the filter, but onReceive has no branch for them.
	 */
	private void registerBatteryStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(mBatInfoReceiver, filter);
	}

	private void registerUpdatePlaylistReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_PLAYLIST);
		getContext().registerReceiver(mBatInfoReceiver, filter);
	}

	/**
	 * unregisterReceiver removes every filter of this receiver, including the playlist one;
	 * onStart registers only the battery filter again.
	 */
	private void unregisterBatteryStateReceiver() {
		getContext().unregisterReceiver(mBatInfoReceiver);
	}

	private void startCalculagraph() {
		calculagraph = new Calculagraph();
		calculagraph.setTimeChangeListener(mOnTimeChangedListener);
		calculagraph.start();
	}

	/**
	 * Posts through mTimeView so the TextView is changed on the UI thread, whatever thread
	 * Calculagraph calls from.
	 */
	private final Calculagraph.TimeChangeListener mOnTimeChangedListener = new Calculagraph.TimeChangeListener() {

		@Override
		public void onTimeChange(final long date) {
			mTimeView.post(new Runnable() {
				@Override
				public void run() {
					// Shows the clock as 24-hour hours and minutes.
					SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
					Date dt = new Date(date);
					String strTime = formatTime.format(dt);
					mTimeView.setText(strTime);
				}
			});

		}
	};

	/**
	 * Created without a Looper, so it handles messages on the thread that built the view.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PLAY_ERROR_DIALOG:
				break;

			case MSG_FILE_NOT_FOUND_DIALOG:
				break;
			case MSG_DISMISS_PLAY_PANEL:
				dismissControlPanel();
				break;
			case MSG_SCREEN_SHOT_SECCESSFUL:
			case MSG_SCREEN_SHOT_FIALED:
			case MSG_BUTTON_TRIGGER:
			default:
				break;
			// A switch matches by value, so this case still runs although it follows default.
			// Example: expected 6 s, third tick gives 3*100/6 = 50, plus a random 0 to 4; results
			// of 100 or more become 95 and results below 1 become 1.
			case MSG_LOADING_PERCENT:
				mLoadingTime++;
				int nPercent = mLoadingTime * 100 / mTotaloadintTime;
				Random random = new Random();
				int time = random.nextInt(5);
				nPercent += time;
				if (nPercent >= 100) {
					nPercent = 95;
				} else if (nPercent < 1) {
					nPercent = 1;
				}
				// Reschedules only while the overlay is visible, so hiding the overlay ends the
				// loop.
				if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
					mProgressView.showLoadingPercent(nPercent);
					mHandler.sendEmptyMessageDelayed(MSG_LOADING_PERCENT, 1000);
				}
			}
		}
	};

	/**
	 * Consumes MENU and SEARCH; every other key returns false and is left for other handlers.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_MENU == keyCode
				|| KeyEvent.KEYCODE_SEARCH == keyCode) {
			result = true;
		}
		return result;

	}

	/**
	 * Toggles both panels; if either one is visible, both are hidden.
	 */
	private FullscreenHolder.SingleTapUpListener mSingleTapUpListener = new FullscreenHolder.SingleTapUpListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mPlayControlFrame.getVisibility() == View.VISIBLE
					|| mInfoFrame.getVisibility() == View.VISIBLE) {
				dismissControlPanel();
			} else {
				showControlPanel();
			}
			return true;
		}
	};

	/**
	 * Display size fetched on the first scroll and cached for later ones.
	 */
	private DisplayMetrics mMetrics = null;

	private FullscreenHolder.ScrollListner mScrollListner = new FullscreenHolder.ScrollListner() {
		@Override
		public boolean onTouchUp(MotionEvent e1) {
			// Keeps the loading view when a loading animation is active, then applies any pending
			// seek target, resuming first, and clears the target to -1.
			HideGestrueViews(mIsOnSeeking ? false : true);
			if (mScroolToTime > -1) {
				if (!mPlayer.isPlaying()) {
					mPlayer.resume();
				}
				mPlayer.seek((int) mScroolToTime);
			}
			if (mIsOnSeeking) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			mScroolToTime = -1;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!isScroll) {
				isScroll = true;
			}
			float f = e2.getX() - e1.getX();
			float moveX = e2.getX() - e1.getX();
			float moveY = e2.getY() - e1.getY();

			if (mMetrics == null) {
				mMetrics = new DisplayMetrics();
				((Activity) getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(mMetrics);
			}

			int width = mMetrics.widthPixels;
			int heightPixels = mMetrics.heightPixels;

			// right half controls the volume, left half the brightness
			int center = width / 2;
			// A drag must start and stay on the same side of the screen centre: right for volume,
			// left for brightness. Example: on a 1080 px wide screen the centre is 540.
			if (e1.getX() > center && e2.getX() > center
					&& moveX < GESTURE_HOR_MIN_DISTANCE
					&& Math.abs(moveY) > GESTURE_MIN_DISTANCE) {
				ShowVoice(moveY);
			} else if (e1.getX() < center && e2.getX() < center
					&& moveX < GESTURE_HOR_MIN_DISTANCE
					&& Math.abs(moveY) > GESTURE_MIN_DISTANCE) {
				showBright(moveY);
			} else if (moveY < GESTURE_HOR_MIN_DISTANCE
					&& Math.abs(moveX) > GESTURE_MIN_DISTANCE) {
				// Horizontal drags that did not match either vertical branch move the seek target.
				showForwardProgress(moveX, distanceY);
			}
			return false;
		}

	};

	private void HideGestrueViews(boolean hideLoadingAnimol) {
		mVoiceView.setVisibility(View.GONE);
		mBrightView.setVisibility(View.GONE);
		mforwardView.setVisibility(View.GONE);
		mNetInfoView.setVisibility(View.GONE);
		if (hideLoadingAnimol) {
			mLoadingView.setVisibility(View.GONE);
		}

	}

	private void download() {
		DownloadUtil.getInstance().download(mUrl, mOriginalUrl, mContentId,mTitle);
	}

	private double mTotalTimeSec = -1;
	private double mScroolTimeSec = -1;
	/**
	 * Seek target chosen by a horizontal drag; -1 means no seek is pending when the finger lifts.
	 */
	private double mScroolToTime = -1;
	private boolean isScroll = false;

	/**
	 * Ignored while a volume or brightness gesture is showing. Example: screen width 1080 and
	 * moveX 390 gives (390-30)*150/1080 = 50 s past the current position, clamped to 0 through the
	 * duration captured when the gesture began.
	 */
	private void showForwardProgress(float moveX, float distanceY) {
		if (mVoiceView.getVisibility() == View.VISIBLE
				|| mBrightView.getVisibility() == View.VISIBLE) {
			return;
		}

		double currentTime = mPlayer.getCurrentTime();
		double duration = mPlayer.getDuration();
		if (duration <= 0) {
			return;
		}
		if (mforwardView.getVisibility() != View.VISIBLE) {
			HideGestrueViews(true);
			mScroolTimeSec = mPlayer.getCurrentTime();
			mTotalTimeSec = mPlayer.getDuration();
			mforwardView.setVisibility(View.VISIBLE);
		}

		double forwardActualDistance = (moveX - GESTURE_MIN_DISTANCE)
				* (GESTURE_FORWARD_TOTAL_SECOND / mMetrics.widthPixels);
		double track = (currentTime + forwardActualDistance);
		if (track > mTotalTimeSec) {
			track = mTotalTimeSec;
		} else if (track < 0) {
			track = 0;
		}

		// Compares with the previous target; on the first move the previous target is -1, so the
		// forward icon shows.
		if (track > mScroolToTime) {
			mForwardImageView.setImageResource(R.drawable.dpl_gestrue_btn_forward);
		} else {
			mForwardImageView.setImageResource(R.drawable.dpl_gestrue_btn_back);
		}
		mScroolToTime = track;
		mForwardTextView.setText(TimeFormater.getDisplayTimeAtSecond(mScroolToTime));
		setPlayingProgressInfo(track, mPlayer.getCurrentBuffingPercent(),
				duration);

		// Restarts a 3 second dismiss timer on every move, so the panel hides soon after the drag
		// stops.
		mHandler.removeMessages(MSG_DISMISS_PLAY_PANEL);
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PLAY_PANEL, 3000);
	}

	private boolean isForwarding() {
		return mforwardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Starting shows the rotating loading view and sets mIsOnSeeking; stopping hides it, clears
	 * the animation and resets the flag.
	 */
	private void ShowLoadingAnimol(boolean startLoading) {
		if (startLoading) {
			mIsOnSeeking = true;
			HideGestrueViews(true);
			mLoadingView.setVisibility(View.VISIBLE);
			Animation rotate = AnimationUtils.loadAnimation(getContext(),
					R.anim.rotate);
			rotate.setInterpolator(new LinearInterpolator());
			mLoadingAnimolImageView.startAnimation(rotate);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mLoadingAnimolImageView.clearAnimation();
			mIsOnSeeking = false;
		}
	}

	/**
	 * Volume and brightness captured when a gesture begins; each move is applied relative to these
	 * values, not to the previous move.
	 */
	private int mStartVolume = 0;
	private int mStartBright = 0;
	
	/**
	 * Ignored while a seek or brightness gesture is showing. Example: max volume 15 and moveY -140
	 * (an upward drag) gives 15/350*-140 = -6, so the volume becomes the start volume plus 6,
	 * clamped to 0 through 15.
	 */
	private void ShowVoice(float moveY) {
		if (mforwardView.getVisibility() == View.VISIBLE
				|| mBrightView.getVisibility() == View.VISIBLE) {
			return;
		}
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mVoiceView.getVisibility() != View.VISIBLE) {
			HideGestrueViews(true);
			mVoiceView.setVisibility(View.VISIBLE);
			mStartVolume = currentVolume;
		}
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int tmpVolume = (int) ((float)maxVolume / GESTURE_VOICE_TOTAL_DISTANCE * (moveY));
		tmpVolume = mStartVolume - tmpVolume;
		if (tmpVolume > maxVolume) {
			tmpVolume = maxVolume;
		} else if (tmpVolume <= 0) {
			tmpVolume = 0;
		}
		// Writes to the stream only when the value changed, avoiding repeated set calls during
		// small moves.
		if (tmpVolume != currentVolume) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, tmpVolume,AudioManager.FLAG_PLAY_SOUND| AudioManager.FLAG_VIBRATE| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			updateVolumeControl(tmpVolume);
		}
		Log.e(tag, "current voice :" + maxVolume + "," + currentVolume + "set volume to " + tmpVolume);
	}

	/**
	 * Maps volume to one of six icons. Example: max 15 and volume 7 gives 5/15*7 = 2.33, truncated
	 * to 2, voice_2; full volume gives 5, and index 0 with a non-zero volume still shows voice_1.
	 */
	private void updateVolumeControl(int Volume) {
		int index = (int) ((double) 5 / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) *  Volume);
		Log.e(tag, "update volume to " + index);
		switch (index) {
		case 0:
			if (Volume == 0) {
				// 静音
				mVoiceImageView.setImageResource(R.drawable.voice_0);
			} else {
				mVoiceImageView.setImageResource(R.drawable.voice_1);
			}
			break;
		case 1:
			mVoiceImageView.setImageResource(R.drawable.voice_1);
			break;
		case 2:
			mVoiceImageView.setImageResource(R.drawable.voice_2);
			break;
		case 3:
			mVoiceImageView.setImageResource(R.drawable.voice_3);
			break;
		case 4:
			mVoiceImageView.setImageResource(R.drawable.voice_4);
			break;
		case 5:
			mVoiceImageView.setImageResource(R.drawable.voice_5);
			break;
		}
	}
	
	private void showBright(float moveY) {
		if (mforwardView.getVisibility() == View.VISIBLE
				|| mVoiceView.getVisibility() == View.VISIBLE) {
			return;
		}
		// Stays null if the context is not an Activity, and is passed to BrightnessUtil as is.
		Activity activer = null;
		if(getContext() instanceof Activity)
		{
			activer = (Activity)getContext();
		}
		int currentBight = BrightnessUtil.getScreenBrightness(activer);
		if (mBrightView.getVisibility() != View.VISIBLE) {
			HideGestrueViews(true);
			mBrightView.setVisibility(View.VISIBLE);
			mStartBright = currentBight;
			updateBrightControl(mStartBright);
		}
		
		// Uses the volume drag distance for scale. Example: moveY -175 gives 250/350*-175 = -125,
		// so brightness becomes the start value plus 125, capped at 250; results at or below 0
		// become 1.
		int tmpBright = (int) ((float)BRIGHT_MAX / GESTURE_VOICE_TOTAL_DISTANCE * moveY);
		tmpBright = mStartBright - tmpBright;
		if (tmpBright > BRIGHT_MAX) {
			tmpBright = BRIGHT_MAX;
		} else if (tmpBright <= 0) {
			tmpBright = 1;
		}
		if(currentBight != tmpBright)
		{
			// Applies the value to the window and also saves it through the content resolver.
			BrightnessUtil.setBrightness(activer, tmpBright);
			BrightnessUtil.saveBrightness(getContext().getContentResolver(), tmpBright);
			int ntmp = BrightnessUtil.getScreenBrightness(activer);
			Log.e(tag, "set bright:" + tmpBright + "get bright:" + ntmp);
			updateBrightControl(tmpBright);
		}
		
	}

	/**
	 * Example: brightness 125 gives 100/250*125 = 50 on the 0 to 100 bar.
	 */
	private void updateBrightControl(int Brightness) {
		int progress = (int)((double)100/BRIGHT_MAX * Brightness);
		mBrightBar.setProgress(progress);
	}

	private FullscreenHolder.DownListener mDownListener = new FullscreenHolder.DownListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			if (!isScroll) {
			}
			return false;
		}
	};

	/**
	 * Saves the seek position and the loading history, then unregisters the receiver; calling it
	 * twice without onStart in between makes unregisterReceiver throw IllegalArgumentException.
	 */
	public void onStop() {
		if (mOnSaveHistory != null && mPlayer != null) {
			mOnSaveHistory.saveHistory(mUrl, mPlayer.getSaveSeekTime());
		}
		savePlayHistory();
		unregisterBatteryStateReceiver();
	}

	/**
	 * Registers only the battery and screen filter; the playlist filter from onCreate is not
	 * registered again.
	 */
	public void onStart() {
		registerBatteryStateReceiver();
	}

	public void onPause() {
		Log.e(tag, "onPause");
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	public void onResume() {
		Log.e(tag, "onResume");

		if (mPlayer != null) {
			// Resumes only when the player reports STATE_RESETTED and is not already playing.
			// STATE_PREPARED just shows the control panel.
			if (mPlayer.getCurrentState() == VideoPlayer.STATE_RESETTED
					&& !mPlayer.isPlaying()) {
				mPlayer.resume();
			} else if (mPlayer.getCurrentState() == VideoPlayer.STATE_PREPARED) {
				showControlPanel();
			}
		}
	}

	/**
	 * Quit closes the player before onFinish reports history; any click restarts the 5 second
	 * dismiss timer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_play) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.resume();
				}
			}
		} else if (v.getId() == R.id.btn_quit) {
			if (mPlayer != null) {
				mPlayer.close();
			}
			onFinish();
		} else if (v.getId() == R.id.btn_download) {
			download();
		}

		mHandler.removeMessages(MSG_DISMISS_PLAY_PANEL);
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PLAY_PANEL,
				CONTROL_SHOW_TIME);
	}

}

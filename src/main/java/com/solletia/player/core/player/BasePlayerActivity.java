/*
 * Hosts full-screen video playback, wiring together a player wrapper, a SurfaceView inside a
 * container view, a control supplied by a subclass and an optional P2P engine. onCreate checks the
 * intent through subclass hooks, reads volume and brightness, and builds the wrapper, container,
 * surface and control view. For P2P paths it then registers for P2P state changes. Playback starts
 * in startPlayIfReady only when the surface exists and canPlay holds; either surfaceCreated or the
 * P2P state callback can reach that point. Player callbacks, control events and lifecycle events
 * all update shared flags such as mCanPlay, mIsActive and mExit, which decide whether the wrapper
 * is paused, resumed or released.
 */
package com.solletia.player.core.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mimeren.player.util.BrightnessUtil;
import com.mobile.maze.util.SystemInfoUtil;
import com.solletia.player.core.p2p.P2PStateListener;
import com.solletia.player.core.p2p.P2pController;
import com.solletia.player.core.p2p.P2pService;
import com.solletia.player.core.url.RemoteUrlPrefix;
import com.solletia.player.core.widget.PlayerContainerView;
import com.solletia.player.utils.CpuUtil;
import com.solletia.player.utils.LogUtils;

import java.util.BitSet;

/**
 *         播放器基类，
 *         1.创建渲染视图 SurfaceView
 *         2.创建播放控制器
 *         3.处理播放器回调
 *
 */
public class BasePlayerActivity extends Activity implements
		 SurfaceHolder.Callback, P2PStateListener, PlaybackCallback,
		PlayerProgressListener, PlayerEvent {

	private static final String TAG = "BasePlayerActivity";

	// 播放器渲染视图
	private SurfaceView mSurfaceView;
	// 播放器渲染视图的SurfaceHolder
	private SurfaceHolder mSurfaceHolder;
	// 是否已经创建好Surface
	private boolean mSurfaceViewCreated = false;

	// 播放器的最原始类封装
	private PlayerWrapper mPlayerWrapper;
	// 播放器视图封装类
	private PlayerContainerView mContainer;

	// 当前播放路径
	private String mPlayPath;
	// 文件名称
	private String mFileName;

	// 开始播放位置
	private int mStartPosition = 0;
	// 视频宽度
	private int mVideoWidth = 0;
	// 视频高度
	private int mVideoHeight = 0;

	// 视频显示比例索引
	private int mOri = 0;

	// 音量管理
	private AudioManager mAudioManager;
	// 当前音量
	private int mOriginalVolume;
	// 最大音量
	private int mMaxVolume;
	// 当前亮度
	private float mCurBrightness;

	// 是否自动调节亮度
	private boolean mAutoBrightness = false;
	// 是否活动
	private boolean mIsActive = false;
	// 第一次获取焦点
	private boolean mFirstWindowsFocus = true;

	// 是否处于播放状态
	private boolean mCanPlay = false;

	// 播放控制器
	private AutoHideController mPlayerControl;
	/**
	 * Kept so onPlayError can re-add the control view after the container is rebuilt, because
	 * setContentView drops every view added earlier.
	 */
	private View mControlView;

	// 是否播放QVOD/BDHD地址
	private boolean mIsPlayQvodUrl = false;
	// 播放结束状态
	private boolean mExit = false;

	// P2P引擎管理器
	private P2pController mP2PManager = null;
	// 电池信号接收对象
	private BroadcastReceiver mBatteryReceiver = null;

	// 播放追踪（统计）
	private QvodPlayerTracker mQvodPlayerTracker;
	// 是否已经准备就绪
	private boolean mIsPrepared;
	// 是否发生错误
	private boolean mIsError;
	// 广告支持
	private AdSupport mAdSupport;
	
    /**
     * 设置播放状态
     * @param playing	true for start play; false for pause.
     */
    private void setPlayerPlaying(boolean playing) {
    	// Used when the player is not prepared yet: the desired state goes to the wrapper instead
    	// of a direct pause or resume.
    	if (mPlayerWrapper != null){
    		mPlayerWrapper.setPlaying(playing);
    	}
    }
	
    //更新视频显示大小
    private void updateVideoLayout(int index) {
    	// Does nothing until createContainer has run. The container receives the ratio index
    	// together with the last video size reported by onPlayPrepared, which is 0x0 before that.
    	if (mContainer != null){
    		mContainer.setVideoLayout(index, mVideoWidth, mVideoHeight);
    	}
    }	

    private void initAdSupport(Intent intent) {
    	String contentName = null;
    	String contentId = null;
    	// Missing extras become empty strings, so the ad is always created with non-null
    	// arguments.
    	if (intent != null){
    		contentName = intent.getStringExtra("extra_content_name");
        	contentId = intent.getStringExtra("extra_content_id");
    	}
    	mAdSupport = AdSupport.getInstance();
    	mAdSupport.createIntersititialAd(this,
    			contentName == null? "": contentName, 
    			contentId == null? "": contentId);
    }
    
    private void initPlayTracker(Intent intent) {
    	String playUrl = null;
    	String contentName = null;
    	String contentId = null;
    	String videoSource = null;
    	
    	// A null intent or missing extras become empty strings. The data string is passed twice,
    	// once for each of the two URL arguments of setMediaInfo.
    	if (intent != null) {
    		contentName = intent.getStringExtra("extra_content_name");
    		contentId = intent.getStringExtra("extra_content_id");
            playUrl = intent.getDataString();
            videoSource = intent.getStringExtra("extra_source");
    	}
    	
    	mQvodPlayerTracker = QvodPlayerTracker.getInstance();
    	mQvodPlayerTracker.setMediaInfo(contentName == null? "": contentName, 
    			contentId == null? "": contentId, 
    			playUrl == null? "": playUrl, 
    			playUrl == null? "": playUrl,
    			videoSource == null? "": videoSource);
    }
    
    /**
	 * 创建容器对象
	 */
	private void createContainer() {
		// setContentView replaces the whole content view. Any view previously added with
		// addContentView, such as the control view, must be added again afterwards.
		mContainer = new PlayerContainerView(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.setBackgroundColor(Color.BLACK);
		setContentView(mContainer, layoutParams);
	}

	/**
	 * 创建渲染器对象
	 */
	private void createSurface() {
		// Detaches this activity from the previous surface before replacing it, so callbacks from
		// the old holder cannot toggle mSurfaceViewCreated for the new one.
		removeSurfaceCallback();
		mSurfaceView = new SurfaceView(this);
		// The current ratio index mOri is passed so the new surface is laid out with the ratio the
		// user last chose.
		mContainer.addSurfaceView(mSurfaceView, mOri);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	//取消Surface观察
	private void removeSurfaceCallback() {
		// Safe to call before any surface exists or after exitPlayer, since it only acts on an
		// existing holder.
		if (mSurfaceView != null) {
			SurfaceHolder holder = mSurfaceView.getHolder();
			LogUtils.debug(TAG, "removeSurfaceHolder holder : " + holder);
			if (holder != null) {
				holder.removeCallback(this);
			}
		}
	}
    
	private boolean isPlayerReady() {
		// True only when a wrapper exists and reports itself prepared. pausePlay and
		// resumeFromPause use this to choose between a real pause or resume and just setting the
		// playing flag.
		return this.mPlayerWrapper != null && this.mPlayerWrapper.isPrepared();
	}

	private void pausePlayer() {
		// Requires a non-null wrapper and control. Clearing mCanPlay also stops onPlayProgress
		// from moving the control's position.
		mCanPlay = false;
		this.mPlayerWrapper.pause();
		this.mPlayerControl.showPaused();
	}

	private void resumePlayer() {
		mCanPlay = true;
		this.mPlayerWrapper.resume();
		this.mPlayerControl.showPlaying();
	}
	
	private boolean isSurfaceValid() {
		boolean isSurfaceValid = false;
		// Any exception, for example when no SurfaceView has been created yet, is logged and
		// reported as an invalid surface. The result is only used in logging.
		try {
			isSurfaceValid = mSurfaceView.getHolder().getSurface().isValid();
		} catch (Exception e) {
			LogUtils.error(TAG, "checkSurfaceValid Exception : " + e.toString());
		}
		return isSurfaceValid;
	}

    protected int resolveIntent() {
    	// The default result is -1. A subclass must override this and return 0, or onCreate treats
    	// the intent as failed and exits.
    	return -1;
    }
    
    protected void exitOnResolveFail(int result) {
    	// The default response to any non-zero resolve result is to close the activity.
    	finish();
    }
    
    /**
     * Hook that runs as the last step of onCreate, after the control, P2P manager and battery
     * receiver are in place.
     */
    protected void onPlayerSetup() {
    	
    }
    
    /**
     * 创建P2P引擎管理器
     * @return	如果播放器不需要引擎，则返回null
     */
    protected P2pController createP2pManager() {
    	// Returns the shared P2pService instance. If an override returns null, isP2pReady stays
    	// false, so canPlay is false for P2P paths.
    	return P2pService.getInstance(getApplicationContext());
    }
    
    protected AutoHideController createPlayerControl() {
    	// Must be overridden. onCreate throws a RuntimeException when this returns null or when
    	// the control's createView returns null.
    	return null;
    }
    
	/**
	 * 设置播放路径并解析出文件名称
	 */
	public final void setPlayPath(String path){
		LogUtils.debug(TAG, "setPlayPath path: " + path);
		this.mPlayPath = path;
        String fileName = null;
        
        if (path == null) {
        	fileName = null;
        } else if (path.startsWith("qvod://")){
            fileName = path.substring(7);
            if (fileName.endsWith("|")) {
                fileName = fileName.substring(0, fileName.length() - 1);
            }
            fileName = fileName.substring(fileName.lastIndexOf("|") + 1);
        } else if (path.startsWith("bdhd://")) {
        	fileName = path.substring(7);
        	if (fileName.endsWith("|")) {
        		fileName = fileName.substring(0, fileName.length() - 1);
        	}
        	fileName = fileName.substring(fileName.lastIndexOf("|") + 1);
        } else {
        	// Other paths use the text after the last "/", so "/sdcard/movie.mp4" gives
        	// "movie.mp4". A path with no "/" gives lastIndexOf -1 plus one, which is index 0, so
        	// the whole path is kept.
        	fileName = path.substring(path.lastIndexOf("/") + 1);
        }

        mFileName = fileName;
		// Paths with the RemoteUrlPrefix prefix take the last-"/" branch for the name but still
		// count as P2P paths. This flag is only set here, so setPlayPath must run before onCreate
		// reaches the P2P setup.
		this.mIsPlayQvodUrl = path != null && (path.startsWith(RemoteUrlPrefix.getPrefix()) || path.startsWith("bdhd://") || path.startsWith("qvod://"));
	}
	
    /**
     * 检测能否开始播放
     * @return
     */
    protected boolean canPlay() {
    	// Non-P2P paths can always play. P2P paths wait until the manager reports state 1.
    	return mIsPlayQvodUrl ? isP2pReady() : true;
    }
    
	/**
	 * 开始播放
	 */
	public final void startPlayIfReady(){
		LogUtils.debug(TAG, "surfaceCreated canPlayPath " + canPlay() + " mPlayPath: " + mPlayPath);
		// Both conditions are needed. The surface must exist before the wrapper gets a path, and a
		// P2P path must wait for the engine. Callers therefore include both surfaceCreated and
		// onP2PStateChanged, and whichever satisfies the last condition triggers the start.
		if (mSurfaceViewCreated && canPlay()) {
			String path = mPlayPath;
			LogUtils.debug(TAG, "startPlay path: " + path + " mIsPlayQvodUrl: " + mIsPlayQvodUrl);
			if (mPlayerWrapper != null && path != null) {
				mPlayerWrapper.setPlayPath(path);
				mPlayerWrapper.setStartPosition(mStartPosition);
				// The P2P manager is only told about the start when the path is a P2P path and a
				// manager exists.
				if (mIsPlayQvodUrl && mP2PManager != null) {
					// 通知P2P管理器已开始播放
					mP2PManager.sendEvent(1);
				}
			}
		}
	}
    
    @Override
    public void onP2PStateChanged(int state) {
    	LogUtils.debug(TAG, "onP2PStateChanged state: " + state + " mSurfaceViewCreated: " + mSurfaceViewCreated + " mIsPlayQvodUrl: " + mIsPlayQvodUrl);
    	
    	// Other states are ignored. The listener is removed only after a start has been attempted
    	// for a P2P path, so later state changes no longer reach this activity.
    	if (state == 1){
    		if (mIsPlayQvodUrl) {
    			startPlayIfReady();
    			mP2PManager.removeListener(this);
    		}
    	}
    }

    @Override
    public final void onPlayPrepared(int width, int height, int duration){
		mVideoHeight = height;
		mVideoWidth = width;
		mPlayerControl.setDuration(duration);
		mPlayerControl.showPlaying();
		// Orientation follows the video's shape. For example, 720x1280 while in landscape forces
		// portrait. A square video matches neither branch, so the orientation is left unchanged.
		int currentOrientation = this.getResources().getConfiguration().orientation;
		LogUtils.debug(TAG, "onPlayPrepared width: " + width + " height: " + height + " ori: " + currentOrientation + " duration: " + duration);
		
		//当前是竖视频，横屏播放-->强制竖屏
		if (mVideoWidth < mVideoHeight
				&& currentOrientation != Configuration.ORIENTATION_PORTRAIT) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPlayerControl.setOrientation(Configuration.ORIENTATION_PORTRAIT);

		}else if (mVideoWidth > mVideoHeight
				&& currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mPlayerControl.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		}
		// The layout is reapplied with the size just stored, so the chosen ratio uses the real
		// video dimensions.
		updateVideoLayout(mOri);
		mCanPlay = true;
		LogUtils.debug(TAG, "onPlayPrepared canStart: true");
		
		// mIsPrepared keeps onDestroy from counting this session as cancelled.
		mIsPrepared = true;
		mQvodPlayerTracker.trackPlaySuccess();
		mAdSupport.dismissIntersititialAd();
		mPlayerControl.setPlayEnabled(true);
	}

    /**
     * 设置视频显示比例
     * @param progress
     */
    @Override
    public final void setIndex(int progress) {
    	// The index is stored so that later relayouts reuse it, for example after rotation,
    	// surface changes or a new surface.
    	this.mOri = progress;
    	updateVideoLayout(mOri);
	}

	/**
     * 播放进度的回调
     * @param progress
     */
    @Override
    public final void onPlayProgress(int progress) {
    	// Progress is ignored while paused or while the control is locked, so the position shown
    	// does not move in those states.
    	if (mCanPlay && !mPlayerControl.isLocked()) {
    		mPlayerControl.setCurrentPosition(progress);
		}
	}
    
    @Override
    public final void onPlayFinished(int progress) {
    	LogUtils.debug(TAG, "onPlayFinshed progress: " + progress);
    	// Reaching the end closes the player, so there is no replay or loop.
    	exitPlayer();
    }
    
	/**
	 * 更新电池电量百分比
	 * @param curProgress	当前电量
	 * @param totalProgress	电量总值
	 * @param isCharging	电池状态
	 */
	@SuppressWarnings("unused")
	protected void updateProgressPercent(final int curProgress, 
    		final int totalProgress, final int isCharging) {
    	// Integer percentage with truncation. For example, level 30 with scale 50 gives 60, and
    	// level 45 with scale 100 gives 45.
    	int percent = curProgress * 100 / totalProgress;
		mPlayerControl.onProgressChanged(percent);
    }
	
	protected final boolean isP2pReady() {
		// P2P readiness means that a manager exists and its state equals 1.
		return this.mP2PManager != null && this.mP2PManager.getState() == 1;
	}

	/**
	 * 封装默认的风格文字
	 * @param percent
	 * @param speed
	 * @param accSpeed
	 * @return
	 */
	protected CharSequence formatBufferingText(int percent, int speed, int accSpeed) {
		// Only the percent is rendered, so 37 becomes "37%". Subclasses can override this to use
		// speed and accSpeed.
		StringBuilder sb = new StringBuilder();
		sb.append(percent).append("%");

		return sb.toString();
	}

	@Override
	public void onPlayError(int error) {
		LogUtils.error(TAG, "onError : " + error);
		
    	mQvodPlayerTracker.trackPlayError();
    	mAdSupport.dismissIntersititialAd();
		
		// Code 1 rebuilds the container and a fresh surface, then re-adds the saved control view
		// with its existing layout params. Codes 0 and 5 close the player, and any other code is
		// only tracked.
		switch(error){
		case 0:
			exitPlayer();
			break;
		case 1:
			createContainer();
			createSurface();
			addContentView(mControlView, mControlView.getLayoutParams());
			break;
		case 5:
			exitPlayer();
			break;
		default:
			break;
		}
	}

	public final void exitPlayer() {
		// mExit is set before finish so that the onPause that follows does not touch the wrapper.
		// The wrapper is released and set to null so no later callback can use it.
		mExit = true;
		if (mPlayerWrapper != null) {
			mPlayerWrapper.release();
			mPlayerWrapper = null;
		}
		removeSurfaceCallback();
    	finish();
	}

	@Override
	public final void setLevel(float level) {
		// Maps a 0..1 level to 0..255 with truncation. For example, 0.5 becomes 127.
		BrightnessUtil.setBrightness(this, (int) (level * 255));
	}
    
	@Override
	public final void setVolume(int volume) {
		// Passing no flags sets the music stream without showing the system volume panel. The new
		// value is also kept in mOriginalVolume.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		mOriginalVolume = volume;
	}
	
	@Override
	public void reset() {

	}

	@Override
	public final void resumeFromPause() {
		LogUtils.debug(TAG, "resume is called");
		// Resuming hides the interstitial ad, and pausePlay shows it again.
		mAdSupport.dismissIntersititialAd();
		if (isPlayerReady()) {
			resumePlayer();
		} else {
			setPlayerPlaying(true);
		}
	}

	@Override
	public final void onSeek(int time, int direction) {
		LogUtils.debug(TAG, "seek progress: " + time + " type: " + direction);
		// Seeks are dropped until the player is prepared. The direction value is only logged.
		if (mPlayerWrapper != null && mPlayerWrapper.isPrepared()) {
			mPlayerWrapper.seekTo(time);
		}
	}

	@Override
	public final void pausePlay() {
		LogUtils.debug(TAG, "pause is called");
    	mAdSupport.showIntersititialAd();
		if (isPlayerReady()) {
			pausePlayer();
		} else {
			setPlayerPlaying(false);
		}
	}

	@Override
	public final void showBufferingText() {
		// Shows the text cached in onCreate, which is formatBufferingText with all zeros.
		mPlayerControl.showBufferingText(mBufferingText);
	}

	/**
	 * Computed once in onCreate and reused by showBufferingText and by the initial P2P wait.
	 */
	private CharSequence mBufferingText;

	@Override
	public final void onBuffering(int percent, int speed, int accSpeed) {
		LogUtils.debug(TAG, "onBuffering percent: " + percent + " speed: " + speed + " accSpeed: " + accSpeed);
		// The live buffering text goes to the control's subtitle rather than to mBufferingText.
		CharSequence text = formatBufferingText(percent, speed, accSpeed);
		mPlayerControl.setSubtitle(text);
	}

	@Override
	public final void onBufferEnd() {
		LogUtils.debug(TAG, "onBufferEnd");
		mPlayerControl.onShow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.debug(TAG, "onConfigurationChanged " + newConfig.orientation);
		// Reapplies the ratio so the video fits the new screen shape after rotation.
		updateVideoLayout(mOri);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		initPlayTracker(intent);
		initAdSupport(intent);
		mIsPrepared = false;
		// Tracking and the ad start before the intent is resolved, so a failed resolve can still
		// record an error and dismiss the ad.
		mQvodPlayerTracker.trackPlay();
		mAdSupport.showIntersititialAd();
		
		int resolveResult = this.resolveIntent();
		LogUtils.debug(TAG, "onCreate resovleIntent return res: " + resolveResult);
		
		// Any non-zero result ends onCreate early. Only -1 and -2 are counted as errors, and other
		// values simply go to exitOnResolveFail.
		if (resolveResult != 0) {
			if (resolveResult == -2 || resolveResult == -1) {
				mIsError = true;
				mQvodPlayerTracker.trackPlayError();
				mAdSupport.dismissIntersititialAd();
			}
			this.exitOnResolveFail(resolveResult);
			return;
		}

		// 默认使用横屏播放
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// All-zero input gives "0%" with the default formatter.
		mBufferingText = formatBufferingText(0, 0, 0);

		// 获取媒体音量
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// These volume values seed the control; the maximum is sent through onBufferChanged and
		// the current value through onSecondaryProgress.
		mOriginalVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mAutoBrightness = BrightnessUtil.isAutoBrightness(getContentResolver());
		LogUtils.debug(TAG, "initScreenBright mAutoBrightness: "
				+ mAutoBrightness);
		// Automatic brightness is stopped only when it is on and the SDK level is below 8.
		// onDestroy restarts it under the same condition.
		if (mAutoBrightness && SystemInfoUtil.getSdkLevel() < 8) {
			// 只针对2.2以下进行修改
			CpuUtil.stopAutoBrightness(this);
		}

		// Stored on a 0..1 scale for the control. For example, 204 becomes 0.8. The current value
		// is then applied to this window.
		mCurBrightness = BrightnessUtil.getScreenBrightness(this) / 255f;
		BrightnessUtil.setBrightness(this, BrightnessUtil.getScreenBrightness(this));

		// The wrapper must exist before createSurface, because surfaceCreated uses it to
		// initialise the player and attach the display.
		mPlayerWrapper = new PlayerWrapperImpl(this);
		mPlayerWrapper.setPlayerListener(this);

		createContainer();

		createSurface();

		mPlayerControl = createPlayerControl();
		// createView is called both in this check and in the assignment. The view from the second
		// call is the one added.
		if (mPlayerControl != null && mPlayerControl.createView() != null) {
			mControlView = mPlayerControl.createView();
		} else {
			throw new RuntimeException("需要设置操作视图");
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(mControlView, params);
		mPlayerControl.setCallback((PlaybackCallback) this);
		mPlayerControl.onPlayerEvent((PlayerEvent) this);

		// Play stays disabled until onPlayPrepared or a resume after regaining focus enables it.
		mPlayerControl.setPlayEnabled(false);
		mPlayerControl.onSeekProgress(mCurBrightness);
		mPlayerControl.onBufferChanged(mMaxVolume);
		mPlayerControl.onSecondaryProgress(mOriginalVolume);
		// mFileName must already be set through setPlayPath at this point, for example from
		// resolveIntent.
		mPlayerControl.setTitle(mFileName);

		// 如果不需要使用P2P管理器，则createP2pManager返回为null
		mP2PManager = createP2pManager();
		// The listener is added only while the engine is not yet ready. If it is already ready,
		// startPlayIfReady succeeds from surfaceCreated.
		if (mIsPlayQvodUrl) {
			mPlayerControl.showBufferingText(mBufferingText);
			if (!isP2pReady()) {
				// 注册P2P状态监听
				mP2PManager.addListener(this);
			}
		}

		mBatteryReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing scale arrives as 0.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				updateProgressPercent(level, scale, status);
			}
		};
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);// 监听电量的变化
		registerReceiver(mBatteryReceiver, intentFilter);
		
		onPlayerSetup();
	}

	@Override
	protected void onDestroy() {
		// This teardown reverses what onCreate set up. Fields may be null when onCreate returned
		// early, which is why the P2P manager and battery receiver are checked.
		super.onDestroy();
		mAdSupport.destroyIntersititialAd();

		LogUtils.warn(TAG, "---onDestroy-----");
		if (mAutoBrightness && SystemInfoUtil.getSdkLevel() < 8) {
			CpuUtil.startAutoBrightness(this);
		}
		if (mP2PManager != null) {
			// Event 2 is sent whenever a manager exists, even for non-P2P paths.
			this.mP2PManager.sendEvent(2);
			mP2PManager.removeListener(this);
		}
		if (mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
		}
		// A session counts as cancelled only if it neither became prepared nor recorded an error.
		if (!mIsPrepared && !mIsError) {
			mQvodPlayerTracker.trackPlayCancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.debug(TAG, "-onKeyDown--KeyEvent.KEYCODE_BACK");
		if (mPlayerControl != null) {
			// The control gets the first chance at every key. Back is consumed here on key down so
			// its action runs once, in onKeyUp.
			if (mPlayerControl.onKeyDown(keyCode)){
				return true;
			}
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键在onKeyUp中处理
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LogUtils.debug(TAG, "-onKeyUp--KeyEvent.KEYCODE_BACK");
			// The first Back press closes a visible interstitial ad, and only a press with no ad
			// showing exits the player.
			if (mAdSupport.isAdShown()) {
				mAdSupport.dismissIntersititialAd();
			} else {
				exitPlayer();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		LogUtils.warn(TAG, "-----onPause--------");
		mIsActive = false;
		// Skipped after exitPlayer. Otherwise the playing flag is cleared, and a prepared player
		// is also suspended and shown as paused.
		if (!mExit && mPlayerWrapper != null) {
			mPlayerWrapper.setPlaying(false);
			if (mPlayerWrapper.isPrepared()) {
				mPlayerWrapper.suspend();
				pausePlayer();
			}
		}
	}

	@Override
	protected void onResume() {
		LogUtils.debug(TAG, "onResume: " + this);
		super.onResume();
		// surfaceCreated only initialises the player while this flag is true.
		mIsActive = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.debug(TAG, "onWindowFocusChanged hasFocus: " + hasFocus + " mFirstWindowsFocus: " + mFirstWindowsFocus);

		// The first focus gain is skipped because the initial start goes through surfaceCreated.
		// Later gains resume playback after onPause suspended it.
		if (hasFocus && !mFirstWindowsFocus) {
			LogUtils.debug(TAG, "resumePlayFromBackground");
			if (mPlayerWrapper != null) {
				boolean canPlay = this.canPlay();
				LogUtils.debug(TAG, "resumePlayFromBackground canPlay: " + canPlay);

				if (canPlay)
					mPlayerWrapper.setPlaying(true);
				if (mPlayerWrapper.isPrepared()) {
					LogUtils.debug(TAG, "resumePlayFromBackground mSurfaceViewCreated: " + mSurfaceViewCreated);
					// The display is attached again because the surface may have been recreated
					// while in the background.
					if (mSurfaceViewCreated) {
						mSurfaceHolder = mSurfaceView.getHolder();
						mPlayerWrapper.setDisplay(mSurfaceHolder);
					}

					updateVideoLayout(mOri);
					// For a P2P path whose engine is not ready, the player stays paused with play
					// disabled until a later focus change.
					if (canPlay) {
						mPlayerControl.setPlayEnabled(true);
						resumePlayer();
					}
				}

			}
		}

		// Cleared after every call, so only the very first focus event is skipped.
		mFirstWindowsFocus = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtils.debug(TAG, "surfaceChanged holder:" + holder);
		// Any change in surface size reapplies the chosen ratio.
		updateVideoLayout(mOri);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.debug(TAG, "surfaceCreated holder: " + holder + " getHodler: " + mSurfaceView.getHolder());
		LogUtils.debug(TAG, "surfaceCreated isSurfaceValid: " + isSurfaceValid() + " mPlayerWrapper: " + mPlayerWrapper + " mIsActive: " + mIsActive);
		mSurfaceViewCreated = true;
		// If the surface appears while the activity is inactive, only the flag is recorded.
		if (mIsActive) {
			mSurfaceHolder = mSurfaceView.getHolder();
			if (mPlayerWrapper != null) {
				LogUtils.debug(TAG, "mPlayerWrapper.hasInitPlayer() " + mPlayerWrapper.hasInitPlayer());
				// An already initialised player just receives the new display. Otherwise the
				// player is initialised, given the display and then asked to start.
				if (mPlayerWrapper.hasInitPlayer()) {
					mPlayerWrapper.setDisplay(mSurfaceHolder);
				} else {
					mPlayerWrapper.initPlayer();

					mPlayerWrapper.setDisplay(mSurfaceHolder);
					startPlayIfReady();
				}
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.warn(TAG, "surfaceDestroyed E, holder: " + holder);
		// Clearing the flag blocks startPlayIfReady and stops onWindowFocusChanged from attaching
		// a surface that is gone.
		mSurfaceViewCreated = false;
	}

	@Override
	public void onPieceState(BitSet s, int pieceSize) {
		// The piece bitmap and piece size are forwarded unchanged to the control.
		mPlayerControl.onTracksChanged(s, pieceSize);
	}

}

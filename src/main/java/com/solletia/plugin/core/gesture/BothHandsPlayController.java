package com.solletia.plugin.core.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.maze.R;
import com.solletia.player.core.player.AutoHideController;
import com.solletia.player.core.player.PlaybackCallback;
import com.solletia.player.core.player.PlayerEvent;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.widget.BufferingSeekBar;
import com.solletia.plugin.widget.SeekBarListener;
import com.solletia.plugin.widget.SimpleProgressBar;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.TimeZone;

/**
 * <br/>类描述: 双手操作视图控制器
 */
public final class BothHandsPlayController extends AutoHideController implements GestureDetector.OnGestureListener,
        View.OnClickListener, GestureDetector.OnDoubleTapListener, View.OnTouchListener, View.OnLongClickListener,
        SeekBarListener {

    public static String logTag = "BothHandsPlayController";

    // 自动隐藏的时间
    private static final int AUTO_HIDE_TIME = 1000;

    // 竖屏布局类型
    private static final int TYPE_LAYOUT_PORTRAIT = 0x01;

    // 横屏布局类型
    private static final int TYPE_LAYOUT_LANDSCAPE = 0x02;

    // 屏幕宽度一半
    private float halfWidth = 0f;

    // 累计滑动量 方向必须一致
    private float accumulatedScroll = 0f;

    // 手势模式
    private int gestureMode = 0;

    // 垂直滑动阈值
    private float scrollThreshold;

    // 最大亮度值
    private int maxBrightness = 100;

    // 当前音量值
    private int currentVolume = -1;

    // 最大音量值
    private int maxVolume;

    // 当前亮度 0~100
    private int currentBrightness = -1;

    // 当前播放时间
    private int currentPosition = 0;

    // 当前快进、快退目标时间
    private int seekTargetTime;

    // 最大播放时间
    private int duration = 0;

    // 初始布局类型
    private int layoutType = TYPE_LAYOUT_LANDSCAPE;

    // 电池电量
    private int batteryLevel = 1;

    // 屏幕视图宽度
    private int viewWidth;

    // 屏幕视图高度
    private int viewHeight;

    // 时间格式化
    private SimpleDateFormat timeFormat2 = new SimpleDateFormat("H:mm:ss");

    /**
     * Formats the wall clock shown beside the battery when the bars appear; all durations and
     * positions use timeFormat2 instead.
     */
    private SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");

    // 快速连续下滑时静音
    private long lastVolumeTapTime = 0;

    /**
     * Receives the brightness level, the ratio index from double taps and the reset request from
     * the radar button; each use is skipped while it is null.
     */
    private PlaybackCallback playbackCallback;

    /**
     * Receives volume changes, seeks and pause or resume requests; every call is guarded for null,
     * so gestures still update the overlay before it is set.
     */
    private PlayerEvent listener;

    /**
     * Lock flag reported by isLocked; lockControls sets it and releasing the seek bar clears it.
     */
    private boolean isSuspended = false;

    /**
     * Set while a buffering message is shown, so hideControlsRunnable restores the buffer text
     * after a gesture and showPlaying keeps the title visible.
     */
    private boolean isMessageShown = false;

    /**
     * Read only by onScroll, where it gates the horizontal seek gesture.
     */
    private boolean isSeekAllowed = true;

    private Context context;
    private LayoutInflater inflater;
    private ViewGroup rootView;
    private View controlLayout;
    private View centerLayout;
    private View titleLayout;
    private ImageButton playPauseButton;
    private View progressLayout;
    private BufferingSeekBar progressSeekBar;
    private SimpleProgressBar batteryIcon;
    private TextView bufferInfo;

    private ImageButton forwardButton;
    private ImageButton backButton;
    private ImageButton stopButton;

    private ImageButton radarButton;

    private ImageView prepareLogo;
    private ImageView centerImage;
    private TextView titleInfo;

    private TextView playDuration;
    private TextView totalDuration;
    private TextView batteryInfo;
    private TextView progressChangeInfo;
    private TextView timeInfo;
    private TextView centerInfo;
    private ProgressBar centerProgress;

    /**
     * Created on the constructing thread's looper, so every delayed hide posted below runs on that
     * thread.
     */
    private Handler handler2;
    private Animation hideBottomAnim;
    private Animation hideTopAnim;
    private Animation showBottomAnim;
    private Animation showTopAnim;

    private GestureDetector gestureDetector;

    /**
     * 初始化视图及监听器
     * 
     * @param context 应用上下文
     */
    public BothHandsPlayController(Context context) {

        // Sets the zone used when millisecond values are rendered as H:mm:ss for elapsed, total
        // and seek-preview times.
        timeFormat2.setTimeZone(TimeZone.getTimeZone("GMT +08:00, GMT +0800"));

        this.context = context;
        // Events reach this detector only through onTouch, which forwards each one after its own
        // handling.
        gestureDetector = new GestureDetector(this.context, this);
        gestureDetector.setOnDoubleTapListener(this);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the host attaches it through createView.
        rootView = (ViewGroup) inflater.inflate(R.layout.play_layout_both_hands, null);
        rootView.setOnTouchListener(this);

        handler2 = new Handler();

        hideTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.disappear_top);
        showTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.display_top);
        hideBottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.disappear_bottom);
        showBottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.display_bottom);

        // 根据视图初始化其余view
        // 底部控制布局
        controlLayout = rootView.findViewById(R.id.control_layout);
        centerLayout = rootView.findViewById(R.id.play_center);
        titleLayout = rootView.findViewById(R.id.paly_title_layout);

        progressLayout = rootView.findViewById(R.id.progress_layout);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.control_play_pause);
        forwardButton = (ImageButton) rootView.findViewById(R.id.control_forward);
        backButton = (ImageButton) rootView.findViewById(R.id.control_back);
        stopButton = (ImageButton) rootView.findViewById(R.id.control_stop);
        radarButton = (ImageButton) rootView.findViewById(R.id.play_radar);

        prepareLogo = (ImageView) rootView.findViewById(R.id.prepare_logo);
        centerImage = (ImageView) rootView.findViewById(R.id.center_image);
        bufferInfo = (TextView) rootView.findViewById(R.id.buffer_info);
        titleInfo = (TextView) rootView.findViewById(R.id.play_title_info);
        timeInfo = (TextView) rootView.findViewById(R.id.time_info);
        batteryInfo = (TextView) rootView.findViewById(R.id.battery_info);
        progressChangeInfo = (TextView) rootView.findViewById(R.id.progress_change_info);
        playDuration = (TextView) rootView.findViewById(R.id.play_duration);
        totalDuration = (TextView) rootView.findViewById(R.id.total_duration);
        centerInfo = (TextView) rootView.findViewById(R.id.center_info);

        progressSeekBar = (BufferingSeekBar) rootView.findViewById(R.id.progress_seekbar);
        centerProgress = (ProgressBar) rootView.findViewById(R.id.center_progress);
        batteryIcon = (SimpleProgressBar) rootView.findViewById(R.id.battery_icon);

        // 基本按键交互
        centerProgress.setMax(100);
        // Initial elapsed text comes from formatting zero milliseconds, so it matches the format
        // and zone of later updates.
        String timeText = timeFormat2.format(new Date(0));
        playDuration.setText(timeText);

        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        radarButton.setOnClickListener(this);
        progressSeekBar.setSeekBarListener(this);

    }

    /**
     * 音量反馈
     * 
     * @param index 反馈类型 0 为滑动触发
     * @param distanceY 滑动距离 小于0时连续两次触发静音
     */
    private void initVolumeChange(int index, float distanceY) {
        LogUtils.debug(logTag, "initChangeVolume");

        // Cancels a pending hide so the panel cannot vanish mid-change; the key handler and
        // onTouch post a fresh hide afterwards.
        handler2.removeCallbacks(hideControlsRunnable);

        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }

        if (bufferInfo.getVisibility() == View.VISIBLE) {
            bufferInfo.setVisibility(View.GONE);
        }
        centerProgress.setVisibility(View.VISIBLE);
        centerInfo.setVisibility(View.GONE);
        // The bar's maximum is maxVolume, which onBufferChanged holds at ten times its input, so
        // currentVolume fills it on the same scale.
        centerProgress.setMax(maxVolume);
        if (index == 0) {
            // GestureDetector reports distanceY as previous minus current y, so a negative value
            // is a downward start; two downward starts within 400 ms mute, for example the first
            // at 1000 ms is stored and a second at 1300 ms (300 ms later) sends volume 0.
            if (distanceY < 0) {
                long tapTime = System.currentTimeMillis();
                if (tapTime - lastVolumeTapTime < 400) {
                    if (listener != null) {
                        listener.setVolume(0);
                    }
                    currentVolume = 0;
                } else {
                    // After a mute the stored time is left as it was, so a third start at 1500 ms
                    // compares with 1000 ms, finds 500 ms and is only recorded.
                    lastVolumeTapTime = tapTime;
                }
            } else {
                // An upward start clears the stored time, so a later downward start cannot pair
                // with an earlier one.
                lastVolumeTapTime = 0;
            }
        }
        // With index 1 (keys) the tap logic is skipped and the icon and bar just redraw from the
        // currentVolume the caller already changed.
        updateVolumeIcon(currentVolume);
        centerProgress.setProgress(currentVolume);
    }

    /**
     * 判断手势是否作用之底部播放控制区域
     * 
     * @param y 当前单击点之y坐标
     * @return 是否作用于底部播放控制区域
     */
    private boolean isTouchInControlArea(float y) {
        // The bar's top is read in window coordinates and compared with the touch y.
        int[] location = new int[2];
        progressLayout.getLocationInWindow(location);

        // True only when that top is positive, the control layout is visible and the touch lies
        // below the top; with the bar hidden, every point counts as outside, so gestures work over
        // the whole screen.
        return (location[1] > 0) && (controlLayout.getVisibility() == View.VISIBLE) ? (int) y > location[1] : false;
    }

    /**
     * 显示电量
     * 
     * @param batteryLevel 当前电量
     */
    private void showBatteryInfo(int batteryLevel) {
        LogUtils.debug(logTag, "setBatteryInfo: " + batteryLevel);
        // A level of 57 shows as "57%" next to an icon filled to 57 percent.
        batteryInfo.setText(new StringBuilder(String.valueOf(batteryLevel)).append("%").toString());
        batteryIcon.setPercent(batteryLevel);
    }

    /**
     * 更新音量图标
     * 
     * @param volume 音量
     */
    private void updateVolumeIcon(int volume) {
        // Thresholds are on the tenfold scale: 0 or below shows mute, 1 to 89 shows low, 90 and up
        // shows high, so 80 is low and 90 is high.
        if (volume <= 0) {
            centerImage.setImageResource(R.drawable.ic_volume_mute);
        } else if (volume < 90) {
            centerImage.setImageResource(R.drawable.ic_volume_low);
        } else {
            centerImage.setImageResource(R.drawable.ic_volume_high);
        }
    }

    /**
     * 设置当前亮度
     * 
     * @param posRatio 亮度比例 0~1
     */
    @Override
    public void onSeekProgress(float posRatio) {
        // A ratio of 0.35 gives 35, which initChangeBrightness uses as the starting progress of
        // the next brightness swipe.
        currentBrightness = (int) (posRatio * 100);
    }

    /**
     * 更新电量
     * 
     * @param percent 实时电量
     */
    @Override
    public void onProgressChanged(int percent) {
        // Clamps the level to 1..100: 150 becomes 100, 0 or -5 become 1, 42 stays 42.
        int value = (percent <= 100) ? percent : 100;
        if (value <= 0) {
            value = 1;
        }
        this.batteryLevel = value;
        // Stored even while hidden; onSingleTapConfirmed shows the stored value when the bars next
        // appear.
        if (isControlsShowing) {
            showBatteryInfo(this.batteryLevel);
        }
    }

    /**
     * 播放时间变更
     * 
     * @param time 播放时间
     * @param fromUser 是否由用户触发
     */
    @Override
    public void onPlayTimeChanged(int time, boolean fromUser) {
        if (fromUser) {
            // A user-driven change cancels auto-hide so the bar stays while it is dragged;
            // onSeekBarStopTracking schedules it again.
            cancelAutoHide();
        }

        String timeText = timeFormat2.format(new Date(time));
        playDuration.setText(timeText);
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    @Override
    public void onPlayerEvent(PlayerEvent listener) {
        this.listener = listener;
    }

    @Override
    public void onSeekBarStopTracking(BufferingSeekBar seekBar) {
        // Releasing the bar clears the lock and seeks with mode 0; the buttons pass 1 and the
        // horizontal swipe passes 2.
        isSuspended = false;
        if (listener != null) {
            listener.onSeek(seekBar.getPosition(), 0);
        }

        scheduleAutoHide();
    }

    @Override
    public void showBufferingText(CharSequence title) {
        if (bufferInfo != null) {
            // The text is shown only when the center panel is hidden, so gesture feedback takes
            // precedence; isMessageShown lets hideControlsRunnable bring the text back afterwards.
            if ((title != null) && (centerLayout.getVisibility() != View.VISIBLE)) {
                bufferInfo.setText(title);
                bufferInfo.setVisibility(View.VISIBLE);
            }
        }

        titleLayout.setVisibility(View.VISIBLE);
        titleInfo.setVisibility(View.VISIBLE);
        isMessageShown = true;

    }

    @Override
    public void setTitle(String title) {
        titleInfo.setText(title);
    }

    /**
     * 更新进度条的缓冲分段信息
     * 
     * @param tracks 缓冲分段集合
     * @param selectedTrack 分段参数
     */
    @Override
    public void onTracksChanged(BitSet tracks, int selectedTrack) {
        // Null segment sets are ignored and the bar keeps its current segments.
        if (tracks != null) {
            progressSeekBar.setBufferSegments(tracks, selectedTrack);
        }
    }

    @Override
    public void onSecondaryProgress(int progress) {
        // Stored tenfold: an input of 7 gives 70, and the listener later receives currentVolume /
        // 10.
        currentVolume = progress * 10;
    }

    @Override
    public void setSubtitle(CharSequence text) {
        if (bufferInfo != null) {
            // Only replaces text that is already visible; it never makes the buffer text appear.
            if (bufferInfo.getVisibility() == View.VISIBLE) {
                bufferInfo.setText(text);
            }
        }
    }

    @Override
    public void onShow() {
        if (bufferInfo != null) {
            if (bufferInfo.getVisibility() == View.VISIBLE) {
                bufferInfo.setVisibility(View.GONE);
            }
        }

        // While playing, the title text hides and the title bar hides too unless the clock is
        // showing, which means the bars are up.
        if (isPlaying) {
            titleInfo.setVisibility(View.GONE);
            if (timeInfo.getVisibility() != View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
            }
        }

        // Clearing the flag stops hideControlsRunnable from restoring the buffer text and lets
        // showPlaying hide the title.
        isMessageShown = false;
    }

    @Override
    public void onBufferChanged(int bufferRatio) {
        // Tenfold like the volume, so 15 gives 150; this caps key and swipe volume and sets the
        // center bar's maximum.
        maxVolume = bufferRatio * 10;
    }

    @Override
    public void setOrientation(int layout) {

        // Acts only on a change; layoutType starts as landscape, so a first landscape request
        // leaves the constructor's bar in place.
        if (layoutType != layout) {
            layoutType = layout;

            // The texts and seek-bar values are captured before the old bar is removed, because
            // the new one is inflated blank.
            CharSequence lastPlayDurationText = playDuration.getText();
            CharSequence lastTotalDurationText = totalDuration.getText();

            int lastSecondaryProgress = progressSeekBar.getDuration();
            int lastProggress = progressSeekBar.getPosition();

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rootView.removeView(controlLayout);

            // Any value other than the portrait type selects the landscape layout.
            int layoutId = (layout == TYPE_LAYOUT_PORTRAIT) ? R.layout.both_hands_bottom_port
                    : R.layout.both_hands_bottom_land;

            // The new bar is inflated detached and added full width, aligned to the root's bottom.
            controlLayout = (RelativeLayout) View.inflate(context, layoutId, null);
            rootView.addView(controlLayout, params);

            // Each cached reference into the bar must be refreshed, or clicks and updates would go
            // to the removed views.
            playDuration = (TextView) controlLayout.findViewById(R.id.play_duration);
            totalDuration = (TextView) controlLayout.findViewById(R.id.total_duration);
            progressSeekBar = (BufferingSeekBar) controlLayout.findViewById(R.id.progress_seekbar);
            playPauseButton = (ImageButton) controlLayout.findViewById(R.id.control_play_pause);
            forwardButton = (ImageButton) controlLayout.findViewById(R.id.control_forward);
            backButton = (ImageButton) controlLayout.findViewById(R.id.control_back);
            stopButton = (ImageButton) controlLayout.findViewById(R.id.control_stop);
            radarButton = (ImageButton) rootView.findViewById(R.id.play_radar);
            progressLayout = controlLayout.findViewById(R.id.progress_layout);

            playDuration.setText(lastPlayDurationText);
            totalDuration.setText(lastTotalDurationText);
            progressSeekBar.setDuration(lastSecondaryProgress);
            progressSeekBar.setPosition(lastProggress);

            // The new button starts with the layout's image, so the icon is set again from
            // isPlaying.
            if (isPlaying) {
                playPauseButton.setImageResource(R.drawable.btn_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.btn_play);
            }

            playPauseButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            backButton.setOnLongClickListener(this);
            forwardButton.setOnLongClickListener(this);
            progressSeekBar.setSeekBarListener(this);
            radarButton.setOnClickListener(this);

            // The new bar is forced visible only when the controls are showing.
            if (isControlsShowing) {
                controlLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean isLocked() {
        return isSuspended;
    }

    @Override
    public View createView() {
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        LogUtils.debug(logTag, "onKey: " + keyCode);

        int value = 0;
        boolean result = false;

        // Keys are ignored until playback is prepared and false is returned, leaving them to the
        // host.
        if (isPlayPrepared) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Steps of 10 on the tenfold scale capped at maxVolume: with 95 and a maximum of
                // 150 the result is 105 and the listener gets 10; from 145 it caps at 150 and
                // sends 15.
                value = currentVolume + 10;
                currentVolume = (value >= maxVolume) ? maxVolume : value;
                // Index 1 skips the mute-tap logic, and initVolumeChange removes any pending hide,
                // so the post below restarts the 2000 ms timer on every press.
                initVolumeChange(1, 0);
                if (listener != null) {
                    listener.setVolume(currentVolume / 10);
                }

                handler2.postDelayed(hideControlsRunnable, AUTO_HIDE_TIME * 2);

                result = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Floored at zero: 5 becomes -5, is clamped to 0, and the listener gets 0.
                value = currentVolume - 10;
                currentVolume = (value > 0) ? value : 0;
                initVolumeChange(1, 0);
                if (listener != null) {
                    listener.setVolume(currentVolume / 10);
                }

                handler2.postDelayed(hideControlsRunnable, AUTO_HIDE_TIME * 2);

                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void updateProgress() {

        // Hides the bars; onSingleTapConfirmed calls it when a tap lands outside the visible
        // bottom bar.
        LogUtils.debug(logTag, "mBatteryInfo dismissControlView called!");
        if (isControlsShowing) {
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.startAnimation(hideBottomAnim);
                controlLayout.setVisibility(View.GONE);
            }
            batteryInfo.setVisibility(View.INVISIBLE);
            timeInfo.setVisibility(View.INVISIBLE);
            batteryIcon.setVisibility(View.INVISIBLE);

            // The title bar stays when its text is visible, as after showPaused or
            // showBufferingText.
            if (titleInfo.getVisibility() != View.VISIBLE) {
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    titleLayout.startAnimation(hideTopAnim);
                    titleLayout.setVisibility(View.GONE);
                }

            }

            // setCurrentPosition, onProgressChanged and setOrientation read this flag to decide
            // whether to touch the bar views.
            isControlsShowing = false;
        }

    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        // Stored even while hidden; initChangeProgress seeds the next swipe seek from it.
        this.currentPosition = currentPosition;
        if (isControlsShowing) {
            progressSeekBar.setPosition(currentPosition);
        }
    }

    /**
     * 显示准备播放的背景及标志
     */
    @Override
    public void onHide() {
        // Puts up the preparation background and logo; onShowInternal removes them.
        rootView.setBackgroundResource(R.drawable.bg_play_prepare);
        prepareLogo.setImageResource(R.drawable.ic_prepare_logo);
        prepareLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDuration(int duration) {
        // The stored duration caps the forward button and the swipe seek target.
        this.duration = duration;
        String timeText = timeFormat2.format(new Date(duration));
        totalDuration.setText(timeText);
        progressSeekBar.setDuration(duration);
    }

    /**
     * 清除准备播放的背景及标志
     */
    @Override
    public void onShowInternal() {
        // Alpha zero makes the background fully transparent.
        rootView.setBackgroundColor(0x00FFFFFF);
        prepareLogo.setVisibility(View.GONE);
    }

    @Override
    public void showPlaying() {
        isPlaying = true;
        playPauseButton.setImageResource(R.drawable.btn_pause);
        // On resume the title hides unless a buffering message is up.
        if (!isMessageShown) {
            titleInfo.setVisibility(View.GONE);
            if (timeInfo.getVisibility() != View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPaused() {
        isPlaying = false;
        playPauseButton.setImageResource(R.drawable.btn_play);
        titleLayout.setVisibility(View.VISIBLE);
        titleInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void lockControls() {
        // Cancels auto-hide so the bars stay while locked; onSeekBarStopTracking clears the flag.
        isSuspended = true;
        cancelAutoHide();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Every click, including the radar button, restarts the auto-hide timer.
        scheduleAutoHide();

        if (id == R.id.control_play_pause) {
            if (listener != null) {
                // The choice follows isPlaying; the button icon changes only when showPlaying or
                // showPaused is called.
                if (isPlaying) {
                    listener.pausePlay();
                } else {
                    listener.resumeFromPause();
                }
            }
        } else if (id == R.id.control_forward) {
            LogUtils.debug(logTag, "mBackOrForwardTime: " + seekStep);

            // Capped at duration: position 50000, seekStep 10000 and duration 55000 give 55000,
            // sent with mode 1.
            int time = progressSeekBar.getPosition() + seekStep;
            time = ((time > duration) ? duration : time);
            progressSeekBar.setPosition(time, false);
            if (listener != null) {
                listener.onSeek(time, 1);
            }

        } else if (id == R.id.control_back) {
            // Floored at zero: position 3000 with seekStep 10000 gives 0.
            int time = progressSeekBar.getPosition() - seekStep;
            time = ((time < 0) ? 0 : time);
            progressSeekBar.setPosition(time, false);
            if (listener != null) {
                listener.onSeek(time, 1);
            }
        } else if (id == R.id.play_radar) {
            if (playbackCallback != null) {
                playbackCallback.reset();
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps on the visible bottom bar are left alone.
        boolean isPoint = isTouchInControlArea(e.getY());

        LogUtils.debug(logTag, "onDoubleTap: " + isPoint);

        if (isPoint) {
            return false;
        }

        // Alternates between 0 and 1; 1 shows the full-ratio image and text, 0 the other, and the
        // same index goes to the callback.
        ratioMode = (ratioMode + 1) % 2;
        handler2.removeCallbacks(hideControlsRunnable);

        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }

        if (bufferInfo.getVisibility() == View.VISIBLE) {
            bufferInfo.setVisibility(View.GONE);
        }

        centerInfo.setVisibility(View.VISIBLE);
        centerProgress.setVisibility(View.GONE);

        if (ratioMode == 1) {
            centerImage.setImageResource(R.drawable.ic_ratio_full);
            centerInfo.setText(R.string.ratio_full);
        } else {
            centerImage.setImageResource(R.drawable.ic_ratio_perfect);
            centerInfo.setText(R.string.retio_perfect);
        }

        // Posts a hide for the panel; when the second tap lifts, onTouch removes it and posts one
        // at 2000 ms instead.
        handler2.postDelayed(hideControlsRunnable, AUTO_HIDE_TIME);

        if (playbackCallback != null) {
            playbackCallback.setIndex(ratioMode);
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        LogUtils.debug(logTag, "onDoubleTapEvent");
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtils.debug(logTag, "onDown");
        // Measured on every down so later scroll math uses the current size, for example after
        // setOrientation.
        viewWidth = rootView.getWidth();
        // Integer division before widening: a width of 1081 gives a halfWidth of 540.
        halfWidth = viewWidth / 2;
        viewHeight = rootView.getHeight();
        scrollThreshold = viewHeight / 4;

        // Returning true makes onTouch return true for ACTION_DOWN, so the root keeps receiving
        // the move and up events of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on back or forward cancels auto-hide and returns true, so no click follows.
        cancelAutoHide();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        LogUtils.debug(logTag, "onLongPress");

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Tested at e2, the current point, so a scroll that moves onto the visible bar stops
        // adjusting.
        boolean isPoint = isTouchInControlArea(e2.getY());

        if (e1 == null || e2 == null) {
            LogUtils.debug(logTag, "null or isPoint");
            return false;
        } else {
            if (isPoint) {
                LogUtils.debug(logTag, "null or isPoint");
                return false;
            }
        }

        // The first scroll of a gesture only picks the mode and shows its panel; later events
        // apply distances until onTouch resets the mode on lift.
        if (gestureMode == 0) {
            float x = e1.getX();

            if (Math.abs(distanceX) > Math.abs(distanceY)) {

                // If playback is not prepared or seeking is off, the mode stays 0 and the next
                // event chooses again, possibly a vertical mode.
                if (isPlayPrepared && isSeekAllowed) {
                    gestureMode = 3;
                    initChangeProgress();
                }

            }

            else {

                // The side comes from e1, where the finger went down, not where it is now.
                if (x > halfWidth) {
                    gestureMode = 2;
                    initVolumeChange(0, distanceY);
                } else {
                    gestureMode = 1;
                    initChangeBrightness();
                }
            }

            return false;
        }

        else {
            int value = 0;
            float curProgress = 0;

            switch (gestureMode) {
            case 1: // 亮度
                // distanceY is positive when the finger moves up, so upward swipes brighten;
                // height 1000, progress 40 and distanceY 50 give 45. The bar stores ints, so a
                // move worth under one unit, such as 0.5, leaves it at 40.
                curProgress = distanceY / viewHeight * maxBrightness + centerProgress.getProgress();
                curProgress = curProgress < maxBrightness ? curProgress : maxBrightness;
                curProgress = curProgress > 0 ? curProgress : 0;
                this.currentBrightness = (int) curProgress;
                centerProgress.setProgress(currentBrightness);
                if (playbackCallback != null) {
                    // The level sent is clamped to 0.1..1, so a progress of 5 gives 0.05 and is
                    // raised to 0.1 even though the bar shows 5.
                    float posRatio = curProgress / 100.0f;
                    posRatio = (posRatio < 0.1f) ? 0.1f : posRatio;
                    posRatio = (posRatio > 1) ? 1 : posRatio;
                    playbackCallback.setLevel(posRatio);
                }

                break;
            case 2: // 音量

                // Same scaling over maxVolume: height 1000, maxVolume 150, progress 60 and
                // distanceY 100 give 75.
                curProgress = distanceY / viewHeight * maxVolume + centerProgress.getProgress();
                curProgress = curProgress < maxVolume ? curProgress : maxVolume;
                curProgress = curProgress > 0 ? curProgress : 0;
                this.currentVolume = (int) curProgress;
                centerProgress.setProgress(currentVolume);
                updateVolumeIcon(currentVolume);
                if (listener != null) {
                    // The listener gets the tenfold value divided by 10, so 75 sends 7.
                    int volume1 = (int) (curProgress / 10);
                    listener.setVolume(volume1);
                    LogUtils.debug(logTag, "computeVolumeScroll max: " + (float) maxVolume + " curProgress:"
                            + curProgress + " volume:" + volume1);
                }

                break;

            case 3: // 播放进度
                // A full-width swipe moves one eighth of the bar's duration: width 1000, duration
                // 3600000 ms and distanceX -20 give -9000.
                curProgress = ((distanceX / viewWidth / 8) * progressSeekBar.getDuration());
                // distanceX is previous minus current x, so subtracting makes rightward swipes
                // move forward; -9000 adds 9000 ms to the target.
                value = (int) (this.seekTargetTime - curProgress);
                if (value < 0) {
                    // The target is clamped to 0..duration using the duration field, while the
                    // scale above uses the seek bar's duration.
                    seekTargetTime = 0;
                } else if (value > duration) {
                    seekTargetTime = duration;
                } else {
                    seekTargetTime = value;
                }

                // Only the preview label changes here; onTouch commits the target on lift.
                String timeText = timeFormat2.format(new Date(seekTargetTime));
                progressChangeInfo.setText(timeText);
                break;
            case 4: // 累计滑动
                if (accumulatedScroll > 0 && distanceY > 0 || accumulatedScroll < 0 && distanceY < 0) {
                    accumulatedScroll += distanceY;
                } else {
                    accumulatedScroll = distanceY;
                }

                if (Math.abs(accumulatedScroll) > scrollThreshold) {
                    handler2.removeCallbacks(hideControlsRunnable);

                    if (centerLayout.getVisibility() != View.VISIBLE) {
                        centerLayout.setVisibility(View.VISIBLE);
                    }
                    if (bufferInfo.getVisibility() == View.VISIBLE) {
                        bufferInfo.setVisibility(View.GONE);
                    }
                    prepareLogo.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    centerInfo.setVisibility(View.VISIBLE);

                    accumulatedScroll = distanceY;
                }
                break;
            default:
                break;
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        LogUtils.debug(logTag, "onShowPress");
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        LogUtils.debug(logTag, "onSingleTapConfirmed :  mIsPlayPrepared: " + isPlayPrepared + " mIsShowing: "
                + isControlsShowing);

        // Taps do nothing until playback is prepared.
        if (isPlayPrepared) {
            if (isControlsShowing) {
                boolean isPoint = isTouchInControlArea(e.getY());
                LogUtils.debug(logTag, "isPoint: " + isPoint);
                // A tap on the visible bottom bar leaves the bars up.
                if (!isPoint) {
                    updateProgress();
                    // Cancels the auto-hide too, so nothing is pending once the bars are hidden by
                    // hand.
                    cancelAutoHide();
                }
            } else {
                LogUtils.debug(logTag, "mBatteryInfo showControlView called!");
                if (!isControlsShowing) {
                        if (controlLayout.getVisibility() != View.VISIBLE) {
                            // Only views not yet visible are animated, so a title bar already
                            // shown while paused is not animated again.
                            controlLayout.startAnimation(showBottomAnim);
                            controlLayout.setVisibility(View.VISIBLE);
                        }
                        if(titleLayout.getVisibility() != View.VISIBLE){
                            titleLayout.startAnimation(showTopAnim);
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    
                    timeInfo.setVisibility(View.VISIBLE);
                    batteryInfo.setVisibility(View.VISIBLE);
                    batteryIcon.setVisibility(View.VISIBLE);
                    showBatteryInfo(batteryLevel);
                    // The clock text is set once when the bars appear and is not refreshed here.
                    String time = clockFormat.format(new Date());
                    timeInfo.setText(time);
                    isControlsShowing = true;
                    scheduleAutoHide();
                }
            }

        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        LogUtils.debug(logTag, "onSingleTapUp");
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        float y = event.getY();
        boolean isPoint = isTouchInControlArea(y);

        // Presses and moves on the visible bar cancel auto-hide so it stays while being used.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && isPoint) {
            cancelAutoHide();
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a seek gesture commits on lift or cancel: the target goes to the bar, to
            // currentPosition and to the listener with mode 2.
            if (gestureMode == 3) {

                progressSeekBar.setPosition(seekTargetTime);

                currentPosition = seekTargetTime;

                if (listener != null) {
                    listener.onSeek(seekTargetTime, 2);
                }

                handler2.removeCallbacks(hideProgressRunnable);
                // Removing first leaves a single pending hide, so the preview label disappears
                // 2000 ms after the last lift.
                handler2.postDelayed(hideProgressRunnable, AUTO_HIDE_TIME * 2);

            } else {
                // Every other gesture, including plain taps, reschedules hiding the center panel
                // 2000 ms after the lift.
                handler2.removeCallbacks(hideControlsRunnable);
                handler2.postDelayed(hideControlsRunnable, AUTO_HIDE_TIME * 2);
            }

            // Resetting lets the next gesture's first scroll choose its mode again.
            gestureMode = 0;
            scheduleAutoHide();
        }

        // The detector sees every event after the handling above, and its result becomes this
        // listener's return value.
        return gestureDetector.onTouchEvent(event);
    }

    // 隐藏中央提示视图，必要时恢复缓冲信息
    private Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            if (centerLayout.getVisibility() == View.VISIBLE) {
                centerLayout.setVisibility(View.GONE);
            }
            // After a gesture the buffering text comes back only if a message was being shown.
            if (isMessageShown) {
                if (bufferInfo.getVisibility() != View.VISIBLE) {
                    bufferInfo.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    // 初始化进度控制视图
    private void initChangeProgress() {
        LogUtils.debug(logTag, "initChangeProgress");
        // Cancels a pending hide from an earlier seek so the label stays up for this one.
        handler2.removeCallbacks(hideProgressRunnable);

        if (progressChangeInfo.getVisibility() != View.VISIBLE) {
            progressChangeInfo.setVisibility(View.VISIBLE);
        }
        // The target starts at the last position from setCurrentPosition or the last committed
        // swipe, not the seek bar's position.
        seekTargetTime = currentPosition;

        String timeText = timeFormat2.format(new Date(seekTargetTime));
        progressChangeInfo.setText(timeText);
    }

    private Runnable hideProgressRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressChangeInfo.getVisibility() == View.VISIBLE) {
                progressChangeInfo.setVisibility(View.GONE);
            }
        }
    };

    private void initChangeBrightness() {
        LogUtils.debug(logTag, "initChangeBrightness");

        // Uses the same panel setup as initVolumeChange but with the brightness icon and a 0..100
        // scale.
        handler2.removeCallbacks(hideControlsRunnable);

        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }

        if (bufferInfo.getVisibility() == View.VISIBLE) {
            bufferInfo.setVisibility(View.GONE);
        }
        centerProgress.setVisibility(View.VISIBLE);
        centerInfo.setVisibility(View.GONE);
        centerImage.setImageResource(R.drawable.ic_brightness);
        centerProgress.setMax(maxBrightness);
        // Starts from currentBrightness, which onSeekProgress and earlier brightness swipes
        // update.
        centerProgress.setProgress(currentBrightness);
    }

}

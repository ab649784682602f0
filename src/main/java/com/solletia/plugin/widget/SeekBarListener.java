package com.solletia.plugin.widget;

/**
 * 播放进度条的监听器
 */
public interface SeekBarListener {

    /**
     * 开始拖动进度条
     */
    void lockControls();

    /**
     * 进度条所示时间变化
     * 
     * @param time 播放时间(毫秒)
     * @param fromUser 是否由用户拖动
     */
    void onPlayTimeChanged(int time, boolean fromUser);

    /**
     * 结束拖动进度条
     */
    void onSeekBarStopTracking(BufferingSeekBar seekBar);
}

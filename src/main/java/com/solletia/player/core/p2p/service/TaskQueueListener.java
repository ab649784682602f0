package com.solletia.player.core.p2p.service;

/**
 * 下载队列监听器
 */
public interface TaskQueueListener {

    /**
     * 下载队列中的任务已全部完成
     */
    void onQueueFinished(boolean networkAvailable);
}

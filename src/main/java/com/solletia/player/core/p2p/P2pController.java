/*
 * Operations on the P2P engine: its state and listeners, the current play task and how it is
 * handled on exit, the network permission, and looking up, listing and deleting tasks by qvod
 * hash.
 */
package com.solletia.player.core.p2p;

import com.solletia.player.core.p2p.service.NetTaskInfo;

import java.util.List;

/**
 * P2P 引擎的控制接口，由 P2pService 实现
 */
public interface P2pController {

    /**
     * @return 1 表示引擎已就绪, 否则为 0
     */
    int getState();

    /**
     * @param event 1 开始播放, 2 结束播放
     */
    void sendEvent(int event);

    /**
     * In P2pService, a listener added twice is kept once and is always called on the main thread.
     */
    void addListener(P2PStateListener listener);

    void removeListener(P2PStateListener listener);

    /**
     * 设置当前播放任务的 qvod hash
     */
    void setPlayPath(String qvodHash);

    /**
     * 退出时是否删除当前播放任务
     */
    void setCancelOnExit(boolean cancel);

    /**
     * 允许使用 3G 网络下载
     */
    void startDownload();

    NetTaskInfo getTask(String qvodHash);

    String getDownloadPath();

    /**
     * P2pService first sets the owner on the engine and then returns the refreshed task list.
     */
    List<NetTaskInfo> getTaskList(String owner);

    /**
     * @return 0 表示成功
     */
    int deleteTask(String qvodHash);
}

package com.solletia.player.core.p2p;

/**
 * P2P 引擎状态监听器
 */
public interface P2PStateListener {

    /**
     * @param state 1 表示引擎已就绪
     */
    void onP2PStateChanged(int state);
}

package com.solletia.player.core.p2p.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * P2P 服务的回调接口
 */
public interface IP2PServiceCallback extends IInterface {

    /**
     * @param state 1 表示引擎已就绪
     */
    void onEvent(int state) throws RemoteException;

    /**
     * 下载出错（如存储空间不足）
     */
    void onP2pError() throws RemoteException;
}

/*
 * Runs the manager's start-up steps in a fixed order on a thread of its own, reaching the
 * manager's package-private state directly.
 */
package com.solletia.player.core.p2p.service;

import com.mobile.maze.util.NetworkUtil;
import com.solletia.player.utils.LogUtils;

/**
 * Starts the P2P engine off the caller's thread: clears old caches on first run, reads the
 * defaults, sets the download path, recreates tasks after a card change and applies the network
 * state. It then starts the refresh timer and tells the registered callbacks that the engine is
 * ready (state 1).
 */
final class P2PInitThread extends Thread {
    private final P2PServiceManager manager;

    P2PInitThread(P2PServiceManager manager) {
        super("P2PInitThread");
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.checkP2pCache();
        manager.readConfig();
        String downloadPath = manager.initDownloadPath();
        P2PJniWrapper.setDefaultDownPath(downloadPath);
        manager.recreateTasksIfSdcardChanged();
        // Set before the network step and before any callback hears state 1, so anything checking
        // it from then on sees the engine as started.
        manager.p2pStarted = true;
        // Exactly one of the two network handlers runs, chosen by the Wi-Fi state at this moment.
        if (NetworkUtil.isWiFiConnected(manager.context)) {
            manager.onWifiConnected();
        } else {
            manager.onWifiDisconnected();
        }
        manager.startRefreshTimer();
        LogUtils.debug(manager.TAG, "P2P started, download path: " + downloadPath);
        // Runs last, so callbacks hear 1 only after the path, the tasks, the network state and the
        // refresh timer are in place.
        manager.notifyCallbacks(1);
    }
}

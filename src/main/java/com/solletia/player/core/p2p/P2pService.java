/*
 * Holds one engine per process. getInstance creates it lazily and release drops it; both are
 * synchronized on the class. The constructor registers an engine callback and starts the manager
 * asynchronously. Engine events come back through EngineCallback, which reposts them to the main
 * thread and passes them to each listener in turn. The play hash and the cancel-on-exit flag are
 * only stored until release reads them.
 */
package com.solletia.player.core.p2p;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solletia.player.BasePlayApplication;
import com.solletia.player.core.p2p.service.IP2PServiceCallback;
import com.solletia.player.core.p2p.service.NetTaskInfo;
import com.solletia.player.core.p2p.service.P2PServiceManager;
import com.solletia.player.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process's single P2P engine, run through P2PServiceManager with the application's
 * P2pBuilder. The engine starts on its own thread; state listeners hear of it on the main thread.
 */
public final class P2pService implements P2pController {
    private static final String TAG = "P2pService";

    private static P2pService instance;

    /**
     * Owns the engine; every controller call goes straight through to it.
     */
    private final P2PServiceManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main thread can iterate over the list while other threads add or
     * remove listeners.
     */
    private final List<P2PStateListener> listeners = new CopyOnWriteArrayList<P2PStateListener>();
    private String playHash;
    private boolean cancelOnExit = false;

    /**
     * Kept in a field so that release can unregister the same instance that was registered.
     */
    private final IP2PServiceCallback callback = new EngineCallback();

    private P2pService(Context context) {
        // Only the application of the given context is used, and it must be a BasePlayApplication,
        // since it supplies the P2pBuilder.
        BasePlayApplication application = (BasePlayApplication) context.getApplicationContext();
        manager = new P2PServiceManager(application, application.createP2pBuilder());
        manager.registerCallback(callback);
        // Start-up runs off the calling thread, so getInstance returns before the engine is ready;
        // callers learn of readiness through state 1 from a listener.
        manager.startAsync();
    }

    /**
     * 取引擎控制器，第一次调用时启动引擎
     */
    public static synchronized P2pController getInstance(Context context) {
        if (instance == null) {
            instance = new P2pService(context);
        }
        return instance;
    }

    /**
     * 停止引擎; 设置了退出时取消的，先删除当前播放任务
     */
    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        P2PServiceManager manager = instance.manager;
        // The task is deleted only if setCancelOnExit(true) was called and a play hash was set,
        // and both must happen before release.
        if (instance.cancelOnExit && instance.playHash != null) {
            manager.deleteTask(instance.playHash);
        }
        manager.unregisterCallback(instance.callback);
        manager.release();
        // Clearing the instance lets a later getInstance build and start a fresh engine.
        instance = null;
    }

    @Override
    public int getState() {
        return manager.isP2pStarted() ? 1 : 0;
    }

    @Override
    public void sendEvent(int event) {
        // Event 1 marks playing; any other value, including 2, marks not playing.
        manager.setPlayingStatus(event == 1);
    }

    @Override
    public void addListener(P2PStateListener listener) {
        // Duplicates are ignored, so a listener hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(P2PStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayPath(String qvodHash) {
        playHash = qvodHash;
    }

    @Override
    public void setCancelOnExit(boolean cancel) {
        cancelOnExit = cancel;
    }

    @Override
    public void startDownload() {
        manager.setCanUse3G(true);
    }

    @Override
    public NetTaskInfo getTask(String qvodHash) {
        return manager.getTaskInfo(qvodHash);
    }

    @Override
    public String getDownloadPath() {
        return manager.getDownloadPath();
    }

    @Override
    public List<NetTaskInfo> getTaskList(String owner) {
        manager.setOwner(owner);
        return manager.refreshTasks(null);
    }

    @Override
    public int deleteTask(String qvodHash) {
        return manager.deleteTask(qvodHash);
    }

    private final class EngineCallback extends Binder implements IP2PServiceCallback {

        @Override
        public IBinder asBinder() {
            // The callback is an in-process Binder, so it serves as its own binder.
            return this;
        }

        @Override
        public void onEvent(final int state) {
            // Engine events may arrive on any thread. Posting moves the listener calls to the main
            // thread, and because state is final the posted runnable can capture it.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (P2PStateListener listener : listeners) {
                        listener.onP2PStateChanged(state);
                    }
                }
            });
        }

        @Override
        public void onP2pError() {
            // Only logged; listeners are not told about errors.
            LogUtils.error(TAG, "P2P error: no space left for the download");
        }
    }
}

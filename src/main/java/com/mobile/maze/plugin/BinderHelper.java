/*
 * Keeps one process-wide connection to the downloader plugin service and hands out its interface,
 * binding on demand. getIDownloaderPluginService returns at once when connected; otherwise it
 * binds and blocks on a shared lock. The connection callback stores the interface, sets the
 * connected flag and wakes all waiters. A disconnect clears both, so the next call binds again.
 */
package com.mobile.maze.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.util.Log;

public class BinderHelper {

    private static final String TAG = BinderHelper.class.getSimpleName();
    /**
     * Waiters in getIDownloaderPluginService block on this monitor; onServiceConnected notifies
     * it.
     */
    private static final Object SERVICE_CONNECTION_LOCK = new Object();

    private IDownloaderPluginService mIDownloaderPluginService;
    /**
     * Volatile so a connection set on the callback thread is seen by threads reading it outside
     * the lock.
     */
    private volatile boolean mIsServiceConnected = false;
    private static BinderHelper sBinderHelper;

    private BinderHelper() {

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "[BinderHelper] service connect !");
            Log.i(IDownloaderPluginService.class.getSimpleName(),
                    "[BinderHelpter] bind success ! @" + System.currentTimeMillis());
            mIDownloaderPluginService = IDownloaderPluginService.Stub.asInterface(service);
            // The flag is set before notifyAll, so woken waiters find the loop condition false and
            // leave the loop.
            mIsServiceConnected = true;
            synchronized (SERVICE_CONNECTION_LOCK) {
                SERVICE_CONNECTION_LOCK.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "[BinderHelper] service disconnect!");
            mIsServiceConnected = false;
            mIDownloaderPluginService = null;
        }
    };

    private void bindService() {
        Log.i(IDownloaderPluginService.class.getSimpleName(),
                "[BinderHelpter] start bind ! @" + System.currentTimeMillis());
        // The action is the interface's class name and the package is this app's own, so the bind
        // targets a service in this app that declares that action; BIND_AUTO_CREATE starts it if
        // needed.
        Intent binderIntent = new Intent(IDownloaderPluginService.class.getName());
        binderIntent.setPackage(AppContext.getInstance().getPackageName());
        AppContext.getInstance().getApplicationContext()
                .bindService(binderIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Checked again under the class lock so concurrent first calls create one instance.
     */
    public static BinderHelper getInstance() {
        if (sBinderHelper == null) {
            synchronized (BinderHelper.class) {
                if (sBinderHelper == null) {
                    // 没有实例的情况下，进行动态创建
                    sBinderHelper = new BinderHelper();
                    Log.i(IDownloaderPluginService.class.getSimpleName(),
                            "[BinderHelpter][getInstance] has no instance constructor");
                }
            }
        } else {
            // 存在实例的情况下，进行返回
            Log.i(IDownloaderPluginService.class.getSimpleName(),
                    "[BinderHelpter][getInstance] return exist instance");
        }

        return sBinderHelper;
    }

    public IDownloaderPluginService getIDownloaderPluginService() {
        IDownloaderPluginService iDownloaderPluginService;
        if (mIsServiceConnected) {
            if (mIDownloaderPluginService != null)
                iDownloaderPluginService = mIDownloaderPluginService;
            else
                throw new IllegalArgumentException("It has initialized ,but the service is null !");
        } else {
            // Blocks until connected. Callers must not be on the main thread, since
            // ServiceConnection callbacks are delivered there and the wait ends only after
            // onServiceConnected runs.
            synchronized (SERVICE_CONNECTION_LOCK) {
                // 保证连接被绑定
                while (!mIsServiceConnected) {
                    // Binds again on every wake-up that still finds no connection, including one
                    // caused by an interrupt.
                    bindService();
                    try {
                        SERVICE_CONNECTION_LOCK.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // A set connected flag with a null interface raises IllegalArgumentException, as
                // on the fast path.
                if (mIDownloaderPluginService != null)
                    iDownloaderPluginService = mIDownloaderPluginService;
                else
                    throw new IllegalArgumentException(
                            "It has initialized ,but the service is null !");
            }
        }
        return iDownloaderPluginService;
    }

    public boolean isInitialized() {
        return mIsServiceConnected;
    }
}

/*
 * Resolves a URL into another one by running page script inside a hidden WebView and receiving the
 * answer through a JavaScript bridge object. Every request posts a runnable to a main-looper
 * Handler. That runnable builds a fresh WebView, registers the bridge as jsInterface, loads a
 * script page, and then loads the caller's URL once that page finishes. The sync path returns the
 * answer through a one-slot queue that the calling thread polls with a timeout. The async path
 * reports to a listener whose state lets the success bridge, the delayed timeout runnable and
 * cancel() decide which callback, if any, fires.
 */
package com.downloader.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.maze.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 由于很多视频网站的url是加密过的，而javascript可以将其解密出来，为了避免每个网站都开发一个解析器，
 * GetRealUrlUtil提供了一种通用的方式来获取视频的真实url。
 * <p>
 * 使用方法：
 * GetRealUrlUtil.getRealUrlSync(url)或{@link GetRealUrlUtil#getRealUrlAsync(String, GetRealUrlListener)}。
 * 为防止url未获取到导致用户等待过慢，系统默认超时时间20秒，超过20秒后认为未获取到。
 * </p>
 * 为什么getRealUrlAsync需要设置超时时间，而getRealUrlSync不需要？
 * <p>
 * 对于getRealUrlAsync是通过异步的方式来执行的，并且有callback来通知调用者，当调用者不需要获取url时，
 * 可以通过{@link GetRealUrlListener#cancel()}取消。如果等待时间过久，则需通过超时控制来取消回调。
 * <p>
 * 对于getRealUrlSync是在当前线程阻塞住了，因此它是调用线程控制的，一般调用者在子线程中调用。
 */
public class GetRealUrlUtil {

    /**
     * Base of the script page address; getScriptUrl appends a time bucket after the t= parameter.
     */
    private static final String SCRIPT_URL = "http://kk.video.example/static/pages/video/geturl.html" + "?t=";

    /**
     * Width of the time bucket appended to the script URL: five minutes in milliseconds.
     */
    private static final int DEFAULT_SCRIPT_CACHE_TIME_MILLIS = 5 * 60 * 1000;
    /**
     * Default wait for both the sync call and DefaultGetRealUrlListener; the async default becomes
     * 20000 ms.
     */
    private static final int DEFAULT_TIMEOUT_SEC = 20;

    private static GetRealUrlUtil sInstance;

    /**
     * 获取单例的GetRealUrlUtil
     *
     * @param context
     * @return 单例的GetRealUrl
     */
    public static GetRealUrlUtil getInstance(Context context) {
        // Double-checked, so the lock is taken only while the instance does not exist yet; only
        // the first caller's context is used and later context arguments are ignored.
        if (null == sInstance) {
            synchronized (GetRealUrlUtil.class) {
                if (null == sInstance) {
                    sInstance = new GetRealUrlUtil(context);
                }
            }
        }
        return sInstance;
    }

    private static final String TAG = "GetRealUrlUtil";
    private Handler mMainHandler;

    private Context mContext;

    private GetRealUrlUtil(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold an Activity;
        // every WebView is created with this context.
        mContext = context.getApplicationContext();
        // All WebView work is posted here, so it runs on the main thread whichever thread calls
        // the public methods.
        mMainHandler = new Handler(mContext.getMainLooper());
    }

    private static String getScriptUrl() {
        // Integer division changes the value once per five minutes: for example, 600000 and 899999
        // ms both give 2, so loads inside one window request the same URL and a new window changes
        // it.
        return SCRIPT_URL + (System.currentTimeMillis() / DEFAULT_SCRIPT_CACHE_TIME_MILLIS);
    }


    /**
     * 以同步的方式来获取视频的url
     *
     * @param originalUrl 视频的原始URL
     * @return 视频实际的URL
     */
    public String getRealUrlSync(String originalUrl) {
        return getRealUrlSync(originalUrl, DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
    }


    /**
     * 以同步的方式来获取视频的url，且以指定的超时时间来进行超时控制
     * <p>
     * 在解析超时的情况下，会返回null。
     * 调用线程将会阻塞，直到取得结果、超时或发生InterruptedException错误。
     * </p>
     * 可通过{@link #getRealUrlAsync(String, GetRealUrlListener)}来避免调用线程被阻塞
     *
     * @param originalUrl 视频的原始url
     * @param timeout     等待超时时间
     * @param timeUnit    超时时间的单位
     * @return 解析成功，返回非null值，解析超时则返回null
     */
    public String getRealUrlSync(String originalUrl, long timeout, TimeUnit timeUnit) {
        // Empty or null input returns null at once, the same value a timeout gives.
        if (TextUtils.isEmpty(originalUrl)) {
            return null;
        }

        // Capacity one: the first result the bridge offers fills the queue, and any later offer is
        // rejected rather than blocking the bridge thread.
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(1);
        Runnable runnable = new GetRealUrlWithNotifyRunnable(mContext, originalUrl, queue);
        // Must not be called on the main thread: the posted runnable could not run until poll
        // returns, so the call would always end with null after the timeout.
        mMainHandler.post(runnable);

        String result = null;
        try {
            // Returns the bridged value as soon as it arrives, or null when the timeout passes
            // first or the thread is interrupted; a later result lands in a queue nobody reads.
            result = queue.poll(timeout, timeUnit);
        } catch (InterruptedException e) {
            // 不处理
            Log.w(TAG, "getRealUrlSync, InterruptedException");
        }

        return result;
    }


    /**
     * 以异步的方式来获取视频的url
     *
     * @param originalUrl         视频原始url
     * @param getRealUrlListener 回调函数
     */
    public void getRealUrlAsync(String originalUrl, GetRealUrlListener getRealUrlListener) {
        // Invalid arguments return silently, so no callback of any kind will follow.
        if (TextUtils.isEmpty(originalUrl) || null == getRealUrlListener) {
            return;
        }

        // Reset to running before anything is posted, so a listener left complete by an earlier
        // request is not skipped by the bridge and timeout checks.
        getRealUrlListener.setState(GetRealUrlListener.STATE_RUNNING);
        // The same instance goes to the bridge, so a success can remove it from the handler queue.
        GetRealUrlTimeoutRunnnable getRealUrlTimeoutRunnnable = new GetRealUrlTimeoutRunnnable(getRealUrlListener);

        Runnable runnable = new GetRealUrlWithCallBackRunnable(mContext, originalUrl, getRealUrlListener, mMainHandler, getRealUrlTimeoutRunnnable);
        mMainHandler.post(runnable);

        // Posted after the work runnable on the same handler; with the default listener it runs
        // after 20000 ms unless a success removed it first.
        mMainHandler.postDelayed(getRealUrlTimeoutRunnnable, getRealUrlListener.getTimeoutTime());
    }

    /**
     * 在主线程中创建WebView，加载脚本页面并注册JS接口
     */
    private static abstract class AbsGetRealUrlRunnable implements Runnable {
        private Context mContext;
        private String mOriginalUrl;

        public AbsGetRealUrlRunnable(Context context, String originalUrl) {
            mContext = context;
            mOriginalUrl = originalUrl;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void run() {
            // A new WebView per request, so concurrent requests each get their own page and
            // bridge.
            WebView webView = new WebView(mContext);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);

            // Registered before loading, so the script page can call
            // jsInterface.runOnAndroidJavaScript; the subclass decides whether that call fills a
            // queue or drives a listener.
            webView.addJavascriptInterface(
                    getJsInterface(), "jsInterface");
            webView.loadUrl(getScriptUrl());
            // The client carries the caller's URL and loads it after the script page has finished.
            webView.setWebViewClient(new MyWebViewClient(mOriginalUrl));
            webView.setWebChromeClient(new MyWebChromeClient());
        }

        /**
         * Called once per run to produce the object exposed to page script.
         */
        protected abstract Object getJsInterface();
    }

    /**
     * 通过异步回调的方式来获取url
     */
    private final static class GetRealUrlWithCallBackRunnable extends AbsGetRealUrlRunnable {

        private GetRealUrlListener mListenter;
        private Handler mMainHandler;
        private GetRealUrlTimeoutRunnnable mGetRealUrlTimeoutRunnnable;

        public GetRealUrlWithCallBackRunnable(Context context, String originalUrl, GetRealUrlListener listener, Handler mainHandler, GetRealUrlTimeoutRunnnable getRealUrlTimeoutRunnnable) {
            super(context, originalUrl);

            mListenter = listener;
            mMainHandler = mainHandler;
            mGetRealUrlTimeoutRunnnable = getRealUrlTimeoutRunnnable;
        }

        @Override
        protected Object getJsInterface() {
            // Shares the main handler and timeout runnable passed in from getRealUrlAsync.
            return new RunJavaScriptWithCallback(mListenter, mMainHandler, mGetRealUrlTimeoutRunnnable);
        }
    }

    /**
     * 通过阻塞队列来实现，获取取得值后再唤醒去调用的线程
     */
    private final static class GetRealUrlWithNotifyRunnable extends AbsGetRealUrlRunnable {

        private LinkedBlockingQueue<String> mResultQueue;

        public GetRealUrlWithNotifyRunnable(Context context, String originalUrl, LinkedBlockingQueue<String> queue) {
            super(context, originalUrl);
            mResultQueue = queue;
        }


        @Override
        protected Object getJsInterface() {
            // Bridge that writes into the queue the sync caller is polling.
            return new RunJavaScriptWithNotify(mResultQueue);
        }
    }


    public static final class RunJavaScriptWithNotify {

        private final LinkedBlockingQueue<String> mResultQueue;

        public RunJavaScriptWithNotify(LinkedBlockingQueue<String> resultQueue) {
            mResultQueue = resultQueue;
        }


        /**
         * Page script calls this on a WebView background thread, not the main thread, so the
         * result crosses threads through the concurrent queue.
         */
        @JavascriptInterface
        public void runOnAndroidJavaScript(final String result) {
            Log.d(TAG, "runOnAndroidJavaScript:" + result);

            // offer never blocks; when the queue already holds a value, this result is dropped.
            mResultQueue.offer(result);
        }
    }

    /**
     * Bridge for the async path: hands the result to the listener on the main thread unless the
     * request has already timed out, been cancelled or succeeded.
     */
    public static final class RunJavaScriptWithCallback {

        /**
         * Held weakly, so a request does not keep the listener alive; if the caller drops its last
         * reference, results are skipped silently.
         */
        private WeakReference<GetRealUrlListener> mListenerWeakRef;
        private Handler mMainHandler;
        private GetRealUrlTimeoutRunnnable mGetRealUrlTimeoutRunnnable;

        public RunJavaScriptWithCallback(GetRealUrlListener getRealUrlListenter, Handler mainHandler, GetRealUrlTimeoutRunnnable getRealUrlTimeoutRunnnable) {

            if (null != getRealUrlListenter) {
                mListenerWeakRef = new WeakReference<>(getRealUrlListenter);
            }

            mMainHandler = mainHandler;
            mGetRealUrlTimeoutRunnnable = getRealUrlTimeoutRunnnable;
        }

        @JavascriptInterface
        public void runOnAndroidJavaScript(final String result) {
            Log.d(TAG, "runOnAndroidJavaScript:" + result);

            if (null == mListenerWeakRef) {
                return;
            }
            final GetRealUrlListener listener = mListenerWeakRef.get();
            // A listener that has already finished gets nothing, so a result arriving after a
            // timeout or cancel is ignored.
            if (null == listener || null == mMainHandler || listener.isStateComplete()) {
                return;
            }

            // State is set on the bridge thread before posting, so a second result arriving before
            // the post runs is already turned away.
            listener.setState(GetRealUrlListener.STATE_SUCCESS);
            // Removing the pending timeout keeps onTimeout from following a success.
            mMainHandler.removeCallbacks(mGetRealUrlTimeoutRunnnable);
            // onGetUrl is delivered on the main thread, like onTimeout.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetUrl(result);
                }
            });
        }
    }

    private static class MyWebViewClient extends WebViewClient {
        private String mOriginalUrl;

        private MyWebViewClient(String mOriginalUrl) {
            this.mOriginalUrl = mOriginalUrl;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished");


            // The field is cleared after the first use, so the onPageFinished that follows the
            // second load does nothing and the loads do not repeat.
            if (!TextUtils.isEmpty(mOriginalUrl)) {
                Log.d(TAG, "javascript:javaCaller in onPageFinished");
                Log.d(TAG, "scriptString is # " + mOriginalUrl);
                view.loadUrl(mOriginalUrl);
                mOriginalUrl = null;
            }
        }
    }

    /**
     * Forwards page console output to the app log.
     */
    private static class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // 将JS控制台日志输出到Log
            Log.d(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());

            // Returning true marks the message as handled, so WebView does not log it itself as
            // well.
            return true;
        }
    }

    /**
     * Runs on the main handler once the listener's timeout passes, and holds the listener weakly
     * like the success bridge does.
     */
    private static class GetRealUrlTimeoutRunnnable implements Runnable {

        private WeakReference<GetRealUrlListener> mListener;

        public GetRealUrlTimeoutRunnnable(GetRealUrlListener getRealUrlListener) {
            if (null != getRealUrlListener) {
                mListener = new WeakReference<>(getRealUrlListener);
            }
        }


        @Override
        public void run() {
            if (null == mListener) {
                return;
            }

            GetRealUrlListener listener = mListener.get();
            // Does nothing when the request already succeeded or was cancelled; cancel() leaves
            // this runnable queued but turns it into a no-op.
            if (null == listener || listener.isStateComplete()) {
                return;
            }

            // Called directly, since this already runs on the main thread.
            listener.setState(GetRealUrlListener.STATE_TIMED_OUT);
            listener.onTimeout();
        }
    }

    /**
     * States are ordered so that any value above STATE_RUNNING means finished;
     * DefaultGetRealUrlListener relies on that ordering in isStateComplete.
     */
    public interface GetRealUrlListener {

        /**
         * 以异步的方式获取url
         */
        int STATE_RUNNING = 1;

        /**
         * 获取url超时
         */
        int STATE_TIMED_OUT = 2;

        /**
         * 任务取消
         */
        int STATE_CANCELED = 3;

        /**
         * 成功回调
         */
        int STATE_SUCCESS = 4;

        /**
         * 当已成功回调、超时或取消时，返回true，
         * 否则返回false
         *
         * @return true任务已结束，否则仍在进行中
         */
        boolean isStateComplete();

        /**
         * 任务取消接口，执行该方法后，原则上不应回调成功回调或者超时回调函数
         */
        void cancel();

        /**
         * 返回获取url的超时时间，单位毫秒
         */
        long getTimeoutTime();

        /**
         * 成功获取url回调
         *
         * @param url 获取到的url
         */
        void onGetUrl(String url);

        /**
         * 获取url超时后回调，执行该方法后将不会调用onGetUrl
         */
        void onTimeout();

        /**
         * 设置状态
         */
        void setState(int state);

        /**
         * 获取状态
         */
        int getState();
    }

    /**
     * Base listener for subclassing: keeps the timeout and a volatile state shared by the bridge
     * thread and the main thread, and both callbacks do nothing.
     */
    public static class DefaultGetRealUrlListener implements GetRealUrlListener{

        /**
         * 异步获取url超时时间
         */
        private long mTimeoutInMillis;

        /**
         * 当前状态
         */
        private volatile int mState;


        /**
         * 默认使用20秒的超时时间
         *
         */
        public DefaultGetRealUrlListener() {
            this(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
        }

        /**
         * 使用自定义的超时时间
         *
         * @param timeout 超时时间
         * @param timeUnit 超时时间的单位，使用毫秒值进行保存
         */
        public DefaultGetRealUrlListener(long timeout, TimeUnit timeUnit) {
            // Stored in milliseconds, for example 20 SECONDS becomes 20000; TimeUnit saturates
            // huge values at Long.MAX_VALUE instead of overflowing.
            mTimeoutInMillis = timeUnit.toMillis(timeout);
        }

        @Override
        public boolean isStateComplete() {
            // Before any setState, mState is 0 and counts as not complete; 2, 3 and 4 all count as
            // complete.
            return mState > GetRealUrlListener.STATE_RUNNING;
        }

        @Override
        public void cancel() {
            // Changes only the state; the WebView keeps working, and the state checks in the
            // bridge and timeout runnable skip the callbacks.
            setState(GetRealUrlListener.STATE_CANCELED);
        }

        @Override
        public long getTimeoutTime() {
            return mTimeoutInMillis;
        }

        @Override
        public void onGetUrl(String url) {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void setState(int state) {
            this.mState = state;
        }

        @Override
        public int getState() {
            return mState;
        }
    }

}

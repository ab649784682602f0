/*
 * Loads images from an http(s) URL or from an installed package name. Decoded bitmaps are kept in
 * two in-memory LRU caches, and remote images are also kept in a DiskLruCache. A shared loader
 * queues remote and package-icon jobs on a three-thread pool, whose priority queue decides the
 * order they run in. A remote job checks disk first, otherwise downloads, then samples, rotates or
 * rounds the bitmap and writes it back to disk. Results are posted to the main looper, where they
 * enter the memory cache and reach each weakly held Callback. Disk access waits until
 * InitDiskCacheTask, the first job submitted, has opened the cache.
 */
package com.mimeren.eshore.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.jakewharton.DiskLruCache;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The constructor is private, so instances come from getInstance, which creates one on first call
 * and reuses it; that instance owns the caches, the executor and the table of in-flight downloads.
 */
public class RemoteImageLoader {
    private static final String TAG = "RemoteImageLoader";
    private static final String IMAGEAPI = "ImageApi";
    private final static String ANDROID_SDCARD_CACHE_DIR = "store_images";
    private static final int DEFAULT_APP_RUNTIME_MEM_SIZE = 10 * 1024 * 1024;
    /**
     * Size in bytes (row bytes times height) below which a bitmap read back from disk is treated
     * as invalid and its entry is deleted.
     */
    private static final int MIN_VALID_SIZE = 100;
    /**
     * downloadImage makes at most three attempts and sleeps this many milliseconds after each
     * failed one, so a URL that always fails adds at least three seconds on top of its network
     * timeouts.
     */
    private static final int DEFAULT_RETRY_NUM = 3;
    private static final int DEFAULT_RETRY_HANDLER_SLEEP_TIME = 1000;
    private static final String KEY_IMAGE_HEIGHT = "height";
    private static final String KEY_IMAGE_WIDTH = "width";

    public static final String DISK_CACHE_SUBDIR = "images";
    /**
     * Disk cache budgets chosen in InitDiskCacheTask: 30 MiB when external storage is mounted,
     * otherwise 10 MiB.
     */
    private static final int INTERNAL_DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int EXTERNAL_DISK_CACHE_SIZE = 30 * 1024 * 1024;

    /**
     * Remote and package-icon results arrive on the main looper through mHandler, but a
     * memory-cache hit calls onImageLoaded directly on the caller's thread before loadImage
     * returns; onImageLoadFailed is only sent for remote loads.
     */
    public interface Callback {
        public void onImageLoaded(String url, Image_Type type, Bitmap bitmap);
        public void onImageLoadFailed(String url, Image_Type type);
    }

    /**
     * Target display size in dip plus a corner radius in pixels; downloadImage, the priority
     * methods and TRACK_IMAGE_TYPE compare instances by identity, so a new Image_Type with
     * PREVIEW's numbers is not treated as PREVIEW.
     */
    public static class Image_Type {
        public static final Image_Type ICON = new Image_Type(48, 48, 0);
        /**
         * Among the predefined types only FOCUS has a nonzero radius, so only its images are
         * rounded in downloadImage.
         */
        public static final Image_Type FOCUS = new Image_Type(320, 140, 3);
        public static final Image_Type PREVIEW = new Image_Type(160, 260, 0);
        public static final Image_Type ACTIVITY_ITEM = new Image_Type(80, 98, 0);
        public static final Image_Type SUBJECT_ITEM = new Image_Type(60, 60, 0);
        public static final Image_Type LAB_ITEM = new Image_Type(93, 154, 0);
        public static final Image_Type DIALOG_ITEM = new Image_Type(287, 77, 0);
        public static final Image_Type LARGE_PREVIEW = new Image_Type(320, 533.5f, 0);
        public static final Image_Type WEB_APP = new Image_Type(147, 87, 0);
        /* 游戏专区横幅大图 */
        public static final Image_Type GAME_ZONE_BANNER_LARGE = new Image_Type(320, 146, 0);
        /* 游戏专区横幅小图 */
        public static final Image_Type GAME_ZONE_BANNER_SMALL = new Image_Type(320, 70, 0);
        /* 游戏专区小图标 */
        public static final Image_Type GAME_ZONE_ICON_SMALL = new Image_Type(158, 64, 0);
        /** Width in dip */
        private final float mWidth;
        /** Height in dip */
        private final float mHeight;
        /** round corner pixels */
        private final int mRoundCornerPixels;

        public Image_Type(float width, float height, int roundCornerPixels) {
            mWidth = width;
            mHeight = height;
            mRoundCornerPixels = roundCornerPixels;
        }

        public float getWidth() {
            return mWidth;
        }

        public float getHeight() {
            return mHeight;
        }

        /**
         * Also part of every cache key built by buildCacheKey, so keys tell types apart by width
         * and height only.
         */
        @Override
        public String toString() {
            return "Image_Type [mWidth=" + mWidth + ", mHeight=" + mHeight + "]";
        }
    }

    /**
     * Bound to the main looper; every task result and every callback after a background load is
     * posted through it.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * In-flight remote loads keyed by cache key, so a second request for the same key adds its
     * callback instead of downloading again; entries are removed in postResult on the main looper.
     */
    private HashMap<String, RemoteImageLoadTask> mRunningTasks;
    private Executor mExecutor;

    /**
     * Only these two types are reported to analytics; every other type makes trackImageLoadTime a
     * no-op.
     */
    private static final Map<Image_Type, String> TRACK_IMAGE_TYPE = new HashMap<Image_Type, String>();
    static {
        TRACK_IMAGE_TYPE.put(Image_Type.PREVIEW, "preview_pic");
        TRACK_IMAGE_TYPE.put(Image_Type.LARGE_PREVIEW, "large_pic");
    }

    public static String getTrackImageName(Image_Type type) {
        return TRACK_IMAGE_TYPE.get(type);
    }

    /**
     * Builds the event action from the tracked name plus a suffix, e.g. PREVIEW with "_init"
     * becomes "preview_pic_init", and sends it under the "detail_load_time" category.
     */
    public static void trackImageLoadTime(Image_Type type, long time, String actionTail) {
        String name = getTrackImageName(type);
        if (!TextUtils.isEmpty(name)) {
            String action = name + actionTail;
            String labelString = TrackTimeUtil.getTrackTimeString(0, time);
            LorviRenAnalytics.trackEvent("detail_load_time", action, labelString);
            LogUtil.d("beluga_show", "detail_load_time--->" + action + "--->" + labelString);
        }
    }

    /**
     * The four helpers differ only in the suffix passed to trackImageLoadTime.
     */
    public static void trackInitTime(Image_Type type, long time) {
        trackImageLoadTime(type, time, "_init");
    }

    public static void trackNetConnectTime(Image_Type type, long time) {
        trackImageLoadTime(type, time, "_net_connect");
    }

    public static void trackDataDisplayTime(Image_Type type, long time) {
        trackImageLoadTime(type, time, "_display");
    }

    public static void trackTotalTime(Image_Type type, long time) {
        trackImageLoadTime(type, time, "_total");
    }

    /**
     * Null until InitDiskCacheTask runs and stays null if opening fails; readers and writers check
     * for null after waiting on mDiskCacheLock.
     */
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * True until InitDiskCacheTask finishes, successfully or not; guarded by mDiskCacheLock, on
     * which every disk reader and writer waits.
     */
    private boolean mDiskCacheStarting = true;

    private Object mPauseWorkLock = new Object();
    /**
     * Guarded by mPauseWorkLock; checked by each load task before it starts its work.
     */
    private boolean mPauseWork = false;

    /**
     * Keeps the application context and a main-looper Handler, so results are delivered on the UI
     * thread whatever context is passed.
     */
    private RemoteImageLoader(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(context.getMainLooper());
        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        LogUtil.d(TAG, "memClass: " + memClass);
        // One eighth of the app's memory class in bytes, e.g. a memory class of 64 gives 8 MiB;
        // each of the two memory caches gets this budget on its own.
        int cacheSize = 1024 * 1024 * memClass / 8;
        LogUtil.i(TAG, "mem cache size: " + cacheSize);
        mMemoryCache = new BitmapLruCache(cacheSize);
        mMemoryPackageCache = new BitmapLruCache(cacheSize);
        mExecutor = new StackExecutor();
        File diskCacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        // The pool has no threads yet, so ThreadPoolExecutor hands this first job straight to a
        // new worker instead of queueing it, and disk initialisation starts at once.
        mExecutor.execute(new InitDiskCacheTask(diskCacheDir));
        mRunningTasks = new HashMap<String, RemoteImageLoadTask>();
    }

    /**
     * 只清除内存缓存、已安装应用图标的内存缓存，磁盘缓存由DiskLruCache自动擦除旧文件
     */
    public void clearOlderImage() {
        // 清除强引用内存图片的影响
        evictMemoryCache();
        evictMemoryPackageCache();
        // DiskLruCache会自动擦除旧文件
    }

    /**
     * Drops every entry from the URL-keyed cache; the bitmaps are not recycled here, so views
     * still showing them are unaffected.
     */
    public void evictMemoryCache() {
        if (mMemoryCache != null) {
            LogUtil.i(TAG, "evictMemoryCache, memory cache size is # " + mMemoryCache.size());
            mMemoryCache.evictAll();
        }
    }

    public void evictMemoryPackageCache() {
        if (mMemoryPackageCache != null) {
            LogUtil.i(TAG, "evictMemoryPackageCache, memoryPackage cache size is # "
                    + mMemoryPackageCache.size());
            mMemoryPackageCache.evictAll();
        }
    }

    private static RemoteImageLoader sInstance;

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static RemoteImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RemoteImageLoader(context);
        }
        return sInstance;
    }

    /**
     * Workers check the flag only before starting a job, so a job already loading finishes; queued
     * jobs then block their worker thread until resume.
     */
    public void pause() {
        synchronized (mPauseWorkLock) {
            mPauseWork = true;
        }
    }

    /**
     * notifyAll wakes every worker blocked in a task's pause loop, not just one.
     */
    public void resume() {
        synchronized (mPauseWorkLock) {
            mPauseWork = false;
            mPauseWorkLock.notifyAll();
        }
    }

    private boolean mIconImagePinToMemCache;

    public void setIconImagePinToMemCache(boolean enabled) {
        mIconImagePinToMemCache = enabled;
    }

    /**
     * Returns a new bitmap of the same size with transparent rounded corners, leaving src
     * untouched; returns null for null input or if drawing throws a NullPointerException.
     */
    private static Bitmap roundCorner(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap output = null;
        try {
            Bitmap.Config config = src.getConfig();
            // getConfig can return null for some bitmap formats; ARGB_8888 is used then so the
            // output has an alpha channel for the corners.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    config);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = radius;

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent so pixels outside the rounded shape stay
            // transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the mask drawn above is opaque, so the paint
            // color matters only through its alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, rect, rect, paint);
        } catch (NullPointerException e) {
            return null;
        }

        return output;
    }

    /**
     * Entries are sized in bytes through getBitmapSize, so maxSize is a byte budget rather than an
     * entry count.
     */
    private class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return getBitmapSize(value);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            LogUtil.d(TAG, "entryRemoved, evicted: " + evicted + ", size: " + size());
        }
    }

    private BitmapLruCache mMemoryCache;
    /**
     * Holds installed-app icons keyed by package name plus type, separate from the URL cache so
     * the two can be cleared on their own.
     */
    private LruCache<String, Bitmap> mMemoryPackageCache;

    /**
     * The third parameter is the image type; it picks the target size, the cache key, the queue
     * priority and whether analytics are sent.
     */
    public void loadImage(String url, Callback callback, Image_Type listener) {
        long timeMs = System.currentTimeMillis();
        final String cacheKey = buildCacheKey(url, listener);
        Bitmap bitmap = mMemoryCache.get(cacheKey);
        if (bitmap != null) {
            LogUtil.d(TAG, "mem cache hit, key: " + cacheKey);
            long initTimeMs = System.currentTimeMillis() - timeMs;
            // On a memory hit the network and display phases are reported as zero and the total
            // equals the lookup time.
            trackInitTime(listener, initTimeMs);
            trackNetConnectTime(listener, 0);
            trackDataDisplayTime(listener, 0);
            trackTotalTime(listener, initTimeMs);
            callback.onImageLoaded(url, listener, bitmap);
        } else if (url.startsWith("http") || url.startsWith("https")) { // 以"http"或"https"开始，代表是网络图片的链接
            RemoteImageLoadTask loadTask = mRunningTasks.get(cacheKey);
            if (loadTask != null) {
                // same key is already loading, add the new callback
                loadTask.addCallback(callback);
            } else {
                loadTask = new RemoteImageLoadTask(url, callback, listener);
                // Overwrites the creation time with the moment loadImage was entered; it is the
                // base for initTimeMs and the tie-breaker for queue order.
                loadTask.mTimeMs = timeMs;
                mRunningTasks.put(cacheKey, loadTask);
                mExecutor.execute(loadTask);
            }
        } else {
            // 否则视为包名，加载已安装应用的图标
            bitmap = mMemoryPackageCache.get(cacheKey);
            if (bitmap != null) {
                LogUtil.d(TAG, "mem package cache hit, key: " + cacheKey);
                callback.onImageLoaded(url, listener, bitmap);
            } else {
                LogUtil.d(TAG, "mem package cache not hit, key: " + cacheKey);
                try {
                    // Exceptions from execute are caught and dropped, and the callback is then
                    // never called.
                    mExecutor.execute(new PackageIconLoadTask(url, callback, listener));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fetches an installed app's icon on a worker and delivers it on the main looper; icons that
     * are not a BitmapDrawable and unknown package names produce no callback at all.
     */
    class PackageIconLoadTask extends ImageLoadTask {
        private WeakReference<Callback> mCallback;
        private String mPackageName;
        private String mCacheKey;

        public PackageIconLoadTask(String packageName, Callback callback, Image_Type listener) {
            mPackageName = packageName;
            mCallback = new WeakReference<Callback>(callback);
            mType = listener;
            mCacheKey = buildCacheKey(packageName, listener);
        }

        @Override
        int getPriority() {
            // LARGE_PREVIEW runs at normal priority, ahead of every other image job, which all run
            // at low priority.
            return mType == Image_Type.LARGE_PREVIEW ? PRIORITY_NORMAL : PRIORITY_LOW;
        }

        @Override
        public void run() {
            // Blocks this worker while the loader is paused; an interrupt is ignored and the flag
            // is checked again.
            synchronized (mPauseWorkLock) {
                while (mPauseWork) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            PackageManager pm = mContext.getPackageManager();
            try {
                Drawable drawable = pm.getApplicationIcon(mPackageName);
                if (drawable instanceof BitmapDrawable) {
                    // The drawable's own bitmap is delivered and cached as is, without sampling or
                    // resizing to the type's size.
                    final Bitmap result = ((BitmapDrawable) drawable).getBitmap();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main looper; the icon is cached even when the callback has already been
         * collected.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mMemoryPackageCache.put(mCacheKey, result);
                Callback mCallbacks = mCallback.get();
                if (mCallbacks != null) {
                    mCallbacks.onImageLoaded(mPackageName, mType, result);
                }
            }
        }
    }

    /**
     * Loads one URL for one type: disk cache first, then network, and hands the result to every
     * callback registered under the same key.
     */
    class RemoteImageLoadTask extends ImageLoadTask {
        private String mUrl;
        private String mCacheKey;
        private ArrayList<WeakReference<Callback>> mCallbacks;
        /**
         * Process-wide sequence number used only in log lines to tell loads apart.
         */
        private long mSeqnum;

        public RemoteImageLoadTask(String url, Callback callback, Image_Type listener) {
            super();
            mUrl = url;
            mCallbacks = new ArrayList<WeakReference<Callback>>();
            mCallbacks.add(new WeakReference<Callback>(callback));
            mType = listener;
            mCacheKey = buildCacheKey(url, listener);
            mSeqnum = sInstanceCount.incrementAndGet();
        }

        /**
         * Each callback is held weakly, so one whose owner has been collected is skipped when the
         * result is delivered.
         */
        public void addCallback(Callback callback) {
            mCallbacks.add(new WeakReference<Callback>(callback));
        }

        @Override
        int getPriority() {
            return mType == Image_Type.LARGE_PREVIEW ? PRIORITY_NORMAL : PRIORITY_LOW;
        }

        @Override
        public void run() {
            synchronized (mPauseWorkLock) {
                while (mPauseWork) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            LogUtil.d(TAG, Thread.currentThread().getName() + " loadImage " + mUrl + ", type: "
                    + mType + ", seqnum: " + mSeqnum);
            long startTime = System.currentTimeMillis();
            // The disk entry already holds the fully processed bitmap, so a disk hit skips
            // download, sampling, rotation and rounding.
            Bitmap bitmap = readBitmapFromDiskCache(mCacheKey);
            if (bitmap == null) {
                bitmap = downloadImage(mUrl, mType);
                LogUtil.d(TAG, Thread.currentThread().getName() + " loadImage from network, bitmap: " + bitmap);
            } else {
                LogUtil.d(TAG, Thread.currentThread().getName() + " loadImage from disk, bitmap: " + bitmap);
                // For a disk hit, init is the time spent queued, the disk read counts as the
                // connect phase and display is zero.
                initTimeMs = startTime - mTimeMs;
                netConnectTimeMs = System.currentTimeMillis() - startTime;
                displayTimeMs = 0l;
            }
            postResult(bitmap);
            LogUtil.d(TAG, Thread.currentThread().getName() + "finish loadImage " + mUrl);
        }

        /**
         * Removing the key on the main looper just before delivery means a later loadImage for the
         * same key hits the memory cache on success or starts a fresh task on failure.
         */
        private void postResult(final Bitmap bitmap) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRunningTasks.remove(mCacheKey);
                    if (bitmap != null) {
                        trackInitTime(mType, initTimeMs);
                        trackNetConnectTime(mType, netConnectTimeMs);
                        trackDataDisplayTime(mType, displayTimeMs);
                        trackTotalTime(mType, initTimeMs + netConnectTimeMs + displayTimeMs);
                        // The bitmap is cached before the callbacks run, so a callback that calls
                        // loadImage again for the same key gets a memory hit.
                        mMemoryCache.put(mCacheKey, bitmap);
                        for (WeakReference<Callback> ref : mCallbacks) {
                            Callback callback = ref.get();
                            if (callback != null) {
                                callback.onImageLoaded(mUrl, mType, bitmap);
                            }
                        }
                    } else {
                        for (WeakReference<Callback> ref : mCallbacks) {
                            if (ref.get() != null) {
                                ref.get().onImageLoadFailed(mUrl, mType);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Each attempt downloads the bytes, decodes them once for bounds, decodes again with a
         * sample size, then rotates or rounds as the type requires and writes the result to disk;
         * any throwable ends the attempt.
         */
        protected Bitmap downloadImage(String url, Image_Type listener) {
            Bitmap returnBitmap = null;
            String BMP_CACHE_KEY = buildCacheKey(url, listener);
            // Counts attempts from 1; the loop condition allows attempts 1, 2 and 3.
            int inTimes = 1;// 重试标记
            long getImageSuccessTime = 0;
            long getImageStartTime = System.currentTimeMillis();
            do {
                try {
                    // url为空，跳出循环
                    if (TextUtils.isEmpty(url)) {
                        // An empty URL returns null at once without retrying; the finally block
                        // still runs and sets displayTimeMs.
                        return null;
                    }
                    // The type's dip sizes are converted to pixels for this device, and the sample
                    // size is computed against these values.
                    int expectedWidth = DensityUtil.getInstance(mContext).dipToPx(listener.getWidth());
                    int expectedHeight = DensityUtil.getInstance(mContext).dipToPx(listener.getHeight());
                    // 获取图片数据
                    byte[] bitmapData = retrieveImageData(url);
                    getImageSuccessTime = System.currentTimeMillis();
                    LogUtil.i(IMAGEAPI, "imageType--->" + listener + "; image size--->"
                            + (bitmapData != null ? bitmapData.length / 1024 : 0) + "k; success time --->"
                            + (System.currentTimeMillis() - getImageStartTime) + "ms" + " image url:" + url);

                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    // The bounds-only pass fills outWidth and outHeight without allocating pixels.
                    ops.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, ops);

                    // 默认不需要旋转
                    boolean isNeedRotation = false;

                    // For PREVIEW and LARGE_PREVIEW a landscape image is sampled against the
                    // swapped target, e.g. a 160x260 dip preview slot is matched as 260 wide by
                    // 160 high, and then rotated 90 degrees below so it fits the portrait slot.
                    int inSampleSize;
                    // 如果为预览图并且需要横向显示的情况,把请求的宽与高替换一下,即维持竖图的竖向排列
                    if ((listener == Image_Type.PREVIEW || listener == Image_Type.LARGE_PREVIEW)
                            && (ops.outWidth > ops.outHeight)) {
                        isNeedRotation = true;
                        inSampleSize = calculateInSampleSize(ops, expectedHeight,
                                expectedWidth);// 需要旋转,宽高反转
                    } else {
                        inSampleSize = calculateInSampleSize(ops, expectedWidth,
                                expectedHeight);// 无需旋转,宽高不反转
                    }
                    ops.inSampleSize = inSampleSize;
                    ops.inJustDecodeBounds = false;
                    // The second pass decodes the real pixels, reduced by inSampleSize in each
                    // dimension.
                    returnBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length,
                            ops);

                    // 需要旋转的处理
                    if (isNeedRotation) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90, ops.outWidth / 2, ops.outHeight / 2);
                        Bitmap bmp = Bitmap.createBitmap(returnBitmap, 0, 0, ops.outWidth,
                                ops.outHeight, matrix, true);
                        // 释放不用的图片
                        if (returnBitmap != null && !returnBitmap.isRecycled()) {
                            returnBitmap.recycle();
                        }
                        returnBitmap = bmp;
                    }

                    // 圆角图片处理
                    if (listener.mRoundCornerPixels > 0) {
                        // The radius is used as raw pixels, not converted from dip; if rounding
                        // fails the unrounded bitmap is kept.
                        Bitmap bmp = roundCorner(returnBitmap, listener.mRoundCornerPixels);
                        if (bmp != null) {
                            // 释放不用的图片
                            if (returnBitmap != null && !returnBitmap.isRecycled()) {
                                returnBitmap.recycle();
                            }
                            returnBitmap = bmp;
                        }
                    }

                    // Stores the processed bitmap under the full cache key, so a later disk read
                    // can be delivered without further work.
                    writeImageDataToDiskCache(BMP_CACHE_KEY, returnBitmap);
                    return returnBitmap;
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any throwable, including an OutOfMemoryError during decoding, is followed by
                    // a one-second sleep and another attempt while attempts remain.
                    SystemClock.sleep(DEFAULT_RETRY_HANDLER_SLEEP_TIME);
                } finally {
                    // Measured from the moment the bytes arrived to the end of this attempt, so it
                    // covers decoding, rotation, rounding and the disk write.
                    displayTimeMs = System.currentTimeMillis() - getImageSuccessTime;
                }
            } while (++inTimes <= DEFAULT_RETRY_NUM);

            // Reached after three failed attempts; run then passes null to postResult, which
            // reports failure to each live callback.
            return null;
        }

        /**
         * Reads the whole response body into memory; records initTimeMs as the time from loadImage
         * to the request and netConnectTimeMs as the connection plus transfer time, with 15-second
         * connect and read timeouts.
         */
        protected byte[] retrieveImageData(String url) throws IOException {
            long timeMs = System.currentTimeMillis();
            initTimeMs = timeMs - mTimeMs;
            URL m = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) m.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // getContentLength returns -1 when the server does not send a length, which selects
            // the second branch.
            int fileLen = conn.getContentLength();
            BufferedInputStream istream = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream buf = null;
            try {
                if (fileLen > 0) {
                    // With a known length the read buffer is twice the body size, e.g. a
                    // 40,000-byte body uses an 80,000-byte buffer, so one read can usually take
                    // the whole body.
                    int nBuffSize = fileLen * 2;
                    buf = new ByteArrayOutputStream(nBuffSize);

                    int numread = 0;
                    byte[] buffer = new byte[nBuffSize];
                    while (numread != -1) {
                        numread = istream.read(buffer, 0, nBuffSize);
                        if (numread > 0) {
                            buf.write(buffer, 0, numread);
                        }
                    }
                    netConnectTimeMs = System.currentTimeMillis() - timeMs;
                    return buf.toByteArray();

                } else {
                    // With an unknown length the body is read in chunks of up to 1 MiB, and the
                    // output stream grows as needed.
                    int nBufferSize = 1024 * 1024;
                    buf = new ByteArrayOutputStream(nBufferSize);
                    int numread = 0;

                    byte[] buffer = new byte[nBufferSize];
                    while (numread != -1) {
                        numread = istream.read(buffer, 0, nBufferSize);
                        if (numread > 0) {
                            buf.write(buffer, 0, numread);
                        }
                    }
                    netConnectTimeMs = System.currentTimeMillis() - timeMs;
                    return buf.toByteArray();
                }
            } finally {
                // Closes the stream and disconnects even when reading threw; errors while closing
                // are dropped so they do not hide the original exception.
                try {
                    istream.close();
                    conn.disconnect();
                } catch (Exception e) {
                }
                if (buf != null) {
                    buf.close();
                }
            }
        }
    }

    /**
     * Joins the url and the type's toString with a colon, e.g. an ICON request gives
     * "<url>:Image_Type [mWidth=48.0, mHeight=48.0]".
     */
    private static String buildCacheKey(String url, Image_Type listener) {
        StringBuilder keyBuilder = new StringBuilder(url);
        keyBuilder.append(':');
        keyBuilder.append(listener);
        return keyBuilder.toString();
    }

    /**
     * 获取硬盘缓存的文件路径，获取的是一个子目录路径
     *
     * @param context
     * @param uniqueName
     * @return
     */
    @SuppressLint("NewApi")
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted, if so, use external cache dir,
        // otherwise use internal cache dir
        File externalCacheDir = null;
        // Below API 8 the directory is built by getExternalCacheDir from the storage root; from
        // API 8 on, the platform's app-specific external cache directory is used.
        if (Build.VERSION.SDK_INT < 8) {
            externalCacheDir = getExternalCacheDir(context);
        } else {
            externalCacheDir = context.getExternalCacheDir();
        }
        // The external directory is used only while external storage is mounted; otherwise the
        // app's internal cache directory holds the subdirectory.
        final File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? externalCacheDir : context.getCacheDir();
        return new File(cacheDir, uniqueName);
    }

    /**
     * 获取外置磁盘缓存路径
     *
     * @param context
     * @return
     */
    private static File getExternalCacheDir(Context context) {

        // Returns the store_images directory under the external storage root, or null when no
        // external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 有外置存储卡
            return new File(Environment.getExternalStorageDirectory() + File.separator
                    + ANDROID_SDCARD_CACHE_DIR);
        } else {
            return null;
        }
    }

    /**
     * 从缓存中获取图片
     *
     * @param url
     * @return
     */
    private Bitmap readBitmapFromDiskCache(String url) {
        // Blocks the worker until InitDiskCacheTask has opened the cache or failed to; the url
        // parameter actually receives the full cache key from buildCacheKey.
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                LogUtil.d(TAG, Thread.currentThread().getName()
                        + " start waiting for initializing disk cache");
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
                LogUtil.d(TAG, Thread.currentThread().getName()
                        + " finish waiting for initializing disk cache");
            }
        }
        if (mDiskLruCache == null) {
            return null;
        }
        // The disk key is the hex form of String.hashCode of the cache key, e.g. a key hashing to
        // 255 is stored as "ff".
        final String key = Integer.toHexString(url.hashCode());// 转换url为key
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            LogUtil.d(TAG, "readBitmapFromDiskCache key: " + key + ", url: " + url);
            snapshot = mDiskLruCache.get(key);
            if (snapshot == null) {
                return null;
            }
            // Index 0 because the cache was opened with one value per key.
            InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }

        } catch (final IOException e) {
            LogUtil.w(TAG, "readBitmapFromDiskCache IOE, e: " + e);
            // ignore
        } catch (final OutOfMemoryError e) {
            LogUtil.w(TAG, "readBitmapFromDiskCache OOM, e: " + e);
            // bitmap is null now
        } finally {
            if (snapshot != null) {
                // Closing the snapshot releases its file streams whether decoding succeeded or
                // not.
                snapshot.close();
            }
        }

        // 如果bitmap无效，移除该缓存
        if (bitmap == null || bitmap.getRowBytes() * bitmap.getHeight() < MIN_VALID_SIZE) {
            // Entries that fail to decode, or whose pixels take under MIN_VALID_SIZE bytes, are
            // deleted so the next load downloads again; e.g. a 5x5 ARGB_8888 image is 20 bytes per
            // row times 5 rows = 100 and is kept, while 4x4 is 64 and removed.
            try {
                mDiskLruCache.remove(key);// 无效的移除该文件
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 网络获取的图像写入缓存
     *
     * @param url 缓存key
     * @param bitmap
     */
    private void writeImageDataToDiskCache(String url, Bitmap bitmap) {
        // Waits for disk initialisation like readBitmapFromDiskCache; a failed open makes the
        // write a no-op.
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        if (mDiskLruCache == null) {
            return;
        }
        final String key = Integer.toHexString(url.hashCode());// 转换url为key
        DiskLruCache.Snapshot snapshot = null;
        DiskLruCache.Editor editor = null;
        OutputStream imageOut = null;
        boolean saveResult = false;
        try {
            // key (hex(uri's hashcode))
            snapshot = mDiskLruCache.get(key);
            if (snapshot == null) {
                // edit returns null while another editor is open for the same key, in which case
                // nothing is written.
                editor = mDiskLruCache.edit(key);
                if (editor == null) {
                    return;
                }

                imageOut = editor.newOutputStream(0);
                // PNG is lossless and ignores the quality argument, so transparent rounded corners
                // survive the round trip through disk.
                saveResult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut);

                if (saveResult) {
                    editor.commit();
                    LogUtil.d(TAG, "writeImageDataToDiskCache compress OK key: " + key + ", url: " +
                            url);
                } else {
                    // A failed compress aborts the edit so no partial file stays in the cache.
                    editor.abort();
                    LogUtil.d(TAG, "writeImageDataToDiskCache compress Error key: " + key + ", url: " +
                            url);
                }
            } else {
                // An existing entry is left as is; only the snapshot's stream is closed to release
                // it.
                snapshot.getInputStream(0).close();
            }
        } catch (final IOException e) {
            Log.e(TAG, "writeImageDataToDiskCache Error - " + e);
            if (editor != null) {
                try {
                    editor.abort();
                } catch (final IOException ioe) {
                }
            }
        } catch (Exception e) {
            // Other exceptions, such as one thrown by compress, also abort the open edit.
            Log.e(TAG, "writeImageDataToDiskCache Error - " + e);
            try {
                editor.abort();
            } catch (final IOException ioe) {
            }

        } finally {
            try {
                if (imageOut != null) {
                    imageOut.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    /**
     * 图像数据写入磁盘缓存
     *
     * @param url
     * @param imageData
     */
    private void writeImageDataToDiskCache(String url, byte[] imageData) {
        // Unlike the bitmap variant, this one overwrites an existing entry and flushes the cache
        // journal after every successful write.
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        if (mDiskLruCache == null) {
            return;
        }
        final String key = Integer.toHexString(url.hashCode());// 转换url为key
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskLruCache.edit(key);
            if (editor != null) {
                final OutputStream os = editor.newOutputStream(0);
                os.write(imageData);
                editor.commit();
                os.close();
                LogUtil.d(TAG, "writeImageDataToDiskCache key: " + key + ", url: " + url);
                mDiskLruCache.flush();
            }
        } catch (final IOException e) {
            if (editor != null) {
                try {
                    editor.abort();
                } catch (final IOException ioe) {
                }
            }
        }
    }

    /**
     * Encodes the bitmap as PNG; returns null for null input or when compress throws.
     */
    private byte[] bitmap2Bytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap == null) {
            LogUtil.w(TAG, "bitmap2Bytes, bitmap is null");
            return null;
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            bytes = bao.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bao.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    /**
     * Returns the decode sample size; starts from the ratio of the shorter edge to its target,
     * then grows until the decoded pixel count is at most twice the requested one.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 图片原始高度、宽度
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 需求的高度、宽度检测，确保除数不为0
        if (reqHeight == 0 || reqWidth == 0) {
            // A zero target side is replaced by the other side plus one; when both are zero, 0 is
            // returned, which BitmapFactory treats like 1.
            if (reqHeight == 0 && reqWidth != 0) {// 如果高度为0，宽度不为0，那么设置高度稍稍大于宽度
                reqHeight = reqWidth + 1;
            } else if (reqWidth == 0 && reqHeight != 0) {// 如果宽度为0，高度不为0，那么设置宽度稍稍大于高度
                reqWidth = reqHeight + 1;
            } else {// 都为0，直接返回0
                return 0;
            }
        }

        int inSampleSize = 1;

        int ByteOfPixcel = 1;
        // 图片像素数量
        float originalPixels = width * height * ByteOfPixcel;
        // 需求的图像像素数量
        float requestPixels = reqWidth * reqHeight * ByteOfPixcel;
        float maxRequestPxielRate = 2;

        // Images already within the target on both sides keep a sample size of 1 and are decoded
        // at full size.
        if (height > reqHeight || width > reqWidth) {
            // 按较短边的比值作为初始inSampleSize
            if (width > height) {
                // e.g. a 1000x600 image against a 160x100 target: width exceeds height, so the
                // start is round(600 / 100) = 6.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // 保证解码后的像素数量不超过需求像素数量的maxRequestPxielRate倍
            while ((originalPixels / (inSampleSize * inSampleSize)) > requestPixels
                    * maxRequestPxielRate) {
                // Continuing the example: 600,000 source pixels / 36 = 16,666, within 2 * 16,000 =
                // 32,000, so the loop never runs and 6 is returned.
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * From API 12 getByteCount is used; earlier versions compute row bytes times height, which
     * gives the same byte count.
     */
    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // 获取bitmap实际占用内存大小
        if (Utils.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Shared state of image jobs: the type, the enqueue time used for queue ordering, and the
     * three phase timings reported to analytics.
     */
    private abstract class ImageLoadTask extends PriorityTask {
        protected Image_Type mType;
        protected long mTimeMs;
        protected long initTimeMs = 0, netConnectTimeMs = 0, displayTimeMs = 0;

        private ImageLoadTask() {
            mTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Shared by all loaders in the process; only feeds mSeqnum for logging.
     */
    private static AtomicLong sInstanceCount = new AtomicLong(0);

    /**
     * Smaller numbers run first: HIGH is -1, NORMAL 0, LOW 1.
     */
    abstract class PriorityTask implements Runnable {
        protected static final int PRIORITY_HIGH = -1;
        protected static final int PRIORITY_NORMAL = 0;
        protected static final int PRIORITY_LOW = 1;

        abstract int getPriority();
    }

    /**
     * The queue grows without bound, so the executor never passes its three core threads and never
     * rejects a job for lack of space.
     */
    private static class PriorityTaskQueue extends PriorityBlockingQueue<Runnable> {
        //heap,优先级数字越小的表示优先级越高
        public PriorityTaskQueue() {
            super(10, new Comparator<Runnable>() {
                @Override
                public int compare(Runnable lhs, Runnable rhs) {
                    //优先级相同时，大预览图先加进去的先执行，其他图片后加进去的先执行
                    int l = ((PriorityTask) lhs).getPriority();
                    int r = ((PriorityTask) rhs).getPriority();
                    int result = l < r ? -1 : (l > r ? 1 : 0);
                    if (result == 0) {
                        // if the same priority, compare load time
                        if (lhs instanceof ImageLoadTask) {
                            ImageLoadTask ll = (ImageLoadTask) lhs;
                            ImageLoadTask rr = (ImageLoadTask) rhs;
                            long ltime = ll.mTimeMs;
                            long rtime = rr.mTimeMs;
                            if (ll.mType == Image_Type.LARGE_PREVIEW) {
                                result = (ltime < rtime ? -1 : (ltime == rtime ? 0 : 1));
                            } else {
                                // e.g. two LAB_ITEM jobs enqueued at 100 ms and 200 ms: comparing
                                // the 200 ms job with the 100 ms one returns -1, so the newer one
                                // runs first.
                                result = (ltime < rtime ? 1 : (ltime == rtime ? 0 : -1));
                            }
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Fixed pool of exactly three workers; core and maximum size are equal, so the zero keep-alive
     * never removes a thread.
     */
    static class StackExecutor extends ThreadPoolExecutor {
        public StackExecutor() {
            super(
                    3,
                    3,
                    0,
                    TimeUnit.MILLISECONDS,
                    new PriorityTaskQueue(),
                    new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads are named "ImageLoader #1", "#2" and "#3" in creation order.
                            Thread loader = new Thread(r, "ImageLoader #" + mCount.getAndIncrement());
                            int priority = loader.getPriority();
                            LogUtil.d(TAG, "Create loader thread \"" + loader.getName() + "\" priority: " + priority);
                            return loader;
                        }
                    });
        }
    }

    /**
     * Opens the DiskLruCache on a worker and then releases every thread waiting on mDiskCacheLock.
     */
    class InitDiskCacheTask extends PriorityTask {
        File mCacheDir;

        InitDiskCacheTask(File cacheDir) {
            mCacheDir = cacheDir;
        }

        @Override
        int getPriority() {
            return PRIORITY_HIGH;
        }

        @Override
        public void run() {
            // Holds the lock for the whole open, so a waiting reader never sees a half-initialised
            // cache.
            synchronized (mDiskCacheLock) {
                File cacheDir = mCacheDir;
                int cacheSize = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                        EXTERNAL_DISK_CACHE_SIZE : INTERNAL_DISK_CACHE_SIZE;
                try {
                    mDiskLruCache = DiskLruCache.open(cacheDir, 1/* app version */, 1/* value per key */,
                            cacheSize);
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Cleared even when opening failed, so waiters continue and find mDiskLruCache
                // null instead of blocking forever.
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }
        }
    }
}

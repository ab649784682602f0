/*
 * Keeps the list of around items in memory, mirrors at most twenty of them to a serialized file,
 * and can poll ApkStore for newer items on a fixed timer. ensureAroundStore restores the list from
 * the file and hands it to ApkStore. saveAroundStore sorts the list and writes its first twenty
 * entries. startRefreshAroundItems and stopRefreshAroundItems begin and cancel the polling loop.
 * mAroundItemStore is the object written to disk, and it also carries the last update time.
 */
package com.mobile.maze.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.AroundItem;
import com.mobile.maze.model.AroundItemStore;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.SerializableUtil;

import java.util.ArrayList;
import java.util.Collections;

public class AroundManager {
    private static final String TAG = AroundManager.class.getSimpleName();
    private static final String FILE_NAME = "around_store";
    private static final int MSG_GET = 1;
    private static final int MAX_STORE_SIZE = 20;
    private static AroundManager sAroundManager = null;
    /**
     * 60 * 1000 * 3 = 180000 ms between polls.
     */
    private static final int TIME_INTERVAL = (int)(60 * 1000 * 3); // 3 minutes

    /**
     * The handler is bound to the looper of the thread that first calls getInstance, so polling
     * and the fetch calls run on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET:
                    getAroundMessage();
                    // Each delivered message schedules the next one, which makes a repeating loop
                    // that ends only when stopRefreshAroundItems removes the pending messages.
                    mHandler.sendEmptyMessageDelayed(MSG_GET, TIME_INTERVAL);
                    break;
            }
        }
    };
    
    private AroundItemStore mAroundItemStore = null;
    private ArrayList<AroundItem> mAroundItems = new ArrayList<AroundItem>();
    private Context mContext = null;
    private ApkStore mApkStore;
    
    private AroundManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mApkStore = ApkStore.getStore(mContext);
        }
    }
    
    public static AroundManager getInstance(Context context) {
        // A null context yields null instead of an instance, so callers must check the result.
        if (context == null) {
            return null;
        }
        
        if (sAroundManager == null) {
            synchronized (AroundManager.class) {
                if (sAroundManager == null) {
                    sAroundManager = new AroundManager(context);
                }
            }
        }
        return sAroundManager;
    }

    public void setAroundItems(ArrayList<AroundItem> items) {
        if (items != null) {
            mAroundItems.clear();
            mAroundItems.addAll(items);
        }
    }

    /**
     * read store items from local file
     *  
     * @param context     context
     */
    public final void ensureAroundStore(Context context) {
        if (context == null) {
            return;
        }
        
        mAroundItemStore = (AroundItemStore) SerializableUtil.read(context, FILE_NAME);
        // Items from the file are used only when nothing is in memory yet, so items already set
        // through setAroundItems are not replaced by the file's contents.
        if (mAroundItemStore != null && mAroundItems.isEmpty()) {
            mAroundItems.clear();
            mAroundItems.addAll(mAroundItemStore.getAroundItems());
            ApkStore.getStore(context).setAroundItems(mAroundItems);
        }
    }

    /**
     * commit new items to local file
     * 
     * @param context  context 
     */
    public final void saveAroundStore(Context context) {
        if (context == null) {
            return;
        }
        
        if (mAroundItemStore == null) {
            mAroundItemStore = new AroundItemStore();
        }
        
        sortById();
        
        ArrayList<AroundItem> items = new ArrayList<AroundItem>();
        // Only the first twenty items after sorting are kept; for example, 35 items in memory give
        // 20 written, and 8 give 8.
        int size = Math.min(mAroundItems.size(), MAX_STORE_SIZE);
        for (int i = 0; i < size; i++) {
            items.add(mAroundItems.get(i));
        }

        mAroundItemStore.setAroundItems(items);

        // The file is written only when the store reports that it has items, so an empty list
        // leaves any earlier file in place.
        if (!mAroundItemStore.isEmpty()) {
            SerializableUtil.write(context, mAroundItemStore, FILE_NAME);
        }
    }

    /**
     * update last update time of items
     * 
     * @param context   context
     */
    public final void saveAroundStoreTime(Context context) {        
        if (context == null) {
            return;
        }
        
        if (mAroundItemStore == null) {
            mAroundItemStore = new AroundItemStore();
        }
        
        // Only the in-memory store is stamped here; no file is written by this method.
        mAroundItemStore.mLastUpdateTime = System.currentTimeMillis();
    }

    /**
     * sort store items by id
     */
    public void sortById() {
        if (!(mAroundItems == null || mAroundItems.size() == 0)) {
            // Uses the natural ordering of AroundItem.
            Collections.sort(mAroundItems);
        }
    }
    
    public long getLastUpdateTime() {
        // Returns 0 when no store has been read or created yet.
        return mAroundItemStore != null ? mAroundItemStore.mLastUpdateTime : 0;
    }
    
    /**
     * ask the store for around items newer than the current max sid
     */
    public void getAroundMessage() {
        mApkStore.fetchTimeRefreshAroundItems(mApkStore.getMaxSid());
    }

    /**
     * request around items periodically
     */
    public void startRefreshAroundItems() {
        // The first fetch happens one interval after starting, not immediately.
        mHandler.sendEmptyMessageDelayed(MSG_GET, TIME_INTERVAL);
        LogUtil.d(TAG, "start fetch around items");
    }

    public void stopRefreshAroundItems() {
        mHandler.removeMessages(MSG_GET);
        LogUtil.d(TAG, "stop fetch around items");
    }
    
    public boolean isEmpty() {
        return mAroundItems.isEmpty();
    }
}

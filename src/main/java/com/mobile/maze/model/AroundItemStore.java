/*
 * Serializable in-memory cache of around items together with the time they were last replaced.
 * setAroundItems swaps in a new list and stamps the time, and isEmpty treats an unset list like an
 * empty one.
 */
package com.mobile.maze.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享的视频或者小说的cache store {@link AroundItem}
 * 
 */
public class AroundItemStore implements Serializable {

    private static final long serialVersionUID = 1L;

    public long mLastUpdateTime;

    public ArrayList<AroundItem> mAroundItems;

    /**
     * 获取内存中缓存的条目
     * 
     * @return 缓存的条目，未设置时为null
     */
    public ArrayList<AroundItem> getAroundItems() {
        return mAroundItems == null ? null : mAroundItems;
    }
    
    public void setAroundItems(ArrayList<AroundItem> aroundItems) {
        // A null argument is ignored, which keeps the old items and the old timestamp.
        if (aroundItems != null) {
            if (mAroundItems == null) {
                mAroundItems = new ArrayList<AroundItem>();
            }
            // Copies into the owned list rather than keeping the caller's list.
            mAroundItems.clear();
            mAroundItems.addAll(aroundItems);
            mLastUpdateTime = System.currentTimeMillis();
        }
    }

    public boolean isEmpty() {
        return mAroundItems == null || mAroundItems.size() == 0;
    }

}

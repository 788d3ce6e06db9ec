/*
 * Process-wide singleton mapping a location index to the PageModule array the reader holds for it;
 * put() with null removes the entry instead of storing null. Only getInstance() is synchronized.
 */
package com.nordavex.mixobserver.data;

import com.nordavex.mixobserver.ui.PageModule;

import java.util.HashMap;

/**
 * The pages the reader holds, per location.
 */
public class BigPageCache {

    private static BigPageCache sInstance;

    /**
     * Holds the very arrays it is given, so the reader and the cache share them.
     */
    private final HashMap<Integer, PageModule[]> mPages = new HashMap<Integer, PageModule[]>();

    public static synchronized BigPageCache getInstance() {
        if (sInstance == null) {
            sInstance = new BigPageCache();
        }
        return sInstance;
    }

    public PageModule[] get(int location) {
        return mPages.get(location);
    }

    /** pages null drops the location. */
    public void put(int location, PageModule[] pages) {
        if (pages == null) {
            mPages.remove(location);
        } else {
            mPages.put(location, pages);
        }
    }
}

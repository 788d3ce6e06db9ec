/*
 * Holds one resource to download: a fixed url and a progress value that can change after
 * construction.
 */
package com.nordavex.mixobserver.provider;

/**
 * One resource of a book still to download (a page's zip), with its progress (0..100).
 */
public class ResInfo {

    private final String mUrl;
    /**
     * Volatile, so a progress written by one thread is seen by threads calling getProgress without
     * locking.
     */
    private volatile int mProgress;

    public ResInfo(String url, int progress) {
        mUrl = url;
        mProgress = progress;
    }

    /**
     * @return the url relative to the book's url root, as a layout's url gives it
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return 0..99 while downloading, 100 once downloaded and unzipped
     */
    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}

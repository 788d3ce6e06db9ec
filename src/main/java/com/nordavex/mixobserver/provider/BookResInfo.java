/*
 * Collects one book's resources as they are read. addRes counts each resource and keeps those
 * under 100 percent in a list, whose entries later get progress updates by url. The counts and the
 * list feed the download, and BookResInfoHelper saves the list's progress to the book's folder.
 */
package com.nordavex.mixobserver.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * The download state of a book whose pages come on demand: one ResInfo for each layout url that
 * was still to fetch when it was read, the count of all page resources and of those left.
 */
public class BookResInfo {

    private final String mBookID;
    private final String mUrlRoot;
    private final String mPath;
    private final List<ResInfo> mToDownloadList = new ArrayList<ResInfo>();
    private int mTotalCount;
    /**
     * This field is volatile, so a count written on one thread is seen by reads on another.
     */
    private volatile int mCurCount;

    /**
     * @param path the book's folder, where its resources are unzipped and the progress is kept
     */
    public BookResInfo(String bookId, String urlRoot, String path) {
        mBookID = bookId;
        mUrlRoot = urlRoot;
        mPath = path;
    }

    /**
     * Counts a resource of the book; one not yet downloaded (progress under 100) is still to fetch.
     */
    public void addRes(String url, int progress) {
        // Resources at 100 are counted but not listed: adding a at 100, b at 40 and c at 0 gives a
        // total of 3 and a count of 2.
        mTotalCount++;
        if (progress < 100) {
            mToDownloadList.add(new ResInfo(url, progress));
            mCurCount = mToDownloadList.size();
        }
    }

    public String getBookID() {
        return mBookID;
    }

    public String getUrlRoot() {
        return mUrlRoot;
    }

    public String getPath() {
        return mPath;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * @return how many resources are left to download
     */
    public int getCurCount() {
        return mCurCount;
    }

    public void setCurCount(int count) {
        mCurCount = count;
    }

    public List<ResInfo> getToDownloadList() {
        return mToDownloadList;
    }

    public int getToDownloadResProgress(String url) {
        ResInfo resInfo = find(url);
        // An unknown url and a url that was complete when read both give 0.
        return resInfo == null ? 0 : resInfo.getProgress();
    }

    public void setToDownloadResProgress(String url, int progress) {
        ResInfo resInfo = find(url);
        if (resInfo != null) {
            resInfo.setProgress(progress);
        }
    }

    /**
     * @return true when every resource has been downloaded
     */
    public boolean isResComplete() {
        // Only listed resources are checked, so an empty list counts as complete.
        for (ResInfo resInfo : mToDownloadList) {
            if (resInfo.getProgress() < 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when the resource at url is still to download
     */
    public boolean isWaitToDownloadRes(String url) {
        ResInfo resInfo = find(url);
        return resInfo != null && resInfo.getProgress() < 100;
    }

    private ResInfo find(String url) {
        for (ResInfo resInfo : mToDownloadList) {
            // The match is an exact string match found by a linear search; with duplicate urls the
            // first entry wins.
            if (resInfo.getUrl().equals(url)) {
                return resInfo;
            }
        }
        return null;
    }
}

package com.nordavex.mixobserver.provider;

import java.util.ArrayList;
import java.util.List;

public class BookResInfo {

    public String getBookID() {
        return null;
    }

    public String getUrlRoot() {
        return null;
    }

    public int getTotalCount() {
        return 0;
    }

    public int getCurCount() {
        return 0;
    }

    public void setCurCount(int count) {
    }

    public List<ResInfo> getToDownloadList() {
        return new ArrayList<ResInfo>();
    }

    public int getToDownloadResProgress(String url) {
        return 0;
    }

    public void setToDownloadResProgress(String url, int progress) {
    }

    public boolean isResComplete() {
        return true;
    }

    public boolean isWaitToDownloadRes(String url) {
        return false;
    }
}

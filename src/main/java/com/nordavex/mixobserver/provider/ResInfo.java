package com.nordavex.mixobserver.provider;

public class ResInfo {

    public String getUrl() {
        return null;
    }

    public int getProgress() {
        return 0;
    }
}

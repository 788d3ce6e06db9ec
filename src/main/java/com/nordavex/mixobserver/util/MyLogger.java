/*
 * Wraps android.util.Log with one fixed tag; each getLogger call returns a new instance.
 */
package com.nordavex.mixobserver.util;

import android.util.Log;

/**
 * android.util.Log under one tag.
 */
public class MyLogger {

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void v(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // string.
        Log.v(mTag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }
}

/*
 * Hosts a WebView filling the frame. The params url, if set, is loaded at construction, and each
 * gotoWeb event loads its resource; other actions are ignored.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordavex.mixobserver.entity.ObjectEntity;

/**
 * A web page in its frame: first the url of its params, if any, then what gotoWeb sends it.
 */
@SuppressLint("ViewConstructor")
public class WebBrowserObject extends MixObject {

    private final WebView mWebView;

    public WebBrowserObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mWebView = new WebView(context);
        // Links followed in the page stay in it.
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(get_W(), get_H(), 0, 0));
        String url = entity.params.get("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onEvent(String action, String res) {
        if ("gotoWeb".equals(action)) {
            // res is loaded as given.
            mWebView.loadUrl(res);
        }
    }

    @Override
    public void clear() {
        super.clear();
        // The WebView is destroyed only after super.clear has taken it out of the view tree.
        mWebView.destroy();
    }
}

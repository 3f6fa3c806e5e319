package com.zentenix.sdk.ui.base;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.zentenix.sdk.common.log.Log;

/**
 * Keeps the community WebView that submitGameData builds and starts loading in advance, so the
 * community page opens already loaded. The WebView is handed over once.
 */
public class UGWebView {
    private static UGWebView instance;

    private WebView mCachedWebView;

    private UGWebView() {
    }

    public static synchronized UGWebView getInstance() {
        if (instance == null) {
            instance = new UGWebView();
        }
        return instance;
    }

    public synchronized void setmCachedWebView(WebView webView) {
        this.mCachedWebView = webView;
    }

    public synchronized void loadUrl(String url) {
        if (mCachedWebView != null) {
            Log.d("UGSDK", "prefetch community page:" + url);
            mCachedWebView.loadUrl(url);
        }
    }

    /**
     * Returns the cached WebView with its context switched to the given activity, and forgets it;
     * null when none is cached (the caller then builds its own).
     */
    public synchronized WebView getWebView(Activity activity) {
        WebView webView = mCachedWebView;
        mCachedWebView = null;
        if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
        }
        return webView;
    }
}

package com.appodeal.ads.utils;

import android.webkit.WebView;

/**
 * Reads the user agent of a web view.
 */
public class UserAgentHelper {

    public interface Callback {
        void onUserAgent(String userAgent);
    }

    public static void getUserAgent(WebView webView, Callback callback) {
        callback.onUserAgent(webView.getSettings().getUserAgentString());
    }
}

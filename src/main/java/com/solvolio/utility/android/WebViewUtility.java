package com.solvolio.utility.android;

import android.webkit.WebView;

/**
 * Helpers for WebViews.
 */
public final class WebViewUtility {
    /**
     * Scales the WebView's text by the user's system font scale, so web content matches the size
     * of native text.
     */
    public static void adjustDisplayScaleFactor(WebView webView) {
        if (webView == null) {
            return;
        }
        float fontScale = webView.getResources().getConfiguration().fontScale;
        webView.getSettings().setTextZoom(Math.round(fontScale * 100));
    }
}

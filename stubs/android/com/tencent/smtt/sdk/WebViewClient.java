/*
 * Stand-in for Tencent X5 (TBS) WebViewClient: the callbacks of a stand-in WebView, which hands
 * them on from the platform's android.webkit.WebViewClient with the X5 view as their view.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** False lets the view load the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}

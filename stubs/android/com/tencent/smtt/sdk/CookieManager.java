/*
 * Stand-in for Tencent X5 (TBS) CookieManager: hands on to the platform's
 * android.webkit.CookieManager, the cookie store of the stand-in WebView.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private CookieManager() {
    }

    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}

/*
 * Shows a web page in an embedded web view that is configured once in afterOnCreate. initWebView
 * turns on JavaScript, DOM storage and the app cache, fixes the text zoom, and routes link
 * navigation through isWebUrl, so only http and https addresses load, and they load inside the
 * same view.
 */
package com.bratetix.iddzb.module.found.shop;

import android.os.Bundle;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Shop2Fragment extends BaseFragment {

    @Inject(R.id.webview)
    private WebView webview;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shop2);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android");//设置用户代理
        webSettings.setAllowFileAccess(false); //不允许访问本地文件
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLoadWithOverviewMode(true); //调整到适合webview大小
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置加载模式

        webSettings.setAppCacheEnabled(true); //设置app缓存
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        // Fixing the zoom at 100 percent keeps page text from following the system font scale.
        webSettings.setTextZoom(100);//防止字体变小
        webSettings.setJavaScriptEnabled(true);

        // 页面内的链接都在当前 WebView 中打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (isWebUrl(s)) {
                    webView.loadUrl(s);
                }
                return true;
            }
        });

        webview.loadUrl("http://shop.example");
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = android.net.Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}

/*
 * A fragment holding one transparent web view whose URL and pixel height come from its arguments.
 * It intercepts navigations like the web dialog: balance-refresh and charge URLs become Listener
 * calls, and other URLs load in place. The two-argument constructor packs the values into a
 * Bundle, and onGetArguments reads them back, so they survive when the system recreates the
 * fragment through the empty constructor. afterOnCreate configures the view, sizes it and loads
 * the URL. hideWeb and showWeb only toggle its visibility, and they do nothing before injection.
 */
package com.bratetix.iddzb.widget.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("ValidFragment")
public class BottomGameFragment extends BaseFragment {
    @Inject(R.id.wv_bottomgame)
    private WebView wv_bottomgame;
    private String mUrl;
    private int webheight;

    public BottomGameFragment() {
    }

    @SuppressLint("ValidFragment")
    public BottomGameFragment(String url, int height) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("height", height);
        setArguments(bundle);
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            mUrl = bundle.getString("url");
            // getInt gives 0 when the key is absent, which would leave the web view zero pixels
            // high.
            webheight = bundle.getInt("height");
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_bottomgame);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWebView();
        // The height is a raw pixel value from the caller, applied after setup and before loading.
        wv_bottomgame.getLayoutParams().height = webheight;
        wv_bottomgame.loadUrl(mUrl);
    }

    public void hideWeb() {
        if (wv_bottomgame != null) {
            wv_bottomgame.setVisibility(View.GONE);
        }
    }
    public void showWeb() {
        if (wv_bottomgame != null) {
            wv_bottomgame.setVisibility(View.VISIBLE);
        }
    }

    private void initWebView() {
        WebSettings webSettings = wv_bottomgame.getSettings();
        webSettings.setUseWideViewPort(true);    //将图片调整到适合webView的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android"); // 设置用户代理
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        wv_bottomgame.setBackgroundColor(0);  //给QQWebView设置背景色为0，即透明色
        wv_bottomgame.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    if (!checkBottomUrlNative(s)) {
                        webView.loadUrl(s);
                    }
                    return true;//返回true:此时在加载下一网页时将会覆盖当前webView加载的网页
                }
            }
        );

    }

    /**
     * Same rules as the dialog's check: true means the URL was consumed. "loadComplete" is dropped
     * silently. The balance is the text after the first '-', and a URL without '-' throws, which
     * is swallowed and still counts as handled.
     */
    private boolean checkBottomUrlNative(String url) {
        if (url.contains("loadComplete")) {
            return true;
        }
        if (url.contains("jscallnative_refresh_balance")) {//刷新余额
            try {
                String balance = url.split("-")[1];
                if (listener != null) {
                    listener.onRefreshBalance(balance);
                }
            } catch (Exception e) {
            }
        } else if (url.contains("jscallnative_pay")) {//冲币
            if (listener != null) {
                listener.onCallToCharge();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A concrete class with empty defaults, so a caller overrides only what it uses.
     */
    public static class Listener {
        public void onRefreshBalance(String balance) {

        }

        public void onCallToCharge() {

        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

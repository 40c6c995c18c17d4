/*
 * Shows the user's game record as a web page. afterOnCreate configures the WebView and then loads
 * a page on NetConfig.HOST, passing the user's token as a query parameter. Link navigation stays
 * inside the same view, and the view is destroyed along with the fragment.
 */
package com.bratetix.iddzb.module.personal.record;

import android.os.Bundle;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GameRecordFragment extends BaseFragment {

    @Inject(R.id.webview)
    private WebView webView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_gamerecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWebview();

        // The settings are applied first so that JavaScript and DOM storage are already on for
        // this first load. The token is appended to the URL as is, without encoding.
        webView.loadUrl(NetConfig.HOST + "iumobile/h5/game_bet.php?token=" + App.getApp().getUserInfo().getToken());
    }

    private void initWebview() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android");
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(-1);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the web view when the fragment ends; nothing here uses it after this point.
        webView.destroy();
        super.onDestroy();
    }
}

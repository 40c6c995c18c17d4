/*
 * Hosts one WebView for a URL passed in the launch intent, with a back arrow, a close link, a
 * title bar and a loading bar. The extras stored by onGetIntent are used by afterOnCreate, which
 * sets the caller's title and starts the load, or shows a toast and finishes when no URL came. The
 * WebViewClient sends each navigation through openOutside and shows the close link once there is
 * page history. The WebChromeClient drives the progress bar and supplies the page's title when the
 * caller gave none. The back key and the back arrow follow one rule: step back in the page history
 * if possible, otherwise leave.
 */
package com.bratetix.iddzb.widget.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * Shows a web page: the intent's "url", under its "title" (without one, the page's own title).
 * Links open in the same view and back walks the page history before leaving; links that are not
 * web pages (tel:, mailto:, app schemes) go to whatever app handles them.
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_close)
    private TextView tv_close;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.pb_loading)
    private ProgressBar pb_loading;
    @Inject(R.id.wv_web)
    private WebView wv_web;

    private String mUrl;
    private String mTitle;

    @Override
    protected void onGetIntent(Intent intent) {
        // Either extra may be absent. A null or empty url is caught in afterOnCreate, and a null
        // title lets the page's own title show.
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        // Wide viewport plus overview mode fits pages laid out for wide screens to the display.
        // Text zoom 100 keeps page text at its own size whatever the system font scale.
        WebSettings settings = wv_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Both shouldOverrideUrlLoading overloads are overridden, the String one for older
        // platform versions and the request one for newer. Both defer to openOutside, so the
        // scheme rule is the same on every version.
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar here as well as in onProgressChanged. The close link appears only
                // once a back step exists, because before that the back arrow already closes the
                // screen.
                pb_loading.setVisibility(View.GONE);
                tv_close.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_loading.setProgress(newProgress);
                // Any value below 100 makes the bar visible again, so a new navigation brings it
                // back after an earlier load hid it.
                pb_loading.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title from the caller stays; otherwise the page names itself.
                if (TextUtils.isEmpty(mTitle) && title != null) {
                    tv_title.setText(title);
                }
            }
        });
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The caller's title goes up before loading, and onReceivedTitle then leaves it alone.
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title.setText(mTitle);
        }
        // Without a URL nothing loads: the screen shows a toast and finishes, and the return keeps
        // loadUrl from being called.
        if (TextUtils.isEmpty(mUrl)) {
            showToastShort("链接地址无效");
            finish();
            return;
        }
        wv_web.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (wv_web.canGoBack()) {
                    wv_web.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_close:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and only while there is page history. Other keys, and
        // back on the first page, fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_web.canGoBack()) {
            wv_web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Web pages load here (false); anything else is handed to the app for its scheme (true).
     */
    private boolean openOutside(String url) {
        // Null is answered false, so the WebView handles it itself. The listed schemes are the
        // ones the view shows in place. For example, "tel:123" fails every test and goes on to
        // startActivity.
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || url.startsWith("about:") || url.startsWith("data:") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            // When no app handles the scheme, a toast is shown, but true is still returned, so the
            // WebView never tries to load the link itself.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToastShort("无法打开该链接");
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Pauses the view's pausable work (animations and the like) while the activity is hidden;
        // onResume restarts it after the activity is back.
        wv_web.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wv_web.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the page (sound, timers) before the activity goes.
        wv_web.stopLoading();
        // The clients are detached before destroy, so no late callback reaches the progress bar or
        // title of a finishing activity.
        wv_web.setWebChromeClient(null);
        wv_web.setWebViewClient(null);
        wv_web.destroy();
        super.onDestroy();
    }
}

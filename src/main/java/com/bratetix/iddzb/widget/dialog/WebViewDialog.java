/*
 * A full-width, bottom-anchored dialog that shows a web page under a 45dp title bar and turns
 * certain page navigations into app callbacks. setData stores the title, URL and page height; if
 * the views are already injected it rebuilds the web view and loads at once, otherwise
 * afterOnCreate does the same from the stored fields. Each navigation goes through checkUrlNative:
 * recognised URLs become Listener calls for a balance refresh or a charge request, and all other
 * URLs are loaded into the same view. Dismissing closes the progress indicator and tells the
 * listener, and stopping blanks the page.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import lib.util.DisplayUtil;

public class WebViewDialog extends BaseDialog {

    public WebViewDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public WebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WebViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_webview);
        // A Dialog keeps a single dismiss listener, so this one and the one set in onSetListener
        // replace each other, and only the last one registered runs.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissBbProgress();
            }
        });
    }

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.contentLL)
    private LinearLayout contentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    private WebView webView;

    private String title;
    private String url;
    private int height;

    @Override
    protected void initViews() {
        initWindow(1.0f, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissBbProgress();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The outer container is the title bar (45dp converted to pixels) plus the page height in
        // pixels that setData supplied.
        parentLL.getLayoutParams().height = DisplayUtil.dip2px(45, getContext()) + height;
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // initWebview must run before loadUrl, because webView is only created there.
        initWebview();
        webView.loadUrl(url);
    }

    /**
     * Safe to call before or after the dialog is created: the values are always stored so
     * afterOnCreate can use them later.
     */
    public void setData(String title, String url, int height) {
        this.title = title;
        this.url = url;
        this.height = height;
        // tv_title stays null until injection fills the views, so a non-null value means the
        // layout exists and the page can be reloaded now.
        if (tv_title != null) {
            tv_title.setText(title);
            initWebview();
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onStop() {
        // Replacing the content with an empty HTML document leaves nothing of the old page on
        // screen after the dialog stops.
        webView.loadData("", "text/html", "UTF-8");
        super.onStop();
    }

    /**
     * Each call builds a new WebView. The old one is destroyed and removed first, so repeated
     * setData calls never stack several web views inside contentLL.
     */
    private void initWebview() {
        parentLL.getLayoutParams().height = DisplayUtil.dip2px(45, getContext()) + height;
        if (webView != null) {
            webView.destroy();
            contentLL.removeView(webView);
            webView = null;
        }
        // This is always true here, because the block above clears webView.
        if (webView == null) {
            webView = new WebView(getContext());
            // The web view takes the caller's height in pixels. The remaining 45dp of parentLL is
            // left for the title bar.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            contentLL.addView(webView, lp);
        }

        WebSettings webSettings = webView.getSettings();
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
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    if (!checkUrlNative(s)) {
                        webView.loadUrl(s);
                    }
                    return true;//返回true:此时在加载下一网页时将会覆盖当前webView加载的网页
                }
            }
        );

    }

    /**
     * Returns true when the URL was handled here and must not be loaded. A URL containing
     * "loadComplete" is swallowed with no callback, and it is checked first, so it wins even if
     * the URL also carries a native command.
     */
    private boolean checkUrlNative(String url) {
        if (url.contains("loadComplete")) {
            return true;
        }
        if (url.contains("jscallnative_refresh_balance")) {//刷新余额
            try {
                // The balance is the text between the first and second '-'. For example
                // "...jscallnative_refresh_balance-250" gives "250". With no '-', index 1 throws,
                // the exception is swallowed, no callback fires, and the URL still counts as
                // handled.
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
     * A concrete class with empty methods, so callers override only the callbacks they need.
     */
    public static class Listener {
        public void onRefreshBalance(String balance) {

        }

        public void onCallToCharge() {

        }

        public void onDismiss() {

        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}

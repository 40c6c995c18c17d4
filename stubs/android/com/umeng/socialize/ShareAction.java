/*
 * Stand-in for Umeng social SDK's ShareAction (a share service that is not rebuilt): nothing is
 * posted to any platform; share() completes and reports success (onResult) to the callback on
 * the main thread, or onError when no platform was set.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private String title;
    private String text;
    private String targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA to = platform;
        final UMShareListener listener = callback;
        // The title, text, URL and image only go to the log here, while the real ShareAction hands
        // them to the chosen platform to share.
        Log.d(TAG, "share to " + to + ": title=" + title + " text=" + text + " url=" + targetUrl
                + " image=" + (media != null ? media.toUrl() : null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (to == null) {
                    listener.onError(null, new IllegalStateException("no platform to share to"));
                } else {
                    listener.onResult(to);
                }
            }
        });
    }
}

/*
 * Adds static image-loading helpers to GlideUtil. Each one starts from getGlide(obj) and then sets
 * a source, caching and size on the Glide request before binding it to an ImageView. The url-based
 * helpers that take their url straight to the network plug in an OkhttpModelLoader, so the bytes
 * are fetched through the Call that HttpUtils builds. The file, resource and listener helpers use
 * Glide's default loader.
 */
package com.bratetix.iddzb.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import lib.glide.OkhttpModelLoader;
import lib.glide.simple.GlideUtil;
import lib.okhttp.simple.HttpListener;

import okhttp3.Call;

public class ImageUtil extends GlideUtil {


    /**
     * RESULT caches on disk only the final decoded and resized image, not the original data.
     */
    public static void showFileCacheResult(Object obj, ImageView imv, String path) {
        getGlide(obj)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imv);
    }

    /**
     * Fetches through HttpUtils with no progress listener, decodes to a Bitmap, crops it to a
     * circle and resizes it to w by h. No disk cache strategy is set, so Glide's default applies.
     */
    public static void showCirUrl(Context context, ImageView imv, int w, int h, String url) {
        Log.d("tag_pic", url);
        getGlide(context)
                .using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, null);
                    }
                }))
                .load(url)
                .asBitmap()
                .transform(new CropCircleTransformation(context))
                .override(w, h)
                .into(imv);

    }

    /**
     * SOURCE caches only the original downloaded bytes on disk. Requests for the same url at
     * another w and h can therefore reuse them without another download.
     */
    public static void showUrl(Object obj, final ImageView imv, int w, int h, String url) {
        Log.d("tag_pic", url);
        getGlide(obj)
                .using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, null);
                    }
                }))
                .load(url)
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imv);
    }

    /**
     * Same as the sized overload, but with no override, so Glide picks the target size from the
     * ImageView.
     */
    public static void showUrl(Object obj, final ImageView imv, String url) {
        Log.d("tag_pic", url);
        getGlide(obj)
                .using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, null);
                    }
                }))
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imv);
    }

    /**
     * The HttpListener goes to getLoadCall, so download progress comes from the HTTP layer. The
     * RequestListener receives Glide's success and failure callbacks for the same request.
     */
    public static void showUrlWithProgress(Object obj, final ImageView imv, String url, final HttpListener httpListener, RequestListener requestListener) {
        Log.d("tag_pic", url);
        getGlide(obj)
                .using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, httpListener);
                    }
                }))
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener)
                .into(imv);
    }

    /**
     * Loads a local path string through Glide's default loader, resized to w by h and with the
     * source cached on disk.
     */
    public static void showFile(Object obj, final ImageView imv, int w, int h, String file) {
        getGlide(obj)
                .load(file)
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imv);
    }

    public static void showFile(Object obj, final ImageView imv, String file) {
        getGlide(obj).
                load(file)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imv);
    }

    /**
     * Skips both the memory and disk caches, so every call decodes the drawable again.
     */
    public static void showRes(Object obj, final ImageView imageView, @DrawableRes int resId) {
        getGlide(obj)
                .load(resId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Unlike the other url helpers, this one uses Glide's default loader, not HttpUtils. The
     * listener sees load success or failure.
     */
    public static void showUrlWithListener(Object obj, ImageView imv, String url, RequestListener listener) {
        getGlide(obj)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(listener)
                .into(imv);
    }


}

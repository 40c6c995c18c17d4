/*
 * Shows one large photo, loaded either from a local file or from a remote URL with a circular
 * download progress bar. afterOnCreate picks the source from the Imag given to the constructor.
 * For remote images, the HTTP progress callback and the Glide result callbacks post Messages to
 * MyHandler, which passes them to LargePhotoHandleMessage: what 0 carries a percentage in arg1,
 * and what 1 means loading ended. onDestroy clears queued messages so none reach the fragment
 * after it is gone.
 */
package com.bratetix.iddzb.widget.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.ImageUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import lib.okhttp.simple.HttpListener;
import lib.progressbar.circleprogressbar.CircleProgressBar;

@SuppressLint("ValidFragment")
public class LargePhotoFragment extends BaseFragment {

    @Inject(R.id.iv_photo)
    private ImageView iv_photo;
    @Inject(R.id.iv_thumb)
    private ImageView iv_thumb;
    @Inject(R.id.cpb_progress)
    private CircleProgressBar cpb_progress;

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * afterOnCreate loads nothing.
     */
    private Imag mImage;

    /**
     * Holds the fragment only weakly, so pending messages do not keep it alive.
     */
    private MyHandler mHandler = new MyHandler(this);

    public LargePhotoFragment(Imag image) {
        mImage = image;
    }

    public LargePhotoFragment() {
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_largephoto);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Progress values are percentages from 0 to 100, matching the arithmetic in
        // onResponseProgress.
        cpb_progress.setMax(100);
        cpb_progress.setVisibility(View.GONE);
        iv_thumb.setVisibility(View.GONE);
        if (mImage != null) {
            String large = mImage.getLarge();
            if (!TextUtils.isEmpty(large)) {
                // A path under the external storage root is treated as a local file; anything else
                // is resolved to a URL through NetConfig.
                if (large.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    ImageUtil.showFile(getContext(), iv_photo, large);
                } else {
                    if (!TextUtils.isEmpty(mImage.getThum())) {

                    }
                    cpb_progress.setProgress(0);
                    cpb_progress.setVisibility(View.VISIBLE);
                    // The photo stays hidden while downloading; a what 1 message makes it visible
                    // again on success or on failure.
                    iv_photo.setVisibility(View.INVISIBLE);
                    ImageUtil.showUrlWithProgress(getContext(), iv_photo, NetConfig.getImageUrl(large), new HttpListener() {
                        @Override
                        public void onResponseProgress(long current, long total, boolean done) {
                            super.onResponseProgress(current, total, done);
                            // Converted to double before dividing so the ratio is not truncated by
                            // integer division; for example 300 of 1200 bytes gives 0.25, so p is
                            // 25.
                            double v = current;
                            v /= total;
                            int p = (int) (v * 100);
                            // A new Message has what 0, which LargePhotoHandleMessage treats as a
                            // progress update.
                            Message message = new Message();
                            message.arg1 = p;
                            mHandler.sendMessage(message);
                        }
                    }, new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            mHandler.sendEmptyMessage(1);
                            // Returning false lets Glide carry on with its normal handling for the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mHandler.sendEmptyMessage(1);
                            return false;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending message and callback for this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void LargePhotoHandleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                cpb_progress.setVisibility(View.VISIBLE);
                cpb_progress.setProgress(msg.arg1);
                break;
            case 1:
                cpb_progress.setVisibility(View.GONE);
                iv_photo.setVisibility(View.VISIBLE);
                break;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<LargePhotoFragment> mFragment;

        public MyHandler(LargePhotoFragment fragment) {
            mFragment = new WeakReference<LargePhotoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage-collected, in which case the message is
            // dropped.
            LargePhotoFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.LargePhotoHandleMessage(msg);
            }
        }
    }

    /**
     * Serializable pair of path or URL strings; only large is used to load the shown image.
     */
    public static class Imag implements Serializable {
        private String thum;
        private String large;

        public String getThum() {
            return thum;
        }

        public void setThum(String thum) {
            this.thum = thum;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }

}

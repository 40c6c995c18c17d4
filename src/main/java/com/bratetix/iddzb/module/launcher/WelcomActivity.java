/*
 * Shows the welcome image passed in the picpath extra, with a skip label that counts down from 3
 * before moving to PreLoginActivity. A value without a slash is loaded through ImageUtil. A value
 * with slashes is looked up by its last segment in DIR.CACHE_PICTURE. An empty or missing extra
 * goes straight to login. The countdown runs as message 0, which mHandler re-posts to itself;
 * onDestroy clears it.
 */
package com.bratetix.iddzb.module.launcher;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.io.File;

import lib.okhttp.simple.HttpListener;

public class WelcomActivity extends BaseActivity {

    @Inject(R.id.iv_welcome)
    private ImageView iv_welcome;
    @Inject(R.id.tv_skip)
    private TextView tv_skip;

    private boolean isDestory = false;
    /**
     * Seconds left on the skip label. The handler shows 3, 2, 1 and 0 one second apart and leaves
     * at 0, about three seconds after the countdown starts.
     */
    private int time = 3;
    private String mLauncherImg;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current count, then either navigates at 0 or schedules the next
            // tick one second later; time is decremented in both cases.
            switch (msg.what) {
                case 0:
                    tv_skip.setText("跳过 " + time);
                    if (time == 0) {
                        if (!isDestory) {
                            startActivity(PreLoginActivity.class);
                            finish();
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    time--;
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                // Removes the pending tick so the countdown cannot start PreLoginActivity a second
                // time.
                mHandler.removeMessages(0);
                startActivity(PreLoginActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mLauncherImg = intent.getStringExtra("picpath");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mLauncherImg)) {
            startActivity(PreLoginActivity.class);
            finish();
        } else {
            // Splitting on "/" tells a bare name from a path: for a value like x/y/b.jpg, the last
            // piece, b.jpg, names the cache file.
            String[] sa = mLauncherImg.split("/");
            if (sa.length <= 1) {
                // Both results, loaded or failed, start the countdown, so the screen moves on
                // whether or not the image appears.
                ImageUtil.showUrlWithListener(this, iv_welcome, mLauncherImg, new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        mHandler.sendEmptyMessage(0);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mHandler.sendEmptyMessage(0);
                        return false;
                    }
                });

            } else {
                String name = sa[sa.length - 1];
                File file = new File(DIR.CACHE_PICTURE + name);
                if (file.exists()) {
                    iv_welcome.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    mHandler.sendEmptyMessage(0);
                } else {
                    // Starts the download into the cache path and leaves at once. Once the file is
                    // written, a later launch with the same value takes the cached-file branch
                    // above.
                    HttpUtils.getInstance().load(mLauncherImg, file.getAbsolutePath(), new HttpListener());
                    startActivity(PreLoginActivity.class);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isDestory stops a tick already being handled from navigating, and clearing the queue
        // stops any further ticks.
        isDestory = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}

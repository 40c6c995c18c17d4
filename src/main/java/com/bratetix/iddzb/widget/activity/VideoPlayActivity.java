/*
 * Chooses a URI for http and https addresses and a file path otherwise, then starts playback right
 * after create. The play icon follows the state: pausing, a finish or an error show it, and a tap
 * that resumes hides it. mPosition, written on pause and cleared on completion, is what onResume
 * seeks back to; onDestroy stops playback.
 */
package com.bratetix.iddzb.widget.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

import java.io.File;

/**
 * Plays a video full screen through the platform's VideoView: the intent's "videopath", a local
 * file or a URL. It starts at once; a tap pauses or resumes, the end of the video offers to play
 * it again, and leaving the screen pauses it where it was.
 */
public class VideoPlayActivity extends BaseActivity {
    @Inject(R.id.parentRL)
    private RelativeLayout parentRL;
    @Inject(R.id.vv_video)
    private VideoView vv_video;
    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private String mVideoPath;
    /**
     * Where playback was when the screen was left, ms.
     */
    private int mPosition;

    @Override
    protected void onGetIntent(Intent intent) {
        mVideoPath = intent.getStringExtra("videopath");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_videoplay);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        parentRL.setOnClickListener(this);
        vv_video.setOnClickListener(this);
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared so a later resume does not seek to the end; a tap then starts the video
                // over from the beginning.
                mPosition = 0;
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showToastShort("视频无法播放");
                iv_play.setVisibility(View.VISIBLE);
                // Handled here: no system error dialog.
                return true;
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mVideoPath)) {
            showToastShort("视频不存在");
            finish();
            return;
        }
        // Only these two prefixes are streamed; anything else must be an existing file or the
        // screen closes.
        if (mVideoPath.startsWith("http://") || mVideoPath.startsWith("https://")) {
            vv_video.setVideoURI(Uri.parse(mVideoPath));
        } else {
            File file = new File(mVideoPath);
            if (!file.exists()) {
                showToastShort("视频不存在");
                finish();
                return;
            }
            vv_video.setVideoPath(file.getAbsolutePath());
        }
        vv_video.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
            // The icon, the background and the video itself all toggle playback.
            case R.id.parentRL:
            case R.id.vv_video:
                togglePlay();
                break;
        }
    }

    private void togglePlay() {
        if (vv_video.isPlaying()) {
            // Saved here as well as in onPause; only onResume reads it.
            mPosition = vv_video.getCurrentPosition();
            vv_video.pause();
            iv_play.setVisibility(View.VISIBLE);
        } else {
            vv_video.start();
            iv_play.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Only a playing video records a position; one already paused keeps the position saved
        // when it was paused.
        if (vv_video.isPlaying()) {
            mPosition = vv_video.getCurrentPosition();
            vv_video.pause();
            iv_play.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks but does not start, so the screen comes back paused with the play icon showing;
        // zero means there is nothing to restore.
        if (mPosition > 0) {
            vv_video.seekTo(mPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player before the activity goes away.
        vv_video.stopPlayback();
        super.onDestroy();
    }
}

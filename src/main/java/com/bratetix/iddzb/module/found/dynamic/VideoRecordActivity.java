/*
 * Records a camera clip to a local MP4 and hands the file to PublishVideoActivity. afterOnCreate
 * configures a KSYStreamer and starts its preview. Start writes to a per-user, timestamped file in
 * the temp directory and runs a 15-second TimeTask that drives the circular progress bar.
 * Recording stops through the stop button, the timer running out, or a pause during recording.
 * Stopping ends the recording, opens the publish screen with the path and closes this screen.
 * isRecording is set when the timer starts, and while it is set the close button and back are
 * ignored.
 */
package com.bratetix.iddzb.module.found.dynamic;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.DIR;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;

import lib.progressbar.circleprogressbar.CircleProgressBar;
import lib.util.CountDownTimer;
import lib.util.DateUtil;

public class VideoRecordActivity extends BaseActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;
    @Inject(R.id.cpb_progress)
    private CircleProgressBar cpb_progress;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_light)
    private ImageView iv_light;
    @Inject(R.id.iv_camera)
    private ImageView iv_camera;
    @Inject(R.id.iv_start)
    private ImageView iv_start;
    @Inject(R.id.stopRL)
    private RelativeLayout stopRL;
    private boolean isRecording = false;
    /**
     * Torch state. It is only switched on with the rear camera and is cleared before switching
     * away from it.
     */
    private boolean isLightOn;

    private KSYStreamer mPublisher;
    private String mFilePath;
    private TimeTask mTimeTask;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_videorecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_start.setOnClickListener(this);
        stopRL.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (!isRecording) {
                    finish();
                }
                break;
            case R.id.iv_light:
                checkLight();
                break;
            case R.id.iv_camera:
                // Leaving the rear camera turns the torch off first and resets the icon, so
                // isLightOn never stays true on the front camera.
                if (mPublisher.isFrontCamera()) {
                    mPublisher.switchCamera();
                } else {
                    if (isLightOn) {
                        mPublisher.toggleTorch(false);
                        isLightOn = false;
                        iv_light.setImageResource(R.drawable.light_videorecord_no);
                    }
                    mPublisher.switchCamera();
                }
                break;
            case R.id.iv_start:
                startRecord();
                break;
            case R.id.stopRL:
                stopRecord();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mPublisher = new KSYStreamer(this);
        mPublisher.setDisplayPreview(mGLView);
        mPublisher.setUrl("rtmp://xxx.xxx.xx/xxx/xxx?xxx=xxx.xxx.xxx");
        mPublisher.setPreviewResolution(480, 0);
        mPublisher.setTargetResolution(480, 0);
        mPublisher.setPreviewFps(15);
        mPublisher.setTargetFps(15);
        mPublisher.setVideoKBitrate(600, 800, 400);
        mPublisher.setAudioSampleRate(44100);
        mPublisher.setAudioKBitrate(48);
        mPublisher.setEncodeMethod(3);
        mPublisher.setRotateDegrees(0);
        mPublisher.setCameraFacing(1);
        mPublisher.setFrontCameraMirror(true);
        //设置美颜滤镜
        mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);

        // Takes the first entry of the filter list as ImgFilterBase. Each ratio is set only when
        // the filter reports support for it. Grind and whiten are kept at their current values,
        // and ruddy is cut to 30%, so a current 0.5 becomes 0.15.
        ImgFilterBase filter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
        if (filter.isGrindRatioSupported()) {
            //磨皮程度
            filter.setGrindRatio(1.0f * filter.getGrindRatio());
        }
        if (filter.isWhitenRatioSupported()) {
            filter.setWhitenRatio(1.0f * filter.getWhitenRatio());
        }
        if (filter.isRuddyRatioSupported()) {
            filter.setRuddyRatio(0.3f * filter.getRuddyRatio());
        }

        mPublisher.setOnInfoListener(this);
        mPublisher.setOnErrorListener(this);
        // If the camera can't open, for example without permission, the RuntimeException is
        // caught, a toast explains why and the screen closes.
        try {
            mPublisher.startCameraPreview();
        } catch (RuntimeException e) {
            showToastShort("打开相机失败，请检查是否开启相机权限");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPublisher.onResume();
    }

    @Override
    public void onPause() {
        // Pausing mid-recording runs the stop button's click, so the file is saved and the publish
        // screen opens before the streamer pauses.
        if (isRecording) {
            stopRL.callOnClick();
        }
        mPublisher.onPause();
        super.onPause();
    }

    private void startRecord() {
        File file = new File(DIR.TEMP);
        // mkdir creates only the last folder of the path, so its parent must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        // Temp directory, user id, an underscore, the current time in ms and ".mp4", for example
        // <temp>/42_<ms>.mp4.
        mFilePath = file + "/" + App.getApp().getUserInfo().getUserid() + "_" + DateUtil.getCurrentMS() + ".mp4";
        mPublisher.startRecord(mFilePath);
        iv_start.setVisibility(View.INVISIBLE);
        stopRL.setVisibility(View.VISIBLE);
        // A 15000 ms limit ticking every 200 ms, which gives about 75 progress updates.
        mTimeTask = new TimeTask(15 * 1000, 200);
        mTimeTask.start();
    }

    private void stopRecord() {
        mPublisher.stopRecord();
        iv_start.setVisibility(View.VISIBLE);
        stopRL.setVisibility(View.INVISIBLE);
        // The path handed on is the one set in startRecord. This screen finishes, so going back
        // from the publish screen does not return here.
        isRecording = false;
        Intent intent = new Intent(this, PublishVideoActivity.class);
        intent.putExtra("picpath", mFilePath);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the streamer is released, so a late onFinish can't run the
        // stop click on a released streamer.
        if (mTimeTask != null) {
            mTimeTask.cancel();
        }
        mPublisher.release();
        super.onDestroy();
    }

    private class TimeTask extends CountDownTimer {
        public TimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            isRecording = true;
            cpb_progress.setProgress(0);//用于直接调整进度条
            cpb_progress.setMax(15 * 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows elapsed time: with 5000 ms left, the bar reads 10000 of 15000.
            cpb_progress.setProgress((int) (15 * 1000 - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // At the 15-second limit the flag is cleared, then the stop click saves the file and
            // hands it off.
            isRecording = false;
            stopRL.callOnClick();
            cpb_progress.setProgress(0);
        }
    }

    private void checkLight() {
        // On the front camera the torch is never touched, and the icon is only set to off.
        if (mPublisher.isFrontCamera()) {
            iv_light.setImageResource(R.drawable.light_videorecord_no);
        } else {
            if (isLightOn) {
                mPublisher.toggleTorch(false);
                isLightOn = false;
                iv_light.setImageResource(R.drawable.light_videorecord_no);
            } else {
                mPublisher.toggleTorch(true);
                isLightOn = true;
                iv_light.setImageResource(R.drawable.light_videorecord_on);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!isRecording) {
            super.onBackPressed();
        }
    }

    @Override
    public void onInfo(int type, int arg1, int arg2) {

    }

    @Override
    public void onError(int type, int arg1, int arg2) {

    }
}

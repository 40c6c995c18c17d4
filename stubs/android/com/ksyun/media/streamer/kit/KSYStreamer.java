/*
 * Stand-in for KSY (Kingsoft Cloud) streamer SDK's KSYStreamer (camera preview and RTMP push; a
 * device and streaming service that is not rebuilt). It keeps the settings, shows no picture and
 * sends nothing anywhere, but tells the app's listeners, on the main thread, what the real one
 * reports as its state changes:
 *   startCameraPreview -> onInfo(1000) camera ready, or onError(-2002) without the CAMERA
 *   permission; startStream -> onInfo(0) stream opened, or onError(-1006) with no URL set;
 *   startRecord -> onInfo(1) file opened (the file is created, left empty). Stopping reports
 *   nothing, as with the real streamer.
 */
package com.ksyun.media.streamer.kit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.File;
import java.io.IOException;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private static final String TAG = "KSYStreamer";

    private static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    private static final int KSY_STREAMER_OPEN_FILE_SUCCESS = 1;
    private static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;
    private static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;
    private static final int KSY_STREAMER_CAMERA_ERROR_START_FAILED = -2002;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();

    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    private GLSurfaceView displayPreview;
    private String url;
    private int previewWidth;
    private int previewHeight;
    private int targetWidth;
    private int targetHeight;
    private float previewFps;
    private float targetFps;
    private int videoInitKBitrate;
    private int videoMaxKBitrate;
    private int videoMinKBitrate;
    private int audioSampleRate;
    private int audioKBitrate;
    private int encodeMethod;
    private int rotateDegrees;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean frontCameraMirror;

    private boolean previewing;
    private boolean streaming;
    private boolean recording;
    private boolean torchOn;
    private boolean paused;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /** The view is kept; the stand-in draws nothing into it. */
    public void setDisplayPreview(GLSurfaceView view) {
        this.displayPreview = view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void setPreviewFps(float fps) {
        this.previewFps = fps;
    }

    public void setTargetFps(float fps) {
        this.targetFps = fps;
    }

    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
        this.videoInitKBitrate = initVideoKBitrate;
        this.videoMaxKBitrate = maxVideoKBitrate;
        this.videoMinKBitrate = minVideoKBitrate;
    }

    public void setAudioSampleRate(int sampleRate) {
        this.audioSampleRate = sampleRate;
    }

    public void setAudioKBitrate(int kBitrate) {
        this.audioKBitrate = kBitrate;
    }

    public void setEncodeMethod(int method) {
        this.encodeMethod = method;
    }

    public void setRotateDegrees(int degrees) {
        this.rotateDegrees = degrees;
    }

    /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    public void setCameraFacing(int facing) {
        this.cameraFacing = facing;
    }

    public void setFrontCameraMirror(boolean mirror) {
        this.frontCameraMirror = mirror;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public void startCameraPreview() {
        if (previewing) {
            return;
        }
        if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "startCameraPreview: no CAMERA permission");
            error(KSY_STREAMER_CAMERA_ERROR_START_FAILED, 0, 0);
            return;
        }
        previewing = true;
        info(KSY_STREAMER_CAMERA_INIT_DONE, 0, 0);
    }

    public void stopCameraPreview() {
        previewing = false;
        torchOn = false;
    }

    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        cameraFacing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        torchOn = false;
    }

    /** Only the back camera has a torch, and only while previewing. */
    public boolean toggleTorch(boolean open) {
        if (!previewing || isFrontCamera()) {
            return false;
        }
        torchOn = open;
        return true;
    }

    /**
     * Returns false when already streaming. The stream "opens" without connecting anywhere:
     * nothing is sent to the URL.
     */
    public boolean startStream() {
        if (streaming) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            error(KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
            return true;
        }
        streaming = true;
        Log.d(TAG, "startStream " + url + " (nothing is sent)");
        info(KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
        return true;
    }

    public boolean stopStream() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        return true;
    }

    /** Creates the file (no frames are written into it) and reports it opened. */
    public boolean startRecord(String path) {
        if (recording || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't make " + dir);
            }
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("can't create " + file);
            }
        } catch (IOException e) {
            Log.d(TAG, "startRecord: " + e);
            return false;
        }
        recording = true;
        info(KSY_STREAMER_OPEN_FILE_SUCCESS, 0, 0);
        return true;
    }

    public void stopRecord() {
        recording = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** Stops everything and drops the listeners; nothing is reported after this. */
    public void release() {
        streaming = false;
        recording = false;
        previewing = false;
        torchOn = false;
        onInfoListener = null;
        onErrorListener = null;
        displayPreview = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void info(final int what, final int msg1, final int msg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnInfoListener l = onInfoListener;
                if (l != null) {
                    l.onInfo(what, msg1, msg2);
                }
            }
        });
    }

    private void error(final int what, final int msg1, final int msg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener l = onErrorListener;
                if (l != null) {
                    l.onError(what, msg1, msg2);
                }
            }
        });
    }
}

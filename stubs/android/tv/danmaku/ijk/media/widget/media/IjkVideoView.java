/*
 * Stand-in for ijkplayer's IjkVideoView (from its sample widgets; a video decoder and renderer
 * that is not rebuilt). A frame holding its render view (a SurfaceRenderView, or a TextureView
 * for RENDER_TEXTURE_VIEW) that takes the stream URL and the calls but plays and shows nothing:
 * start() on a URL reports the player prepared to the OnPreparedListener (on the main thread, as
 * the real one does once the stream opens), once per URL; stopPlayback forgets the URL.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    private int currentRender = RENDER_NONE;
    private View renderView;
    private int aspectRatio;
    private boolean onLine = true;
    private String path;
    private boolean prepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;

    private final Runnable reportPrepared = new Runnable() {
        @Override
        public void run() {
            IMediaPlayer.OnPreparedListener l = onPreparedListener;
            if (l != null) {
                l.onPrepared(player);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRender(RENDER_SURFACE_VIEW);
    }

    public void setRender(int render) {
        if (render == currentRender) {
            return;
        }
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
        }
        currentRender = render;
        if (render == RENDER_SURFACE_VIEW) {
            renderView = new SurfaceRenderView(getContext());
        } else if (render == RENDER_TEXTURE_VIEW) {
            renderView = new TextureView(getContext());
        } else {
            currentRender = RENDER_NONE;
            return;
        }
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public int getCurrentRender() {
        return currentRender;
    }

    /** The SurfaceRenderView or TextureView in use, or null with RENDER_NONE. */
    public View getRenderView() {
        return renderView;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** Whether the URL is a live stream (true) or a recording. */
    public void setIsOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setVideoPath(String path) {
        handler.removeCallbacks(reportPrepared);
        this.path = path;
        prepared = false;
    }

    public void start() {
        if (TextUtils.isEmpty(path) || prepared) {
            return;
        }
        prepared = true;
        handler.post(reportPrepared);
    }

    public void stopPlayback() {
        handler.removeCallbacks(reportPrepared);
        path = null;
        prepared = false;
    }
}

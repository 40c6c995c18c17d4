/* Stand-in for the maker's lib.util.MediaPlayerUtil, which can't be had: plays one sound file at a time. */
package lib.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * One shared player for short sounds (the gift effects' mp3s). A new {@link #play} stops the
 * sound that is playing. Playback starts when the file is prepared, off the caller's thread.
 */
public final class MediaPlayerUtil {

    private static final String TAG = "MediaPlayerUtil";
    private static volatile MediaPlayerUtil instance;

    private MediaPlayer player;

    private MediaPlayerUtil() {
    }

    public static MediaPlayerUtil getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerUtil.class) {
                if (instance == null) {
                    instance = new MediaPlayerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Plays the sound file at {@code path} once, at {@code volume} (0 to 1) on both channels.
     * Returns false when the file cannot be opened.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean play(String path, final float volume) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            float v = Math.max(0f, Math.min(1f, volume));
            mp.setVolume(v, v);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    synchronized (MediaPlayerUtil.this) {
                        if (player == p) {
                            p.start();
                        }
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    release(p);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    Log.w(TAG, "cannot play: " + what + "/" + extra);
                    release(p);
                    return true;
                }
            });
            player = mp;
            mp.prepareAsync();
            return true;
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "cannot play " + path, e);
            player = null;
            mp.release();
            return false;
        }
    }

    /** Stops and releases the sound that is playing, if any. */
    private synchronized void stop() {
        MediaPlayer p = player;
        player = null;
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            p.release();
        }
    }

    private synchronized void release(MediaPlayer p) {
        if (player == p) {
            player = null;
        }
        p.release();
    }
}

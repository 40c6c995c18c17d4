/*
 * Stand-in for ijkplayer's IMediaPlayer: the player an IjkVideoView reports about, with the
 * listener the app sets.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}

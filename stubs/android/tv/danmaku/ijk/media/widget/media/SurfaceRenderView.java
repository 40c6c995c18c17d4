/*
 * Stand-in for ijkplayer's SurfaceRenderView (from its sample widgets): the SurfaceView an
 * IjkVideoView renders into. A platform SurfaceView; the stand-in player draws nothing in it.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceRenderView extends SurfaceView {

    public SurfaceRenderView(Context context) {
        super(context);
    }
}

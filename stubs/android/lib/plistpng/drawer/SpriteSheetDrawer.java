/*
 * Stand-in for the maker's lib.plistpng.drawer.SpriteSheetDrawer, which can't be had (plain: a
 * renderer, not rebuilt). It keeps the frames of a sprite-sheet animation and its settings but draws
 * nothing; FPSGLView only times it: FRAME_MS per frame, spriteLoopNum rounds (at least one), never
 * ending with spriteLoop(true). At the end the spriteAnimationEndCallBack is called.
 */
package lib.plistpng.drawer;

import java.util.ArrayList;
import java.util.List;

import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.entity.FrameInfo;

public class SpriteSheetDrawer {
    /**
     * The time of one frame, ms (24 frames a second).
     */
    public static final long FRAME_MS = 1000 / 24;

    private final List<FrameInfo> mFrames;
    private AnimCallBack mEndCallBack;
    private int mLoopNum = 1;
    private boolean mLoop = false;

    /**
     * maxHeight, frameWidth, frameHeight: the animation's size in sheet pixels (kept, not used: no
     * drawing).
     */
    public SpriteSheetDrawer(float maxHeight, float frameWidth, float frameHeight, List<FrameInfo> frames) {
        mFrames = frames == null ? new ArrayList<FrameInfo>() : new ArrayList<>(frames);
    }

    public SpriteSheetDrawer spriteAnimationEndCallBack(AnimCallBack callBack) {
        mEndCallBack = callBack;
        return this;
    }

    public SpriteSheetDrawer spriteLoopNum(int loopNum) {
        mLoopNum = loopNum;
        return this;
    }

    public SpriteSheetDrawer spriteLoop(boolean loop) {
        mLoop = loop;
        return this;
    }

    /**
     * How long the animation runs, ms; -1 when it loops for ever.
     */
    public long getDuration() {
        if (mLoop) {
            return -1;
        }
        return Math.max(1, mFrames.size()) * FRAME_MS * Math.max(1, mLoopNum);
    }

    /**
     * Called by FPSGLView when the animation has run its time.
     */
    public void onAnimationEnd() {
        if (mEndCallBack != null) {
            mEndCallBack.call();
        }
    }
}

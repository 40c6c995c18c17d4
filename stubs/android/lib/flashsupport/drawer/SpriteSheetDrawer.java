/*
 * Stand-in for the maker's lib.flashsupport.drawer.SpriteSheetDrawer, which can't be had (plain: a
 * renderer, not rebuilt). It holds a SpriteSheet and its settings but draws nothing; FlashGLView
 * only times it: ROUND_MS a round (the sheet's frames aren't read), spriteLoopNum rounds (at least
 * one), never ending with spriteLoop(true). At the end the spriteAnimationEndCallBack is called.
 */
package lib.flashsupport.drawer;

import lib.flashsupport.callback.AnimCallBack;
import lib.flashsupport.spritesheet.SpriteSheet;

public class SpriteSheetDrawer {
    /**
     * The time given to one round of an animation, ms.
     */
    public static final long ROUND_MS = 2000;

    private final SpriteSheet mSheet;
    private final float mScale;
    private AnimCallBack mEndCallBack;
    private int mLoopNum = 1;
    private boolean mLoop = false;

    public SpriteSheetDrawer(SpriteSheet sheet, float scale) {
        mSheet = sheet;
        mScale = scale;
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
        return mLoop ? -1 : ROUND_MS * Math.max(1, mLoopNum);
    }

    /**
     * Called by FlashGLView when the animation has run its time.
     */
    public void onAnimationEnd() {
        if (mEndCallBack != null) {
            mEndCallBack.call();
        }
    }
}

/*
 * Stand-in for the maker's lib.plistpng.DisplayObject, which can't be had (plain: a renderer, not
 * rebuilt): one thing on an FPSGLView's display list, animated by the SpriteSheetDrawer given to
 * with(); tween() and end() close the set-up (there is no motion to set up here).
 */
package lib.plistpng;

import lib.plistpng.drawer.SpriteSheetDrawer;

public class DisplayObject {
    private SpriteSheetDrawer mDrawer;

    public DisplayObject with(SpriteSheetDrawer drawer) {
        mDrawer = drawer;
        return this;
    }

    public DisplayObject tween() {
        return this;
    }

    public DisplayObject end() {
        return this;
    }

    /**
     * ms; -1 for ever.
     */
    long duration() {
        return mDrawer == null ? 0 : mDrawer.getDuration();
    }

    void animationEnded() {
        if (mDrawer != null) {
            mDrawer.onAnimationEnd();
        }
    }
}

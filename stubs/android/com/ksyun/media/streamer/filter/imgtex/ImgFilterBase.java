/*
 * Stand-in for KSY streamer SDK's ImgFilterBase, the base of the streamer's image filters, with
 * the beauty settings the app reads and sets. A filter supports none of them unless a subclass
 * says so; a supported ratio is kept within its range (grind and whiten 0..1, ruddy -1..1). No
 * picture is processed.
 */
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {

    private float grindRatio;
    private float whitenRatio;
    private float ruddyRatio;

    public boolean isGrindRatioSupported() {
        return false;
    }

    public boolean isWhitenRatioSupported() {
        return false;
    }

    public boolean isRuddyRatioSupported() {
        return false;
    }

    public float getGrindRatio() {
        return grindRatio;
    }

    public void setGrindRatio(float grindRatio) {
        if (isGrindRatioSupported()) {
            this.grindRatio = clamp(grindRatio, 0f, 1f);
        }
    }

    public float getWhitenRatio() {
        return whitenRatio;
    }

    public void setWhitenRatio(float whitenRatio) {
        if (isWhitenRatioSupported()) {
            this.whitenRatio = clamp(whitenRatio, 0f, 1f);
        }
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }

    public void setRuddyRatio(float ruddyRatio) {
        if (isRuddyRatioSupported()) {
            this.ruddyRatio = clamp(ruddyRatio, -1f, 1f);
        }
    }

    private static float clamp(float v, float min, float max) {
        if (Float.isNaN(v)) {
            return min;
        }
        return Math.max(min, Math.min(max, v));
    }
}

/*
 * Stand-in for KSY streamer SDK's ImgTexFilterMgt: the list of image filters a streamer applies.
 * setFilter(render, type) puts in the built-in beauty filter (any type but 0, which clears the
 * list); it supports grind, whiten and ruddy and starts at 0.3, 0.3 and 0.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImgTexFilterMgt {

    private static final int FILTER_DISABLE = 0;

    private final List<ImgFilterBase> filters = new ArrayList<ImgFilterBase>();

    public synchronized void setFilter(GLRender glRender, int type) {
        filters.clear();
        if (type != FILTER_DISABLE) {
            filters.add(new BeautyFilter());
        }
    }

    /** Null clears the list. */
    public synchronized void setFilter(ImgFilterBase filter) {
        filters.clear();
        if (filter != null) {
            filters.add(filter);
        }
    }

    public synchronized List<ImgFilterBase> getFilter() {
        return Collections.unmodifiableList(new ArrayList<ImgFilterBase>(filters));
    }

    private static class BeautyFilter extends ImgFilterBase {
        BeautyFilter() {
            setGrindRatio(0.3f);
            setWhitenRatio(0.3f);
            setRuddyRatio(0f);
        }

        @Override
        public boolean isGrindRatioSupported() {
            return true;
        }

        @Override
        public boolean isWhitenRatioSupported() {
            return true;
        }

        @Override
        public boolean isRuddyRatioSupported() {
            return true;
        }
    }
}

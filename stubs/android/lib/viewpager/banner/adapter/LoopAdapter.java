/*
 * Part of the stand-in for the maker's lib.viewpager.banner (which can't be had): what
 * ConvenientBanner asks of an adapter that can turn round in a loop. While looping, the adapter
 * reports many rounds of its pages (getCount is a multiple of getRealCount) and maps every pager
 * position back to position % getRealCount().
 */
package lib.viewpager.banner.adapter;

public interface LoopAdapter {
    /**
     * Rounds of pages reported while looping.
     */
    int LOOP_ROUNDS = 200;

    int getRealCount();

    void setCanLoop(boolean canLoop);

    boolean isCanLoop();
}

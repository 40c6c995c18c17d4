/*
 * Stand-in for the maker's lib.recyclerview.helper.PagingScrollHelper, which can't be had: turns a
 * RecyclerView into pages as wide (or, for a vertical list, as tall) as the RecyclerView itself. A
 * fling moves one page in its direction; a drag that ends without a fling settles on the nearest
 * page. Each time the list comes to rest on a page other than the last one reported, the listener
 * hears its index (0-based).
 */
package lib.recyclerview.helper;

import android.support.v7.widget.RecyclerView;

public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private onPageChangeListener mListener;
    private int mStartOffset;
    private int mLastPage = 0;
    private boolean mSettling = false;

    private final RecyclerView.OnFlingListener mFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int size = pageSize();
            if (size <= 0) {
                return false;
            }
            int velocity = horizontal() ? velocityX : velocityY;
            int startPage = mStartOffset / size;
            int page = velocity > 0 ? startPage + 1 : (velocity < 0 ? startPage - 1 : Math.round(offset() / (float) size));
            if (Math.abs(offset() - mStartOffset) >= size) {
                page = Math.round(offset() / (float) size);
            }
            scrollToPage(page);
            return true;
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mSettling = false;
                mStartOffset = offset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int size = pageSize();
                if (size <= 0) {
                    return;
                }
                int off = offset();
                if (off % size != 0 && !mSettling) {
                    scrollToPage(Math.round(off / (float) size));
                } else {
                    mSettling = false;
                    report(Math.round(off / (float) size));
                }
            }
        }
    };

    public void setUpRecycleView(RecyclerView recycleView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.setOnFlingListener(null);
        }
        mRecyclerView = recycleView;
        mLastPage = 0;
        mStartOffset = 0;
        recycleView.setOnFlingListener(mFlingListener);
        recycleView.addOnScrollListener(mScrollListener);
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mListener = listener;
    }

    private boolean horizontal() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        return lm == null || lm.canScrollHorizontally();
    }

    private int pageSize() {
        return horizontal() ? mRecyclerView.getWidth() : mRecyclerView.getHeight();
    }

    private int offset() {
        return horizontal() ? mRecyclerView.computeHorizontalScrollOffset() : mRecyclerView.computeVerticalScrollOffset();
    }

    private int pageCount() {
        int size = pageSize();
        if (size <= 0) {
            return 1;
        }
        int range = horizontal() ? mRecyclerView.computeHorizontalScrollRange() : mRecyclerView.computeVerticalScrollRange();
        return Math.max(1, (range + size - 1) / size);
    }

    private void scrollToPage(int page) {
        page = Math.max(0, Math.min(page, pageCount() - 1));
        int delta = page * pageSize() - offset();
        if (delta == 0) {
            mSettling = false;
            report(page);
            return;
        }
        mSettling = true;
        if (horizontal()) {
            mRecyclerView.smoothScrollBy(delta, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, delta);
        }
    }

    private void report(int page) {
        if (page != mLastPage) {
            mLastPage = page;
            if (mListener != null) {
                mListener.onPageChange(page);
            }
        }
    }
}

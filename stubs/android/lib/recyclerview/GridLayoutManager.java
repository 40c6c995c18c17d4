/*
 * Stand-in for the maker's lib.recyclerview.GridLayoutManager, which can't be had: the support
 * library's GridLayoutManager that survives a layout pass racing a list changed off the main
 * thread (such a pass is dropped, not thrown; the change's own notify lays the grid out again).
 */
package lib.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("GridLayoutManager", "layout skipped, list changed during layout: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

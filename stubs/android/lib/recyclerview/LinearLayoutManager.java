/*
 * Stand-in for the maker's lib.recyclerview.LinearLayoutManager, which can't be had: the support
 * library's LinearLayoutManager that survives a layout pass racing a list changed off the main
 * thread (the lists are refilled from network callbacks): such a pass is dropped, not thrown; the
 * change's own notify lays the list out again.
 */
package lib.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("LinearLayoutManager", "layout skipped, list changed during layout: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

/*
 * Stand-in for the maker's lib.recyclerview.AutoMeasureGrideLayoutManager, which can't be had: a
 * GridLayoutManager whose RecyclerView, given wrap_content, measures to the size of all its rows
 * (for grids placed inside a scrolling page or another list's row).
 */
package lib.recyclerview;

import android.content.Context;

public class AutoMeasureGrideLayoutManager extends GridLayoutManager {

    public AutoMeasureGrideLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public AutoMeasureGrideLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}

/*
 * Stand-in for the maker's lib.recyclerview.AutoMeasureLinearLayoutManager, which can't be had: a
 * LinearLayoutManager whose RecyclerView, given wrap_content, measures to the size of all its rows
 * (for lists placed inside a scrolling page or another list's row).
 */
package lib.recyclerview;

import android.content.Context;

public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {

    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}

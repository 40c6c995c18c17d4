/*
 * Stand-in for the maker's lib.recyclerview.AutoMeasureGrideLayoutManager, which can't be had: a
 * GridLayoutManager whose RecyclerView, given wrap_content, measures to the size of all its rows
 * (for grids placed inside a scrolling page or another list's row). A scrolling parent measures it
 * with an UNSPECIFIED height; since SDK 23 that spec carries the parent's size, which RecyclerView
 * 25 would fill and stop, so the size reads 0 there, as before SDK 23, and every row is laid out.
 */
package lib.recyclerview;

import android.content.Context;
import android.view.View;

public class AutoMeasureGrideLayoutManager extends GridLayoutManager {

    public AutoMeasureGrideLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    public AutoMeasureGrideLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public int getWidth() {
        return getWidthMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getWidth();
    }

    @Override
    public int getHeight() {
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
    }
}

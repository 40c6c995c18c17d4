/*
 * Stand-in for the maker's lib.recyclerview.AutoMeasureLinearLayoutManager, which can't be had: a
 * LinearLayoutManager whose RecyclerView, given wrap_content, measures to the size of all its rows
 * (for lists placed inside a scrolling page or another list's row). A scrolling parent measures it
 * with an UNSPECIFIED size; since SDK 23 that spec carries the parent's size, which RecyclerView 25
 * would fill and stop, so the size reads 0 there, as before SDK 23, and every row is laid out.
 */
package lib.recyclerview;

import android.content.Context;
import android.view.View;

public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {

    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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

/*
 * Stand-in for the maker's lib.recyclerview.divider.VerticalGridDividerItemDecoration, which can't
 * be had: the lines of a vertical grid (GridLayoutManager): a vertical line between neighbouring
 * columns (as wide as the drawable's intrinsic width) and a horizontal line under every row but the
 * last (as tall as its intrinsic height); 1 px where the drawable has no size. The column gaps are
 * shared out so that all cells keep the same width.
 */
package lib.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalGridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDrawable;
    private final int mWidth;
    private final int mHeight;

    private VerticalGridDividerItemDecoration(Builder builder) {
        mDrawable = builder.drawable;
        int w = mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
        int h = mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
        mWidth = w > 0 ? w : 1;
        mHeight = h > 0 ? h : 1;
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    /**
     * {column, row} of the item at position, from the grid's span lookup.
     */
    private int[] cell(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            int span = glm.getSpanCount();
            return new int[]{lookup.getSpanIndex(position, span), lookup.getSpanGroupIndex(position, span)};
        }
        return new int[]{0, position};
    }

    private boolean inLastRow(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return true;
        }
        int last = adapter.getItemCount() - 1;
        return last < 0 || cell(parent, position)[1] == cell(parent, last)[1];
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int span = spanCount(parent);
        int column = cell(parent, position)[0];
        int left = column * mWidth / span;
        int right = mWidth - (column + 1) * mWidth / span;
        outRect.set(left, 0, right, inLastRow(parent, position) ? 0 : mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawable == null) {
            return;
        }
        int span = spanCount(parent);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int column = cell(parent, position)[0];
            boolean lastRow = inLastRow(parent, position);
            int bottom = child.getBottom() + lp.bottomMargin + ty;
            if (!lastRow) {
                mDrawable.setBounds(child.getLeft() - lp.leftMargin + tx, bottom,
                        child.getRight() + lp.rightMargin + tx + (column < span - 1 ? mWidth : 0), bottom + mHeight);
                mDrawable.draw(c);
            }
            if (column < span - 1) {
                int left = child.getRight() + lp.rightMargin + tx;
                mDrawable.setBounds(left, child.getTop() - lp.topMargin + ty, left + mWidth, bottom);
                mDrawable.draw(c);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable drawable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawable(int drawableRes) {
            drawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public VerticalGridDividerItemDecoration build() {
            return new VerticalGridDividerItemDecoration(this);
        }
    }
}

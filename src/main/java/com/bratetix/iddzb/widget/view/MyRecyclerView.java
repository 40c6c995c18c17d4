package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView that answers which rows are on screen whatever its layout manager: linear and grid
 * managers (the grid is a linear one) directly, staggered grids by the first or last of their
 * spans. Each answer is RecyclerView.NO_POSITION (-1) with no rows or no layout manager.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adapter position of the first row that is at least partly shown.
     */
    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    /**
     * Adapter position of the first row shown whole.
     */
    public int getFirstCompleteVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) manager).findFirstCompletelyVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    /**
     * Adapter position of the last row shown whole, e.g. itemCount - 1 once the list is scrolled
     * to its end.
     */
    public int getLastCompleteVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            return max(((StaggeredGridLayoutManager) manager).findLastCompletelyVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    private static int min(int[] positions) {
        int result = NO_POSITION;
        for (int p : positions) {
            if (p != NO_POSITION && (result == NO_POSITION || p < result)) {
                result = p;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = NO_POSITION;
        for (int p : positions) {
            if (p > result) {
                result = p;
            }
        }
        return result;
    }
}

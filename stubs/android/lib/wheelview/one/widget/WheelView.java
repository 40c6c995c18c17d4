/*
 * Stand-in for the maker's lib.wheelview.one.widget.WheelView, which can't be had: a vertical wheel
 * (a ListView) showing setWheelSize rows; the row in the middle is the selected one, drawn in the
 * style's selectedTextColor between two lines. A scroll always comes to rest with a row in the
 * middle; each time that row changes (also by setSelection) the OnWheelItemSelectedListener hears
 * its index and item.
 */
package lib.wheelview.one.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import lib.wheelview.one.adapter.ArrayWheelAdapter;

/**
 * Wraps the item adapter in mRows, which adds pad = mWheelSize / 2 blank rows above and below the
 * items so the first and last item can reach the middle row; with size 5 and 10 items, mRows has
 * 14 rows. Each scroll callback works out the middle item from the first child's offset and
 * recolours the rows when it changes. When scrolling stops, snap smooth-scrolls to line the row up
 * at most twice, then jumps there with setSelection. select calls the listener only when the index
 * differs from the last one it reported.
 */
public class WheelView<T> extends ListView {

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = 0xFF888888;
        public int selectedTextColor = 0xFF000000;
    }

    private final int mItemHeight;
    private final Paint mLinePaint = new Paint();
    private int mWheelSize = 3;
    private ArrayWheelAdapter<T> mAdapter;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> mListener;
    private int mSelected = -1;
    private int mCentre = 0;
    private int mSnapTries = 0;

    private final BaseAdapter mRows = new BaseAdapter() {
        private int pad() {
            return mWheelSize / 2;
        }

        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount() + 2 * pad();
        }

        @Override
        public Object getItem(int position) {
            int index = position - pad();
            return mAdapter == null || index < 0 || index >= mAdapter.getCount() ? null : mAdapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - pad();
            return index < 0 || index >= mAdapter.getCount() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (getItemViewType(position) == 0) {
                view = convertView != null ? convertView : new View(getContext());
            } else {
                view = mAdapter.bindView(position - pad(), convertView, parent);
            }
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            if (view instanceof WheelItem) {
                ((WheelItem) view).setTextColor(position - pad() == mCentre ? mStyle.selectedTextColor : mStyle.textColor);
            }
            return view;
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int centre = centreIndex();
                if (centre != mCentre) {
                    mCentre = centre;
                    recolour();
                }
            }
        });
    }

    /**
     * The number of rows shown (an even number shows one more).
     */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize % 2 == 0 ? wheelSize + 1 : Math.max(1, wheelSize);
        mRows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(mRows);
    }

    public void setWheelData(List<T> data) {
        if (mAdapter == null) {
            throw new IllegalStateException("setWheelAdapter first");
        }
        mAdapter.setData(data);
        mRows.notifyDataSetChanged();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style == null ? new WheelViewStyle() : style;
        setBackgroundColor(mStyle.backgroundColor);
        recolour();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Turns the wheel so that item position is in the middle.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        mCentre = position;
        recolour();
        select(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = mItemHeight * (mWheelSize / 2);
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    private int centreIndex() {
        View first = getChildAt(0);
        if (first == null) {
            return mCentre;
        }
        int index = getFirstVisiblePosition() + (-first.getTop() > mItemHeight / 2 ? 1 : 0);
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        return Math.max(0, Math.min(index, count - 1));
    }

    private void snap() {
        View first = getChildAt(0);
        if (first == null || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int index = centreIndex();
        if (first.getTop() != 0 || getFirstVisiblePosition() != index) {
            if (mSnapTries++ < 2) {
                smoothScrollToPositionFromTop(index, 0, 150);
                return;
            }
            super.setSelection(index);
        }
        mSnapTries = 0;
        mCentre = index;
        recolour();
        select(index);
    }

    private void select(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount() || index == mSelected) {
            return;
        }
        mSelected = index;
        if (mListener != null) {
            mListener.onItemSelected(index, mAdapter.getItem(index));
        }
    }

    private void recolour() {
        int pad = mWheelSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WheelItem) {
                int index = getFirstVisiblePosition() + i - pad;
                ((WheelItem) child).setTextColor(index == mCentre ? mStyle.selectedTextColor : mStyle.textColor);
            }
        }
    }
}

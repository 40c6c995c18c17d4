/*
 * Stand-in for the maker's lib.recyclerview.quickguide.QuickSideBarView, which can't be had: the
 * letter index at the side of a list. It draws its labels top to bottom in equal rows (in the order
 * of the map given to setLetters, each label mapped to the first list position that carries it).
 * Touching or sliding over a label reports it to the OnQuickSideBarTouchListener, if one is set;
 * without one the bar itself moves the list that sits beside it (the first visible RecyclerView
 * under the bar's parent) so that the label's position comes to the top.
 */
package lib.recyclerview.quickguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class QuickSideBarView extends View {

    public interface OnQuickSideBarTouchListener {
        void onLetterChanged(String letter, int position, float y);

        void onLetterTouching(boolean touching);
    }

    private final ArrayList<String> mLetters = new ArrayList<>();
    private final ArrayList<Integer> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mMaxRowHeight;
    private int mChoose = -1;
    private boolean mTouching = false;
    private OnQuickSideBarTouchListener mListener;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mMaxRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The labels, in map order, each with the list position it jumps to.
     */
    public void setLetters(LinkedHashMap<String, Integer> letters) {
        mLetters.clear();
        mPositions.clear();
        if (letters != null) {
            for (Map.Entry<String, Integer> e : letters.entrySet()) {
                mLetters.add(e.getKey());
                mPositions.add(e.getValue() == null ? 0 : e.getValue());
            }
        }
        mChoose = -1;
        requestLayout();
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    /**
     * wrap_content: as wide as the widest label (at least 20dp), as tall as all rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mTextSize);
        float widest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        for (String s : mLetters) {
            widest = Math.max(widest, mPaint.measureText(s) + mTextSize / 2f);
        }
        int w = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(mMaxRowHeight * mLetters.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float rowHeight() {
        int n = mLetters.size();
        if (n == 0) {
            return 0;
        }
        float avail = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(avail / n, mMaxRowHeight);
    }

    private float top() {
        float avail = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (avail - rowHeight() * mLetters.size()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouching) {
            canvas.drawColor(0x22000000);
        }
        float row = rowHeight();
        if (row <= 0) {
            return;
        }
        float top = top();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < mLetters.size(); i++) {
            String s = mLetters.get(i);
            mPaint.setTextSize(Math.min(mTextSize, row * 0.8f));
            float w = mPaint.measureText(s);
            if (w > maxWidth && w > 0) {
                mPaint.setTextSize(mPaint.getTextSize() * maxWidth / w);
            }
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF4081") : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = top + row * i + row / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(s, cx, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                choose(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                choose(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mChoose = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void choose(float y) {
        float row = rowHeight();
        if (row <= 0) {
            return;
        }
        int index = (int) ((y - top()) / row);
        index = Math.max(0, Math.min(index, mLetters.size() - 1));
        if (index != mChoose) {
            mChoose = index;
            invalidate();
            String letter = mLetters.get(index);
            int position = mPositions.get(index);
            if (mListener != null) {
                mListener.onLetterChanged(letter, position, y);
            } else {
                scrollList(position);
            }
        }
    }

    private void scrollList(int position) {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        RecyclerView rv = findList((ViewGroup) getParent());
        if (rv == null || rv.getAdapter() == null || position >= rv.getAdapter().getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            rv.scrollToPosition(position);
        }
    }

    private RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == this || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView rv = findList((ViewGroup) child);
                if (rv != null) {
                    return rv;
                }
            }
        }
        return null;
    }
}

/*
 * Stand-in for the maker's lib.progressbar.roundcorner.RoundCornerProgressBar, which can't be had: a
 * horizontal bar with round ends, filled from the left in proportion progress / max.
 */
package lib.progressbar.roundcorner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RoundCornerProgressBar extends View {
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mMax = 100f;
    private float mProgress = 0f;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackPaint.setColor(0xFFE0E0E0);
        mProgressPaint.setColor(0xFFFFA726);
    }

    public void setMax(float max) {
        mMax = Math.max(0f, max);
        postInvalidate();
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, progress);
        postInvalidate();
    }

    /**
     * wrap_content: 8dp high (and as wide as allowed).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBackPaint);
        float ratio = mMax > 0 ? Math.min(1f, mProgress / mMax) : 0f;
        if (ratio > 0) {
            float end = left + (right - left) * ratio;
            mRect.set(left, top, Math.max(end, left + 2 * radius), bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}

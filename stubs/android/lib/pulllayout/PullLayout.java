/*
 * Stand-in for the maker's lib.pulllayout.PullLayout, which can't be had: pull to refresh and pull
 * to load more around one content view (the layout's child).
 *
 * Pulling down while the pullable view (setPullableView, else the first RecyclerView, list or
 * scroll view inside the content, else the content itself) is at its top shows the header; let go
 * past setDelayDist px (default: the header's height) and the header stays while
 * PullListener.onHeading runs, until headFinish(). Pulling up at the bottom does the same with the
 * footer, onFooting and footFinish(). A RecyclerView that is scrolled to its end also starts
 * loading by itself (setNeedAutoFooter, on by default). setNeedHeader / setNeedFooter switch a side
 * off for good, setCanPullHead / setCanPullFoot for now. After headFinish / footFinish the result
 * stays setStayTime / setFooterStayTime ms before the header or footer slides away. Calls may come
 * from any thread.
 */
package lib.pulllayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class PullLayout extends ViewGroup {

    /**
     * Both callbacks do nothing unless overridden.
     */
    public static abstract class PullListener {
        public void onHeading(PullLayout pullLayout) {
        }

        public void onFooting(PullLayout pullLayout) {
        }
    }

    private static final int IDLE = 0;
    private static final int PULL_HEAD = 1;
    private static final int HEADING = 2;
    private static final int HEAD_DONE = 3;
    private static final int PULL_FOOT = 4;
    private static final int FOOTING = 5;
    private static final int FOOT_DONE = 6;

    private static final float RESISTANCE = 0.5f;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final LinearLayout mHeader;
    private final LinearLayout mFooter;
    private final TextView mHeaderText;
    private final TextView mFooterText;
    private final ProgressBar mHeaderProgress;
    private final ProgressBar mFooterProgress;
    private final int mBarHeight;
    private final int mTouchSlop;

    private View mPullableView;
    private RecyclerView mWatchedList;
    private PullListener mListener;
    private boolean mNeedHeader = true;
    private boolean mNeedFooter = true;
    private boolean mNeedAutoFooter = true;
    private boolean mCanPullHead = true;
    private boolean mCanPullFoot = true;
    private float mDelayDist = -1;
    private long mStayTime = 500;
    private long mFooterStayTime = -1;

    private int mState = IDLE;
    private float mOffset = 0;
    private ValueAnimator mAnimator;
    private float mLastY;
    private float mDownY;
    private float mDownX;
    private int mActivePointerId = -1;
    private boolean mPulling = false;

    private final RecyclerView.OnScrollListener mAutoFooter = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && mNeedAutoFooter && canPullFootNow()) {
                mState = FOOTING;
                setFooterText("正在加载...", true);
                animateTo(-mBarHeight, null);
                if (mListener != null) {
                    mListener.onFooting(PullLayout.this);
                }
            }
        }
    };

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    mState = IDLE;
                    setHeaderText("下拉刷新", false);
                }
            });
        }
    };

    private final Runnable mHideFooter = new Runnable() {
        @Override
        public void run() {
            View pullable = pullableView();
            if (mOffset < 0 && pullable != null && pullable.canScrollVertically(1)) {
                // new rows came in under the footer: scroll them to where the footer was
                int by = Math.round(-mOffset);
                cancelAnimation();
                setOffset(0);
                if (pullable instanceof AbsListView) {
                    ((AbsListView) pullable).scrollListBy(by);
                } else {
                    pullable.scrollBy(0, by);
                }
                mState = IDLE;
                setFooterText("上拉加载更多", false);
            } else {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mState = IDLE;
                        setFooterText("上拉加载更多", false);
                    }
                });
            }
        }
    };

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new LinearLayout(context);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        buildBar(mHeader, mHeaderProgress, mHeaderText, "下拉刷新");
        mFooter = new LinearLayout(context);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterText = new TextView(context);
        buildBar(mFooter, mFooterProgress, mFooterText, "上拉加载更多");
        addView(mHeader, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        addView(mFooter, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
    }

    private void buildBar(LinearLayout bar, ProgressBar progress, TextView text, String label) {
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(size, size);
        plp.rightMargin = size / 2;
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        bar.addView(progress, plp);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(0xFF888888);
        text.setText(label);
        bar.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // ---------------------------------------------------------------- settings

    public void setPullListener(PullListener listener) {
        mListener = listener;
    }

    public void setPullableView(View view) {
        mPullableView = view;
        watchList();
    }

    public void setNeedHeader(boolean needHeader) {
        mNeedHeader = needHeader;
        mHeader.setVisibility(needHeader ? VISIBLE : GONE);
    }

    public void setNeedFooter(boolean needFooter) {
        mNeedFooter = needFooter;
        mFooter.setVisibility(needFooter ? VISIBLE : GONE);
    }

    public void setNeedAutoFooter(boolean needAutoFooter) {
        mNeedAutoFooter = needAutoFooter;
    }

    public void setCanPullHead(boolean canPullHead) {
        mCanPullHead = canPullHead;
    }

    public void setCanPullFoot(boolean canPullFoot) {
        mCanPullFoot = canPullFoot;
    }

    /**
     * The pull, in px, past which letting go refreshes or loads.
     */
    public void setDelayDist(float delayDist) {
        mDelayDist = delayDist;
    }

    /**
     * How long, in ms, the header (and the footer, unless setFooterStayTime) shows its result.
     */
    public void setStayTime(long stayTime) {
        mStayTime = stayTime;
    }

    public void setFooterStayTime(long footerStayTime) {
        mFooterStayTime = footerStayTime;
    }

    // ---------------------------------------------------------------- finishing

    /**
     * Ends a refresh: the header shows its result, then slides away.
     */
    public void headFinish() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    headFinish();
                }
            });
            return;
        }
        if (mState == HEADING) {
            mState = HEAD_DONE;
            setHeaderText("刷新完成", false);
            mMain.removeCallbacks(mHideHeader);
            mMain.postDelayed(mHideHeader, mStayTime);
        }
    }

    /**
     * Ends a load: the footer shows its result, then goes (new rows scroll into its place).
     */
    public void footFinish() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    footFinish();
                }
            });
            return;
        }
        if (mState == FOOTING) {
            mState = FOOT_DONE;
            setFooterText("加载完成", false);
            mMain.removeCallbacks(mHideFooter);
            mMain.postDelayed(mHideFooter, mFooterStayTime >= 0 ? mFooterStayTime : mStayTime);
        }
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchList();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mFooter != null && child != mHeader && child != mFooter) {
            watchList();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private View pullableView() {
        if (mPullableView != null) {
            return mPullableView;
        }
        View content = content();
        View scrollable = findScrollable(content);
        return scrollable != null ? scrollable : content;
    }

    private static View findScrollable(View v) {
        if (v == null) {
            return null;
        }
        if (v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView
                || v instanceof NestedScrollView || v instanceof WebView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findScrollable(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void watchList() {
        View pullable = pullableView();
        RecyclerView list = pullable instanceof RecyclerView ? (RecyclerView) pullable : null;
        if (list == mWatchedList) {
            return;
        }
        if (mWatchedList != null) {
            mWatchedList.removeOnScrollListener(mAutoFooter);
        }
        mWatchedList = list;
        if (list != null) {
            list.addOnScrollListener(mAutoFooter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader || child == mFooter || child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxH = Math.max(maxH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int width = resolveSize(maxW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int barW = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int barH = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
        mHeader.measure(barW, barH);
        mFooter.measure(barW, barH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        mHeader.layout(left, top - mBarHeight, right, top);
        mFooter.layout(left, bottom, right, bottom + mBarHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader || child == mFooter || child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
        }
        applyOffset();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---------------------------------------------------------------- pulling

    private float delayDist() {
        return mDelayDist > 0 ? mDelayDist : mBarHeight;
    }

    private boolean canPullHeadNow() {
        View v = pullableView();
        return mNeedHeader && mCanPullHead && mState == IDLE && v != null && !ViewCompat.canScrollVertically(v, -1);
    }

    private boolean canPullFootNow() {
        View v = pullableView();
        return mNeedFooter && mCanPullFoot && mState == IDLE && v != null && !ViewCompat.canScrollVertically(v, 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mLastY = ev.getY();
                mDownY = mLastY;
                mDownX = ev.getX();
                mPulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastY = ev.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    int other = index == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(other);
                    mLastY = ev.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    index = 0;
                }
                float y = ev.getY(index);
                float dy = y - mLastY;
                mLastY = y;
                if (!mPulling && Math.abs(y - mDownY) > mTouchSlop
                        && Math.abs(y - mDownY) > Math.abs(ev.getX(index) - mDownX)) {
                    if (dy > 0 && canPullHeadNow()) {
                        mPulling = true;
                        mState = PULL_HEAD;
                    } else if (dy < 0 && canPullFootNow()) {
                        mPulling = true;
                        mState = PULL_FOOT;
                    }
                    if (mPulling) {
                        cancelAnimation();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mPulling) {
                    float offset = mOffset + dy * RESISTANCE;
                    if (mState == PULL_HEAD && offset <= 0 || mState == PULL_FOOT && offset >= 0) {
                        // pushed back past the start: hand the gesture back to the content
                        setOffset(0);
                        mState = IDLE;
                        mPulling = false;
                        mDownY = y;
                        mDownX = ev.getX(index);
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                        return true;
                    }
                    setOffset(offset);
                    if (mState == PULL_HEAD) {
                        setHeaderText(offset >= delayDist() ? "释放立即刷新" : "下拉刷新", false);
                    } else {
                        setFooterText(-offset >= delayDist() ? "释放立即加载" : "上拉加载更多", false);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        if (mState == PULL_HEAD) {
            if (mOffset >= delayDist()) {
                mState = HEADING;
                setHeaderText("正在刷新...", true);
                animateTo(mBarHeight, null);
                if (mListener != null) {
                    mListener.onHeading(this);
                }
            } else {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mState = IDLE;
                    }
                });
            }
        } else if (mState == PULL_FOOT) {
            if (-mOffset >= delayDist()) {
                mState = FOOTING;
                setFooterText("正在加载...", true);
                animateTo(-mBarHeight, null);
                if (mListener != null) {
                    mListener.onFooting(this);
                }
            } else {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mState = IDLE;
                    }
                });
            }
        }
    }

    private void setHeaderText(String text, boolean busy) {
        mHeaderText.setText(text);
        mHeaderProgress.setVisibility(busy ? VISIBLE : GONE);
    }

    private void setFooterText(String text, boolean busy) {
        mFooterText.setText(text);
        mFooterProgress.setVisibility(busy ? VISIBLE : GONE);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(mOffset);
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            a.removeAllListeners();
            a.cancel();
        }
    }

    private void animateTo(float target, final Runnable end) {
        cancelAnimation();
        if (mOffset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mMain.removeCallbacks(mHideHeader);
        mMain.removeCallbacks(mHideFooter);
        cancelAnimation();
        setOffset(0);
        if (mState != IDLE) {
            mState = IDLE;
            setHeaderText("下拉刷新", false);
            setFooterText("上拉加载更多", false);
        }
        super.onDetachedFromWindow();
    }
}

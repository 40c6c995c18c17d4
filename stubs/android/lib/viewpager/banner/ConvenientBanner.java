/*
 * Stand-in for the maker's lib.viewpager.banner.ConvenientBanner, which can't be had: a ViewPager
 * (getViewPager) with a row of indicator dots over it. It takes any PagerAdapter; one that can loop
 * (AbsBannerPageAdapter, AbsBannerListFragmentAdapter) turns round in a loop after setCanLoop(true).
 * Positions given to setCurrentItem and reported to the OnPageChangeListener are always positions
 * in the data (0..size-1), looping or not. startTurning moves to the next page every so many
 * milliseconds, holding still while a finger is down or the banner is off the window. A page's
 * click is the adapter's own (its item view's click listener).
 */
package lib.viewpager.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.LoopAdapter;

public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        BOTTOM, CENTER_HORIZONTAL
    }

    public enum PageIndicatorOrientation {
        HORIZONTAL
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final ArrayList<ImageView> mDots = new ArrayList<>();
    private int[] mIndicatorRes;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mCanLoop = false;
    private boolean mTurning = false;
    private long mTurningTime;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mTurning || mAdapter == null) {
                return;
            }
            int count = mAdapter.getCount();
            if (count > 1) {
                int current = mViewPager.getCurrentItem();
                if (looping() && current >= count - realCount()) {
                    // near the end of the loop's rounds: jump back to the same page in the middle
                    current = middle() + current % realCount();
                    mViewPager.setCurrentItem(current, false);
                }
                int next = current + 1;
                mViewPager.setCurrentItem(next >= count ? 0 : next, next < count);
            }
            postDelayed(this, mTurningTime);
        }
    };

    private final ViewPager.OnPageChangeListener mInnerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mListener != null) {
                mListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            selectDot(real);
            if (mListener != null) {
                mListener.onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.addOnPageChangeListener(mInnerListener);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        int margin = dp(10);
        lp.setMargins(margin, margin, margin, margin);
        addView(mIndicator, lp);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        if (adapter instanceof LoopAdapter) {
            ((LoopAdapter) adapter).setCanLoop(mCanLoop);
        }
        mViewPager.setAdapter(adapter);
        if (looping()) {
            mViewPager.setCurrentItem(middle(), false);
        }
        selectDot(toReal(mViewPager.getCurrentItem()));
    }

    /**
     * Loops adapters that can loop; others stay as they are.
     */
    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        if (mAdapter instanceof LoopAdapter && ((LoopAdapter) mAdapter).isCanLoop() != canLoop) {
            int real = toReal(mViewPager.getCurrentItem());
            ((LoopAdapter) mAdapter).setCanLoop(canLoop);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(looping() ? middle() + real : real, false);
        }
    }

    /**
     * Shows the page of data position item.
     */
    public void setCurrentItem(int item) {
        if (!looping()) {
            mViewPager.setCurrentItem(item);
            return;
        }
        int real = realCount();
        int current = mViewPager.getCurrentItem();
        int base = current - current % real;
        if (base < real || base > mAdapter.getCount() - 2 * real) {
            mViewPager.setCurrentItem(middle() + item % real, false);
        } else {
            mViewPager.setCurrentItem(base + item % real);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * count dots; res[0] is a dot's drawable, res[1] the current one's.
     */
    public void setPageIndicator(int[] res, int count) {
        mIndicatorRes = res;
        mIndicator.removeAllViews();
        mDots.clear();
        if (res == null || res.length < 2) {
            return;
        }
        Drawable d = ContextCompat.getDrawable(getContext(), res[0]);
        int w = d != null && d.getIntrinsicWidth() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(6);
        int h = d != null && d.getIntrinsicHeight() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(6);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.setMargins(dp(4), dp(4), dp(4), dp(4));
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }
        selectDot(toReal(mViewPager.getCurrentItem()));
    }

    public void setPageIndicatorAlign(PageIndicatorAlign... aligns) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM, 0);
        lp.addRule(CENTER_HORIZONTAL, 0);
        for (PageIndicatorAlign align : aligns) {
            switch (align) {
                case BOTTOM:
                    lp.addRule(ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER_HORIZONTAL:
                    lp.addRule(CENTER_HORIZONTAL);
                    break;
            }
        }
        mIndicator.setLayoutParams(lp);
    }

    public void setPageIndicatorOrientation(PageIndicatorOrientation orientation) {
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setPageIndicatorVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPageIndicatorBacground(int res) {
        mIndicator.setBackgroundResource(res);
    }

    /**
     * Moves to the next page every turningTime ms (after the last, back to the first).
     */
    public void startTurning(long turningTime) {
        mTurningTime = turningTime;
        mTurning = true;
        removeCallbacks(mTurn);
        postDelayed(mTurn, turningTime);
    }

    private boolean looping() {
        return mAdapter instanceof LoopAdapter && ((LoopAdapter) mAdapter).isCanLoop() && realCount() > 1;
    }

    private int realCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter instanceof LoopAdapter ? ((LoopAdapter) mAdapter).getRealCount() : mAdapter.getCount();
    }

    private int middle() {
        return realCount() * (LoopAdapter.LOOP_ROUNDS / 2);
    }

    private int toReal(int position) {
        int real = realCount();
        return real > 0 ? position % real : position;
    }

    private void selectDot(int real) {
        if (mIndicatorRes == null) {
            return;
        }
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(i == real ? mIndicatorRes[1] : mIndicatorRes[0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mTurn);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}

package com.bratetix.iddzb.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.iddzb.R;

import java.util.Random;

import lib.util.DisplayUtil;

/**
 * The floating hearts of likes. Each addHeart puts a heart of a random colour at the bottom centre,
 * pops it in, then floats it to the top along a random S-shaped (cubic Bezier) path while it
 * fades, and removes it when it arrives.
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final int[] HEARTS = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2,
            R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6,
            R.drawable.heart7, R.drawable.heart8};
    /**
     * Hearts are limited to this size (dp), whatever their pictures' size.
     */
    private static final int HEART_DP = 32;

    private final Interpolator[] mInterpolators = {new LinearInterpolator(), new AccelerateInterpolator(),
            new DecelerateInterpolator(), new AccelerateDecelerateInterpolator()};
    private final Random mRandom = new Random();
    private int mWidth;
    private int mHeight;

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * Must run on the main thread. Does nothing while the layout has no size yet.
     */
    public void addHeart() {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        Drawable heart = ContextCompat.getDrawable(getContext(), HEARTS[mRandom.nextInt(HEARTS.length)]);
        int size = DisplayUtil.dip2px(HEART_DP, getContext());
        int hw = size;
        int hh = size;
        if (heart != null && heart.getIntrinsicWidth() > 0 && heart.getIntrinsicHeight() > 0) {
            hw = Math.min(size, heart.getIntrinsicWidth());
            hh = Math.round((float) hw * heart.getIntrinsicHeight() / heart.getIntrinsicWidth());
        }
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(heart);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(hw, hh);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(imageView, params);

        Animator animator = buildAnimator(imageView, hw, hh);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }
        });
        animator.start();
    }

    private Animator buildAnimator(View target, int hw, int hh) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(300);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);

        AnimatorSet all = new AnimatorSet();
        all.playSequentially(enter, buildFloat(target, hw, hh));
        return all;
    }

    /**
     * From the bottom centre to a random point on the top edge; the two control points sit in the
     * lower and the upper half on random sides, which gives the sway.
     */
    private ValueAnimator buildFloat(final View target, int hw, int hh) {
        PointF start = new PointF((mWidth - hw) / 2f, mHeight - hh);
        PointF end = new PointF(mRandom.nextInt(Math.max(1, mWidth - hw)), 0);
        PointF p1 = controlPoint(2, hw);
        PointF p2 = controlPoint(1, hw);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The view sits at the bottom centre; the path is drawn in layout coordinates.
                target.setX(point.x);
                target.setY(point.y);
                target.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.setInterpolator(mInterpolators[mRandom.nextInt(mInterpolators.length)]);
        animator.setDuration(3000);
        return animator;
    }

    /**
     * half 2 is the lower half of the layout, 1 the upper one.
     */
    private PointF controlPoint(int half, int hw) {
        PointF point = new PointF();
        point.x = mRandom.nextInt(Math.max(1, mWidth - hw));
        int range = Math.max(1, mHeight / 2);
        point.y = mRandom.nextInt(range) + (half == 2 ? range : 0);
        return point;
    }

    /**
     * Cubic Bezier curve between the start and end values, through two fixed control points.
     */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private final PointF p1;
        private final PointF p2;

        BezierEvaluator(PointF p1, PointF p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        @Override
        public PointF evaluate(float t, PointF p0, PointF p3) {
            float u = 1 - t;
            PointF point = new PointF();
            point.x = u * u * u * p0.x + 3 * u * u * t * p1.x + 3 * u * t * t * p2.x + t * t * t * p3.x;
            point.y = u * u * u * p0.y + 3 * u * u * t * p1.y + 3 * u * t * t * p2.y + t * t * t * p3.y;
            return point;
        }
    }
}

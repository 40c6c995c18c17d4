/*
 * ViewPager page transform. It shrinks pages as they leave the centre and slides them toward the
 * centre. At position 0 a page is scaled 0.9 with its pivot at its full height. At position ±1 it
 * is scaled 0.5, pivots at 0.6 of its height and moves by ∓0.335 of its width. Beyond ±1 the
 * clamps hold these minimums.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.view.View;

import lib.viewpager.transform.ABaseTransformer;

/**
 * 自定义动画效果
 */
public class MyTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float pivot = 1 - Math.abs(position) * 0.4f;
        if (pivot < 0.6f) {
            pivot = 0.6f;
        }
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * pivot);
        float scalex = 0.9f - Math.abs(position) * 0.4f;
        if (scalex < 0.5f) {
            scalex = 0.5f;
        }
        page.setScaleX(scalex);
        float scaley = 0.9f - Math.abs(position) * 0.4f;
        if (scaley < 0.5f) {
            scaley = 0.5f;
        }
        page.setScaleY(scaley);
        float trans = -0.335f * position * page.getWidth();
        page.setTranslationX(trans);
        page.setAlpha(1);
    }
}

/*
 * Stand-in for the maker's lib.viewpager.transform.ABaseTransformer, which can't be had: a
 * ViewPager.PageTransformer base. Before each call of onTransform the page is put back to plain
 * (no scale, rotation or translation, full alpha, pivot in its centre).
 */
package lib.viewpager.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * position: the page's place relative to the centre, -1 one page to the left, 0 centred, 1 one
     * page to the right.
     */
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setAlpha(1);
        onTransform(page, position);
    }
}

/*
 * Shows a three-page ranking screen inside a ConvenientBanner pager: a weekly list, an event list
 * and a gift list. afterOnCreate builds the three fragments in a fixed order, attaches them
 * through FragmentAdapter and opens page 0. Header tabs jump to a page on click, and the page
 * listener slides and stretches the indicator line and enlarges the selected tab's label. The
 * fragment fields are kept so onDestroy can flag the two EventListFragment pages.
 */
package com.bratetix.iddzb.module.ranking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class RankListActivity extends BaseActivity {

    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.weekRL)
    private RelativeLayout weekRL;
    @Inject(R.id.eventRL)
    private RelativeLayout eventRL;

    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_event)
    private TextView tv_event;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.topLine)
    private LinearLayout topLine;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    private WeekListFragment mWeekFragment;
    private EventListFragment mEventFragment;
    private EventListFragment mGiftFragment;

    private FragmentAdapter mFAdapter;

    /**
     * These defaults are overwritten in afterOnCreate with pixel values from dimension resources,
     * so both are treated as pixels.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 16;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_ranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        eventRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        weekRL.setOnClickListener(this);
        backRL.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Move and stretch the indicator line along with the pager scroll
                float val = position + positionOffset;
                // val is the fractional page index. For example, halfway from page 1 to page 2,
                // val is 1.5, so the line moves 0.75 times DisplayUtil.getViewDistX(giftRL,
                // weekRL) and its scale becomes 0.5 * 1.5 + 1 = 1.75. At page 0 with no offset,
                // the translation is 0 and the scale is 1.
                topLine.setTranslationX(DisplayUtil.getViewDistX(giftRL, weekRL) / 2f * val);
                topLine.setScaleX(0.5f * val + 1);
            }

            @Override
            public void onPageSelected(int position) {
                // Label sizes change only here, when the pager reports a selected page.
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three tabs map to pager indices 0, 1 and 2 through the show methods, and back closes
        // the screen.
        switch (v.getId()) {
            case R.id.eventRL:
                showEventFragment();
                break;
            case R.id.giftRL:
                showGiftFragment();
                break;
            case R.id.weekRL:
                showWeekFragment();
                break;
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mWeekFragment = new WeekListFragment();
        // The argument is 1 for the event list and 0 for the gift list. The order in which the
        // fragments are added fixes their pager positions (week 0, event 1, gift 2), which
        // onClick, the show methods and changeTopTextSize all rely on.
        mEventFragment = new EventListFragment(1);
        mGiftFragment = new EventListFragment(0);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mWeekFragment);
        fragments.add(mEventFragment);
        fragments.add(mGiftFragment);
        mFAdapter = new FragmentAdapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(mFAdapter);
        // There are only three pages, so a limit of 3 keeps every page alive once created instead
        // of letting the pager drop distant ones.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

        // getDimension returns pixels, which is why changeTopTextSize passes COMPLEX_UNIT_PX.
        textSizeNormal = getResources().getDimension(R.dimen.main_rank_top_text_nomal);
        textSizeLarge = getResources().getDimension(R.dimen.main_rank_top_text_large);

        showWeekFragment();
    }

    private void changeTopTextSize(int position) {
        // All labels are reset to normal first, so only one stays large. A position outside 0 to 2
        // leaves all three normal.
        tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        switch (position) {
            case 0:
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 1:
                tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 2:
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
        }
    }

    /**
     * Each show method selects a fixed pager index matching the fragment order set in
     * afterOnCreate.
     */
    private void showWeekFragment() {
        if (mWeekFragment == null) {
            mWeekFragment = new WeekListFragment();
        }
        cb_banner.setCurrentItem(0);
    }

    private void showEventFragment() {
        if (mEventFragment == null) {
            mEventFragment = new EventListFragment(1);
        }
        cb_banner.setCurrentItem(1);
    }

    private void showGiftFragment() {
        if (mGiftFragment == null) {
            mGiftFragment = new EventListFragment(0);
        }
        cb_banner.setCurrentItem(2);
    }

    @Override
    protected void onDestroy() {
        // Only the two EventListFragment pages get the isDestory flag, and it is set before
        // super.onDestroy runs.
        if (mEventFragment != null) {
            mEventFragment.isDestory = true;
        }
        if (mGiftFragment != null) {
            mGiftFragment.isDestory = true;
        }
        super.onDestroy();
    }

    /**
     * Adds nothing to BaseFragmentAdapter; it only passes the activity, its support
     * FragmentManager and the fragment list through.
     */
    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

        public FragmentAdapter(Context c, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(c, fm, fragments);
        }
    }
}

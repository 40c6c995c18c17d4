/*
 * Shows three ranking lists as pages of a ConvenientBanner, starting on the month page. The lists
 * are fragments of type 0, 1 and 2 for the day, month and total tabs. Tapping a tab jumps to its
 * page, and scrolling slides and squashes the iv_banyuan indicator under the tabs. The user id
 * from the "userinfo" extra goes into each fragment's arguments at creation and is pushed again
 * through notifyUser when a new intent arrives.
 */
package com.bratetix.iddzb.module.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class ContributionListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;


    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;
    /**
     * User id read from the "userinfo" extra; the fragment bundles copy whatever value it holds
     * when afterOnCreate runs.
     */
    private String mUserId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_contributionlist);
    }

    /**
     * The title is the point name from the stored config followed by a fixed suffix.
     */
    @Override
    protected void initViews() {
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // now is the fractional page, so the indicator has zero offset on the middle page and
            // moves one tab distance per page: minus one on page 0 and plus one on page 2. That
            // distance is what getViewDistX gives for the month and day tabs. The height scale
            // abs(0.5 - offset) * 2 is 1 at rest, drops to 0 halfway between pages and returns to
            // 1. The bottom pivot keeps the indicator on its lower edge while it shrinks.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float now = position + positionOffset;
                iv_banyuan.setTranslationX((now - 1) * DisplayUtil.getViewDistX(tv_month, tv_day));
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_month:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_total:
                cb_banner.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mUserId = intent.getStringExtra("userinfo");
    }

    /**
     * Relies on afterOnCreate having built the three fragments; each one is told about the new
     * user id instead of being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userinfo");
        mDayFragment.notifyUser(mUserId);
        mMonthFragment.notifyUser(mUserId);
        mTotalFragment.notifyUser(mUserId);
    }

    /**
     * Positions 0, 1 and 2 in the list match the tab positions used in onClick. An offscreen limit
     * of 3 keeps all three pages alive, so switching tabs does not rebuild them.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mDayFragment = new RankListFragment();
        Bundle daybundle = new Bundle();
        daybundle.putInt("type", 0);
        daybundle.putString("userinfo", mUserId);
        mDayFragment.setArguments(daybundle);

        mMonthFragment = new RankListFragment();
        Bundle monthbundle = new Bundle();
        monthbundle.putInt("type", 1);
        monthbundle.putString("userinfo", mUserId);
        mMonthFragment.setArguments(monthbundle);

        mTotalFragment = new RankListFragment();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("type", 2);
        totalbundle.putString("userinfo", mUserId);
        mTotalFragment.setArguments(totalbundle);

        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        cb_banner.setCurrentItem(1);
        cb_banner.getViewPager().setOffscreenPageLimit(3);
    }

    /**
     * Adds nothing to BaseFragmentAdapter; it only fixes the fragment type to RankListFragment.
     */
    private class Adapter extends BaseFragmentAdapter<RankListFragment> {


        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}

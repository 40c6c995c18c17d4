/*
 * Hosts the spending ranking with day, week and all-time tabs, each backed by its own
 * TuhaoRankListChildFragment shown in R.id.framelayout. The day tab opens first. Each show method
 * creates its child on first use and reuses it on later switches, marks only its own tab selected
 * and hands the child to the custom FragmentManager. destroy() flags every created child so that
 * its pending pull-view messages are dropped.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * 土豪榜Fragment
 */
public class TuhaoRankListFragment extends BaseFragment {

    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_total)
    private TextView tv_total;

    private FragmentManager mFragmentManager;
    private TuhaoRankListChildFragment mDayFragment;
    private TuhaoRankListChildFragment mWeekFragment;
    private TuhaoRankListChildFragment mAllFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_zhuboranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The fragment itself handles these clicks and routes them by view id in onClick.
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_total.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_day:// 日排行
                showDay();
                break;
            case R.id.tv_total:// 累积
                showAll();
                break;
            case R.id.tv_week:// 周排行
                showWeek();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The manager has to exist before showDay runs, because every show method uses it.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDay();
    }

    private void showDay() {
        if (mDayFragment == null) {
            // Created once and kept, so switching back to this tab hands the same instance to the
            // manager again.
            mDayFragment = new TuhaoRankListChildFragment(TuhaoRankListChildFragment.DAYRANK);
        }
        tv_day.setSelected(true);
        tv_week.setSelected(false);
        tv_total.setSelected(false);
        mFragmentManager.showChildFragment(mDayFragment);
    }

    private void showWeek() {
        if (mWeekFragment == null) {
            mWeekFragment = new TuhaoRankListChildFragment(TuhaoRankListChildFragment.WEEKRANK);
        }
        tv_day.setSelected(false);
        tv_week.setSelected(true);
        tv_total.setSelected(false);
        mFragmentManager.showChildFragment(mWeekFragment);
    }

    private void showAll() {
        if (mAllFragment == null) {
            mAllFragment = new TuhaoRankListChildFragment(TuhaoRankListChildFragment.TOTALRANK);
        }
        tv_day.setSelected(false);
        tv_week.setSelected(false);
        tv_total.setSelected(true);
        mFragmentManager.showChildFragment(mAllFragment);
    }

    /**
     * Children that were never created stay null and are skipped.
     */
    public void destroy() {
        if (mDayFragment != null) {
            mDayFragment.isDestroy = true;
        }
        if (mWeekFragment != null) {
            mWeekFragment.isDestroy = true;
        }
        if (mAllFragment != null) {
            mAllFragment.isDestroy = true;
        }
    }
}

/*
 * Hosts three ZhuboRankListChildFragment instances, for day, week and all-time rankings, behind
 * three tab labels in a single container. Each child is created the first time its tab is chosen
 * and is then reused. Only the current tab's label is marked selected. destroy marks every created
 * child, so their pending pull-finish messages are ignored.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

public class ZhuboRankListFragment extends BaseFragment {
    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.tv_week)
    private TextView tv_week;

    private FragmentManager mFragmentManager;
    private ZhuboRankListChildFragment mDayFragment;
    private ZhuboRankListChildFragment mWeekFragment;
    private ZhuboRankListChildFragment mAllFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_zhuboranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_total.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_day:
                showDay();
                break;
            case R.id.tv_total:
                showAll();
                break;
            case R.id.tv_week:
                showWeek();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The container must be set up before showDay, which makes the day list the default tab.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDay();
    }

    /**
     * Creates the day child on first use, marks only the day label selected and shows the child
     * through the fragment manager; showWeek and showAll follow the same steps.
     */
    private void showDay() {
        if (mDayFragment == null) {
            mDayFragment = new ZhuboRankListChildFragment(ZhuboRankListChildFragment.DAYRANK);
        }
        tv_day.setSelected(true);
        tv_week.setSelected(false);
        tv_total.setSelected(false);
        mFragmentManager.showChildFragment(mDayFragment);
    }

    private void showWeek() {
        if (mWeekFragment == null) {
            mWeekFragment = new ZhuboRankListChildFragment(ZhuboRankListChildFragment.WEEKRANK);
        }
        tv_day.setSelected(false);
        tv_week.setSelected(true);
        tv_total.setSelected(false);
        mFragmentManager.showChildFragment(mWeekFragment);
    }

    private void showAll() {
        if (mAllFragment == null) {
            mAllFragment = new ZhuboRankListChildFragment(ZhuboRankListChildFragment.TOTALRANK);
        }
        tv_day.setSelected(false);
        tv_week.setSelected(false);
        tv_total.setSelected(true);
        mFragmentManager.showChildFragment(mAllFragment);
    }

    /**
     * Sets isDestroy on the children that exist; tabs never opened leave their field null and are
     * skipped.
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

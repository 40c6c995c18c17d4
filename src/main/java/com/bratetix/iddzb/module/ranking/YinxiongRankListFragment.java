/*
 * Hosts three ranking tabs (day, week and all) above a frame where one child list is shown at a
 * time. A tab click creates that period's child fragment the first time only, moves the iv_banyuan
 * indicator under the tab, and shows the child through the FragmentManager bound to
 * R.id.framelayout. Created children are kept, so switching back reuses their loaded lists.
 * destroy() marks every created child so its pending pull-finish messages are ignored.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

import lib.util.DisplayUtil;

public class YinxiongRankListFragment extends BaseFragment {

    private FragmentManager mFragmentManager;

   @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;
    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_total)
    private TextView tv_total;

    /**
     * Each child stays null until its tab is first shown, and is then reused.
     */
    private YinxiongRankListChildFragment mDayFragment;
    private YinxiongRankListChildFragment mAllFragment;
    private YinxiongRankListChildFragment mWeekFragment;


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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_day:
                showDay();
                break;
            case R.id.tv_week:
                showWeek();
                break;
            case R.id.tv_total:
                showAll();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The manager must exist before showDay, which uses it to display the day tab initially.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDay();
    }

    private void showDay() {
        if (mDayFragment == null) {
            mDayFragment = new YinxiongRankListChildFragment(YinxiongRankListChildFragment.DAYRANK);
        }
        // The indicator offset is the tab index times the horizontal distance between the week and
        // day labels: day 0×, week 1×, total 2×. With evenly spaced labels, this puts it under
        // each tab.
        iv_banyuan.setTranslationX(0 * DisplayUtil.getViewDistX(tv_week, tv_day));
        mFragmentManager.showChildFragment(mDayFragment);
    }

    private void showWeek() {
        if (mWeekFragment == null) {
            mWeekFragment = new YinxiongRankListChildFragment(YinxiongRankListChildFragment.WEEKRANK);
        }
        iv_banyuan.setTranslationX(1 * DisplayUtil.getViewDistX(tv_week, tv_day));
        mFragmentManager.showChildFragment(mWeekFragment);
    }

    private void showAll() {
        if (mAllFragment == null) {
            mAllFragment = new YinxiongRankListChildFragment(YinxiongRankListChildFragment.TOTALRANK);
        }
        iv_banyuan.setTranslationX(2 * DisplayUtil.getViewDistX(tv_week, tv_day));
        mFragmentManager.showChildFragment(mAllFragment);
    }

    /**
     * Sets isDestroy on each child created so far, so its Handler drops later pull-finish
     * messages; children never shown are skipped.
     */
    public void destroy(){
        if(mDayFragment!=null){mDayFragment.isDestroy=true;}
        if(mWeekFragment!=null){mWeekFragment.isDestroy=true;}
        if(mAllFragment!=null){mAllFragment.isDestroy=true;}

    }
}

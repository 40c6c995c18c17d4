/*
 * Hosts four ranking tabs over one fragment container and switches between them on header clicks.
 * afterOnCreate must set up the container manager before showing the first tab, since every show
 * method hands its fragment to mFragmentManager. Each show method creates its fragment on first
 * use and keeps it for later clicks. It also moves the indicator line under the tab and enlarges
 * that tab's label while resetting the others. onDestroy acts only on the fragments that were
 * actually created.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

import lib.util.DisplayUtil;

public class NewRankListActivity extends BaseActivity {

    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.zhuboRL)
    private RelativeLayout zhuboRL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.tuhaoRL)
    private RelativeLayout tuhaoRL;
    @Inject(R.id.yinxiongRL)
    private RelativeLayout yinxiongRL;

    @Inject(R.id.topLine)
    private LinearLayout topLine;

    @Inject(R.id.tv_zhubo)
    private TextView tv_zhubo;
    @Inject(R.id.tv_tuhao)
    private TextView tv_tuhao;
    @Inject(R.id.tv_yinxiong)
    private TextView tv_yinxiong;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;

    /**
     * Created lazily by the show methods and then reused, so switching tabs returns to the same
     * instance. A null field means that tab was never opened.
     */
    private ZhuboRankListFragment mZhuboFragment;
    private TuhaoRankListFragment mTuhaoFragment;
    private Yinxiong2ListFragment mYinxiongFragment;
    private EventListFragment mGiftFragment;

    private FragmentManager mFragmentManager;

    /**
     * Label sizes in sp: the selected tab uses textSizeLarge and the rest use textSizeNormal.
     */
    private float textSizeLarge = 16;
    private float textSizeNormal = 15;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_newranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        zhuboRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        tuhaoRL.setOnClickListener(this);
        yinxiongRL.setOnClickListener(this);
        backRL.setOnClickListener(this);
    }

    /**
     * One click handler is registered on all five header views in onSetListener. The back view
     * closes the activity, and each tab view shows its fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
            case R.id.zhuboRL:
                showZhuboFragment();
                break;
            case R.id.tuhaoRL:
                showTuhaoFragment();
                break;
            case R.id.yinxiongRL:
                showYinxiongFragment();
                break;
            case R.id.giftRL:
                showGiftFragment();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must be built before showZhuboFragment, which passes its fragment to this manager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showZhuboFragment();
    }

    /**
     * Tab indexes 0 to 3 map to zhubo, tuhao, yinxiong and gift. Any other index leaves all four
     * labels at the normal size.
     */
    private void changeTopTextSize(int position) {
        tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        switch (position) {
            case 0:
                tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
                break;
            case 1:
                tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
                break;
            case 2:
                tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
                break;
            case 3:
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
                break;
        }
    }

    private void showZhuboFragment() {
        if (mZhuboFragment == null) {
            mZhuboFragment = new ZhuboRankListFragment();
        }
        float lineTranslateX = 0 * (DisplayUtil.getViewDistX(giftRL, zhuboRL) / 3f);
        topLine.setTranslationX(lineTranslateX);
        tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
        tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        mFragmentManager.showFragment(mZhuboFragment);
    }

    private void showTuhaoFragment() {
        if (mTuhaoFragment == null) {
            mTuhaoFragment = new TuhaoRankListFragment();
        }
        // Index 1 shifts the line by one third of the measured distance.
        float lineTranslateX = 1 * (DisplayUtil.getViewDistX(giftRL, zhuboRL) / 3f);
        topLine.setTranslationX(lineTranslateX);
        tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
        tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        mFragmentManager.showFragment(mTuhaoFragment);
    }

    private void showYinxiongFragment() {
        if (mYinxiongFragment == null) {
            mYinxiongFragment = new Yinxiong2ListFragment();
        }
        float lineTranslateX = 2 * (DisplayUtil.getViewDistX(giftRL, zhuboRL) / 3f);
        topLine.setTranslationX(lineTranslateX);
        tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);

        mFragmentManager.showFragment(mYinxiongFragment);
    }

    private void showGiftFragment() {
        if (mGiftFragment == null) {
            // The gift tab is filled by an EventListFragment constructed with 0.
            mGiftFragment = new EventListFragment(0);
        }
        float lineTranslateX = 3 * (DisplayUtil.getViewDistX(giftRL, zhuboRL) / 3f);
        topLine.setTranslationX(lineTranslateX);
        tv_zhubo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_tuhao.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_yinxiong.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge);
        mFragmentManager.showFragment(mGiftFragment);
    }

    /**
     * Runs before super.onDestroy. Two fragments are torn down via destroy(); the other two only
     * get isDestory set, which handlers checking the flag use to skip view work.
     */
    @Override
    protected void onDestroy() {
        if (mZhuboFragment != null) {
            mZhuboFragment.destroy();
        }
        if (mTuhaoFragment != null) {
            mTuhaoFragment.destroy();
        }
        if (mYinxiongFragment != null) {
            mYinxiongFragment.isDestory = true;
        }
        if (mGiftFragment != null) {
            mGiftFragment.isDestory = true;
        }
        super.onDestroy();
    }
}

/*
 * Hosts a three-page shop screen in a swipeable banner, with three tab labels kept in step with
 * the current page. Tapping a label moves the banner through the selecte* methods, and swipes
 * reach the onSelected* methods through the page-change listener, which marks exactly one label as
 * selected. The starting page comes from the "position" intent extra read in onGetIntent and
 * applied in afterOnCreate. afterOnCreate also builds the fragment list, whose order (0, 1, 2)
 * every index check here relies on. The activity registers with the default EventBus after
 * creation and unregisters in onDestroy.
 */
package com.bratetix.iddzb.module.found.shop;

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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.found.shop.lianghao.LianghaoListFragment;
import com.bratetix.iddzb.module.found.shop.vip.VipListFragment;
import com.bratetix.iddzb.module.found.shop.zuojia.ZuojiaListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;

public class DaoJuShopActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_zuojia)
    private TextView tv_zuojia;
    @Inject(R.id.tv_lianghao)
    private TextView tv_lianghao;
    @Inject(R.id.tv_vip)
    private TextView tv_vip;

    @Inject(R.id.cb_shop)
    private ConvenientBanner cb_shop;

    private VipListFragment mVipListFragment;
    private ZuojiaListFragment mZuojiaListFragment;
    private LianghaoListFragment mLianghaoListFragment;
    /**
     * Start page index from the intent, 0 when the extra is absent; values 0 to 2 map to the three
     * pages.
     */
    int positon = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_daojushop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_zuojia.setOnClickListener(this);
        tv_lianghao.setOnClickListener(this);
        tv_vip.setOnClickListener(this);
        // Keeps the label highlighting in step with swipes; any position other than 0 or 1
        // highlights the third label.
        cb_shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    onSelectedZuojia();
                } else if (position == 1) {
                    onSelectedLianghao();
                } else {
                    onSelectedVIP();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Label taps only move the banner; the highlight then follows through onPageSelected.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_zuojia:
                selecteZuojia();
                break;
            case R.id.tv_lianghao:
                selecteLianghao();
                break;
            case R.id.tv_vip:
                selecteVIP();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        positon = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        mZuojiaListFragment = new ZuojiaListFragment();
        mLianghaoListFragment = new LianghaoListFragment();
        mVipListFragment = new VipListFragment();
        // Insertion order defines page indices 0, 1 and 2, which the selecte* and onSelected*
        // methods and the position checks below use.
        fragments.add(mZuojiaListFragment);
        fragments.add(mLianghaoListFragment);
        fragments.add(mVipListFragment);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_shop.setAdapter(adapter);
        // A limit of 3 covers every other page of the three, so no list fragment is destroyed and
        // rebuilt when switching.
        cb_shop.getViewPager().setOffscreenPageLimit(3);

        // The highlight is set directly as well, because moving to the page already shown (for
        // example 0 on first display) need not fire onPageSelected. Any other value, for example
        // 5, skips every branch and leaves no label highlighted.
        if (positon == 0) {
            selecteZuojia();
            onSelectedZuojia();
        } else if (positon == 1) {
            selecteLianghao();
            onSelectedLianghao();
        } else if (positon == 2) {
            selecteVIP();
            onSelectedVIP();
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void onSelectedZuojia() {
        tv_zuojia.setSelected(true);
        tv_lianghao.setSelected(false);
        tv_vip.setSelected(false);
    }

    private void onSelectedLianghao() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(true);
        tv_vip.setSelected(false);
    }

    private void onSelectedVIP() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(false);
        tv_vip.setSelected(true);
    }

    private void selecteZuojia() {
        cb_shop.setCurrentItem(0);
    }

    private void selecteLianghao() {
        cb_shop.setCurrentItem(1);
    }

    private void selecteVIP() {
        cb_shop.setCurrentItem(2);
    }

    /**
     * Only forwards the context, manager and fragment list to the shared adapter base.
     */
    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context c, FragmentManager fm, ArrayList<BaseFragment> mList) {
            super(c, fm, mList);
        }
    }
}

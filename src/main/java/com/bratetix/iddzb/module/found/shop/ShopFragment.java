/*
 * Two-page shop tab inside a fragment: a banner pager holds two list fragments, and two labels
 * mirror which page is current. Label taps call selecte* to move the pager, and page-change
 * callbacks call onSelected* to update the highlights, so the pager alone decides the selected
 * state. The nested pages use the child fragment manager, and startup always opens page 0.
 */
package com.bratetix.iddzb.module.found.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.found.shop.lingqiangtai.LingJiangListFragment;
import com.bratetix.iddzb.module.found.shop.shiwu.ShiWuListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class ShopFragment extends BaseFragment  {

    @Inject(R.id.tv_zuojia)
    private TextView tv_zuojia;
    @Inject(R.id.tv_lianghao)
    private TextView tv_lianghao;

    @Inject(R.id.cb_shop)
    private ConvenientBanner cb_shop;

    /**
     * Index 0 holds the ShiWu list and index 1 the LingJiang list, whatever the field names
     * suggest.
     */
    private ShiWuListFragment mZuojiaListFragment;
    private LingJiangListFragment mLianghaoListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_zuojia.setOnClickListener(this);
        tv_lianghao.setOnClickListener(this);
        // Positions 0 and 1 each highlight one label; any other position clears both.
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
        switch (v.getId()) {
            case R.id.tv_zuojia:
                selecteZuojia();
                break;
            case R.id.tv_lianghao:
                selecteLianghao();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        mZuojiaListFragment = new ShiWuListFragment();
        mLianghaoListFragment = new LingJiangListFragment();
        fragments.add(mZuojiaListFragment);
        fragments.add(mLianghaoListFragment);

        // The child fragment manager is used because these pages live inside this fragment rather
        // than directly in the activity.
        ShopFragment.Adapter adapter = new ShopFragment.Adapter(getActivity(), getChildFragmentManager(), fragments);
        cb_shop.setAdapter(adapter);
        // A limit of 2 keeps the other page retained, so neither list is rebuilt on switching.
        cb_shop.getViewPager().setOffscreenPageLimit(2);

        // The highlight is applied directly because setting page 0 while it is already shown need
        // not trigger onPageSelected.
        selecteZuojia();
        onSelectedZuojia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onSelectedZuojia() {
        tv_zuojia.setSelected(true);
        tv_lianghao.setSelected(false);
    }

    private void onSelectedLianghao() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(true);
    }

    /**
     * Leaves no label selected; reached only from the fallback branch of the page-change listener.
     */
    private void onSelectedVIP() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(false);
    }

    private void selecteZuojia() {
        cb_shop.setCurrentItem(0);
    }

    private void selecteLianghao() {
        cb_shop.setCurrentItem(1);
    }


    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context c, FragmentManager fm, ArrayList<BaseFragment> mList) {
            super(c, fm, mList);
        }
    }
}

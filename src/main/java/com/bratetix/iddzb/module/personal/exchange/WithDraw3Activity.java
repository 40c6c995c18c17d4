/*
 * Shows two point fragments as swipeable pages inside a banner pager, with a header offering back,
 * a withdrawal history screen and a phone call to the configured service number. afterOnCreate
 * builds both fragments, hands them to a fragment adapter and installs that adapter and a page
 * transformer on the banner's ViewPager.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

import java.util.ArrayList;

import lib.util.SysUtil;
import lib.viewpager.banner.ConvenientBanner;

public class WithDraw3Activity extends BaseActivity {


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_withdrawrecord)
    private TextView tv_withdrawrecord;
    @Inject(R.id.iv_kefu)
    private ImageView iv_kefu;
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    /**
     * Both fragments are created in afterOnCreate, and the order in which they are added to the
     * list is the order of the pages.
     */
    private ZhiboPointFragment mZhiboPointFragment;
    private XingtanPointFragment mXingtanPointFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdraw3);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        iv_back.setOnClickListener(this);
        iv_kefu.setOnClickListener(this);
        tv_withdrawrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_withdrawrecord:
                startActivity(WithDrawRecordActivity.class);
                break;
            case R.id.iv_kefu:
                // The number is read from the preference-stored config on each click, so a later
                // config update takes effect without reopening the screen.
                SysUtil.callPhone(this, App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER());
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ArrayList<BaseFragment> fragmentsList = new ArrayList<>();
        mZhiboPointFragment = new ZhiboPointFragment();
        mXingtanPointFragment = new XingtanPointFragment();
        fragmentsList.add(mZhiboPointFragment);
        fragmentsList.add(mXingtanPointFragment);
        Adapter mAdapter = new Adapter(this, getSupportFragmentManager(), fragmentsList);

        cb_banner.setAdapter(mAdapter);
        // With two pages, a limit of 2 pages kept on each side of the current one means neither
        // fragment is torn down while swiping back and forth.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.getViewPager().setPageTransformer(true, new MyTransformer());
    }

    /**
     * Adds nothing to BaseFragmentAdapter; it only fixes the element type to BaseFragment.
     */
    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context c, FragmentManager fm, ArrayList<BaseFragment> list) {
            super(c, fm, list);
        }
    }
}

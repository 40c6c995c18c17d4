/*
 * Hosts two pages in a ConvenientBanner, MyTuiguangUerFragment at position 0 and
 * YongjinRecordFragment at position 1, under two tab labels with a sliding underline. The "type"
 * intent extra chooses the starting page. Label clicks move the banner, and page changes move the
 * underline and the label selection. tv_charge goes with page 0 and tv_send with page 1.
 */
package com.bratetix.iddzb.module.personal.mine;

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

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class MyYongjinRecordActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_charge)
    private TextView tv_charge;
    @Inject(R.id.underline)
    private View underline;
    /**
     * Starting page from the "type" extra, defaulting to 0. A value other than 0 or 1 leaves both
     * labels unselected at start.
     */
    private int index = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_yongjinrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional page position, e.g. page 0 at offset 0.5 gives 0.5, which moves the
                // underline half the distance between the two labels.
                float now = position + positionOffset;
                underline.setTranslationX(DisplayUtil.getViewDistX(tv_send, tv_charge) * now);
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        onChargeSelected();
                        break;
                    case 1:
                        onSendSelected();
                        break;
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_charge:
                cb_banner.setCurrentItem(0);
                break;

        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        index = intent.getIntExtra("type", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        MyTuiguangUerFragment tuiguangFragment = new MyTuiguangUerFragment();
        YongjinRecordFragment yongjinRecordFragment = new YongjinRecordFragment();
        fragments.add(tuiguangFragment);
        fragments.add(yongjinRecordFragment);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // With two pages and a limit of 2, the ViewPager keeps both fragments alive, so switching
        // tabs does not rebuild the list or reload it.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(index);
        // The label selection is set directly here as well, so the labels match the starting page
        // from the first frame.
        switch (index) {
            case 0:
                onChargeSelected();
                break;
            case 1:
                onSendSelected();
                break;
        }
    }

    private void onChargeSelected() {
        tv_charge.setSelected(true);
        tv_send.setSelected(false);
    }

    private void onSendSelected() {

        tv_charge.setSelected(false);
        tv_send.setSelected(true);
    }

    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}

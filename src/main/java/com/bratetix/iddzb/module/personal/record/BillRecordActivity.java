/*
 * Hosts four record pages in a swipeable pager with a tab row above it: charge, send, receive and
 * game, at indexes 0 to 3. Clicking a tab moves the pager. A page change highlights the matching
 * tab, and swiping slides an underline along with the pages. The starting page comes from the
 * intent's "type" extra, which onGetIntent reads before afterOnCreate builds the pages. The
 * fragment list, onClick and both switch statements must all keep this same index order.
 */
package com.bratetix.iddzb.module.personal.record;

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

public class BillRecordActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    @Inject(R.id.tv_charge)
    private TextView tv_charge;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.underline)
    private View underline;


    /**
     * The starting page index taken from the intent; it is 0 when the extra is absent.
     */
    private int index = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_billrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

        // The activity itself handles clicks on the back button and all four tabs, and onClick
        // tells them apart by view id.
        iv_back.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_game.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // now is the fractional page on screen, e.g. 1.5 when halfway from page 1 to page
                // 2.
                float now = position + positionOffset;
                // The underline moves one tab spacing per page, measured as the distance between
                // the send and charge tabs, and has zero offset on page 1. Page 0 gives -1 ×
                // spacing and page 2 gives +1 × spacing. It therefore lines up only if its
                // laid-out position is under the page 1 tab and the tabs are evenly spaced.
                underline.setTranslationX((now - 1) * DisplayUtil.getViewDistX(tv_send, tv_charge));
            }

            @Override
            public void onPageSelected(int position) {
                // Tab highlighting changes only when a page is reported as selected, not during
                // the swipe.
                switch (position) {
                    case 0:
                        onChargeSelected();
                        break;
                    case 1:
                        onSendSelected();
                        break;
                    case 2:
                        onReceiveSelected();
                        break;
                    case 3:
                        onGameSelected();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_charge:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_receive:
                cb_banner.setCurrentItem(2);
                break;
            case R.id.tv_game:
                cb_banner.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // Any int is stored. Values outside 0 to 3 match no case in afterOnCreate's switch, so no
        // tab is highlighted at start.
        index = intent.getIntExtra("type", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        ChargeRecordFragment crf = new ChargeRecordFragment();
        SendGiftRecordFragment srf = new SendGiftRecordFragment();
        ReceiveGiftRecordFragment rrf = new ReceiveGiftRecordFragment();
        GameRecordFragment grf = new GameRecordFragment();
        // The add order fixes each page's index and must match the tab mapping in onClick and
        // onPageSelected.
        fragments.add(crf);
        fragments.add(srf);
        fragments.add(rrf);
        fragments.add(grf);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // A limit of 4 covers the three other pages, so the ViewPager keeps all four fragments
        // alive while swiping instead of recreating them.
        cb_banner.getViewPager().setOffscreenPageLimit(4);
        cb_banner.setCurrentItem(index);
        // Sets the starting tab highlight directly instead of waiting for the page-change
        // listener.
        switch (index) {
            case 0:
                onChargeSelected();
                break;
            case 1:
                onSendSelected();
                break;
            case 2:
                onReceiveSelected();
                break;
            case 3:
                onGameSelected();
                break;
        }
    }

    /**
     * Each of these four helpers selects exactly one tab and clears the other three.
     */
    private void onChargeSelected() {
        tv_charge.setSelected(true);
        tv_send.setSelected(false);
        tv_receive.setSelected(false);
        tv_game.setSelected(false);
    }

    private void onSendSelected() {
        tv_charge.setSelected(false);
        tv_send.setSelected(true);
        tv_receive.setSelected(false);
        tv_game.setSelected(false);
    }

    private void onReceiveSelected() {
        tv_charge.setSelected(false);
        tv_send.setSelected(false);
        tv_receive.setSelected(true);
        tv_game.setSelected(false);
    }

    private void onGameSelected() {
        tv_charge.setSelected(false);
        tv_send.setSelected(false);
        tv_receive.setSelected(false);
        tv_game.setSelected(true);
    }

    /**
     * Adds nothing to BaseFragmentAdapter beyond fixing the fragment type to BaseFragment.
     */
    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}

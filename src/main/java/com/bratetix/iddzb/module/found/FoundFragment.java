/*
 * Hosts three switchable child pages inside R.id.framelayout, plus a publish button. Clicks on the
 * three labels go through onClick to one of three selectors. Each selector marks only its own
 * label as selected and shows the publish icon only for the dynamic page. It creates its child
 * fragment on first use, keeps it for later switches, and passes it to the FragmentManager built
 * by initFragmentManager. The dynamic page is the default, shown once afterOnCreate has built that
 * manager; the manager must exist before any selector runs.
 */
package com.bratetix.iddzb.module.found;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.found.dynamic.DynamicListFragment;
import com.bratetix.iddzb.module.found.dynamic.PublishActivity;
import com.bratetix.iddzb.module.found.game.GameListFragment;
import com.bratetix.iddzb.module.found.shop.ShopFragment;

import org.greenrobot.eventbus.EventBus;

public class FoundFragment extends BaseFragment {

    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;
    @Inject(R.id.tv_market)
    private TextView tv_market;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.iv_publish)
    private ImageView iv_publish;

    /**
     * Child pages start null and are created on first selection, then reused, so switching tabs
     * keeps the same instance.
     */
    private DynamicListFragment mDynamicListFragment;
    private ShopFragment mShopFragment;
    private GameListFragment mGameListFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_found);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_dynamic.setOnClickListener(this);
        tv_market.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so EventBus holds this fragment only
        // between these two callbacks.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Built before onDynamicSelected because every selector passes its page to
        // mFragmentManager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        onDynamicSelected();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dynamic:
                onDynamicSelected();
                break;
            case R.id.tv_market:
                onMarketSelected();
                break;
            case R.id.tv_game:
                onGameSelected();
                break;
            case R.id.iv_publish:
                startActivity(PublishActivity.class);
                break;
        }
    }

    private void onDynamicSelected() {
        tv_dynamic.setSelected(true);
        tv_market.setSelected(false);
        tv_game.setSelected(false);
        // The publish icon is visible only on this page; the other two selectors set it INVISIBLE,
        // which still keeps its layout space.
        iv_publish.setVisibility(View.VISIBLE);
        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment();
        }
        mFragmentManager.showChildFragment(mDynamicListFragment);
    }

    private void onMarketSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(true);
        tv_game.setSelected(false);
        iv_publish.setVisibility(View.INVISIBLE);
        if (mShopFragment == null) {
            mShopFragment = new ShopFragment();
        }
        mFragmentManager.showChildFragment(mShopFragment);
    }

    private void onGameSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(true);
        iv_publish.setVisibility(View.INVISIBLE);
        if (mGameListFragment == null) {
            mGameListFragment = new GameListFragment();
        }
        mFragmentManager.showChildFragment(mGameListFragment);
    }

}

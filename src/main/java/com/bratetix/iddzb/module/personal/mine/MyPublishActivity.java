/*
 * Hosts a DynamicListFragment built for the signed-in user's id inside R.id.framelayout, and lets
 * the iv_mode button switch that fragment between two display modes. afterOnCreate creates the
 * app's FragmentManager before showing the fragment, which needs it. The back arrow finishes the
 * activity.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.found.dynamic.DynamicListFragment;

public class MyPublishActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;
    private FragmentManager mFragmentManager;
    private DynamicListFragment mDynamicListFragment;

    /**
     * Tracks which mode the fragment was last switched to, so the icon can follow. It starts false
     * and flips only when changeMode is called.
     */
    private boolean isGrid = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mypublish);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                // Taps before the fragment exists are ignored, so the flag and the icon never
                // change unless the fragment's mode changes too.
                if (mDynamicListFragment!=null) {
                    mDynamicListFragment.changeMode();
                    if (isGrid) {
                        isGrid=false;
                        iv_mode.setImageResource(R.drawable.gridmode);
                    } else {
                        isGrid=true;
                        iv_mode.setImageResource(R.drawable.listmode);
                    }
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDynamicListFragment();
    }

    private void showDynamicListFragment() {
        // The fragment is created once and reused, and the user id is read when it is created.
        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment(App.getApp().getUserInfo().getUserid());
        }
        mFragmentManager.showFragment(mDynamicListFragment);
    }
}

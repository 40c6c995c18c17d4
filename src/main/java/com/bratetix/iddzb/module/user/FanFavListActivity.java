/*
 * Reads the list type from the "type" extra, titles the screen for it and, once the activity is
 * created, shows a single FanFavListFragment built with that type in the framelayout container.
 * The back arrow finishes the activity.
 */
package com.bratetix.iddzb.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * The signed-in user's fans ("type" extra 0) or follows (1), as one FanFavListFragment.
 */
public class FanFavListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;

    private int type;
    private FragmentManager mFragmentManager;
    private FanFavListFragment mFragment;

    @Override
    protected void onGetIntent(Intent intent) {
        // A missing extra falls back to the fans list.
        type = intent.getIntExtra("type", FanFavListFragment.TYPE_FAN);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_fanfavlist);
    }

    @Override
    protected void initViews() {
        // Any type other than TYPE_FAV, not only TYPE_FAN, gets the fans title.
        tv_title.setText(type == FanFavListFragment.TYPE_FAV ? "我的关注" : "我的粉丝");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // The type goes in through the constructor rather than a Bundle, so onGetArguments only
        // overrides it if arguments are set some other way.
        mFragment = new FanFavListFragment(type);
        mFragmentManager.showFragment(mFragment);
    }
}

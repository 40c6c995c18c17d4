/*
 * Shows two lists in a swipeable pager, built as FanFavListFragment(0) and FanFavListFragment(1),
 * with two tab labels and an underline that follows the swipe. Tapping a tab moves the pager, and
 * a page change marks the matching tab as selected. The search action on the keyboard shows a
 * UserListFragment in R.id.framelayout for the typed key, and emptying the search box hides it
 * again.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.adapter.BaseFragmentAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.user.FanFavListFragment;
import com.bratetix.iddzb.module.user.UserListFragment;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class MyFriendListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_fan)
    private TextView tv_fan;
    @Inject(R.id.tv_fav)
    private TextView tv_fav;
    @Inject(R.id.et_search)
    private EditText et_search;
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    @Inject(R.id.underline)
    private View underline;
    /**
     * Manages the search container R.id.framelayout, which is separate from the pager's fragments.
     */
    private FragmentManager mFragmentManager;
    /**
     * Created on the first search and reused for every later search.
     */
    private UserListFragment mUserListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myfriend);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to the search action; returning false lets the editor still do its
                // own handling of the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the results only when the box becomes empty; other edits do not search
                // again until the search action is pressed.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    hideSearchResult();
                }
            }
        });
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: halfway from page 0 to page 1 gives now = 0.5, moving the underline by
                // half the getViewDistX amount; on page 1 it moves by the full amount.
                float now = position + positionOffset;
                underline.setTranslationX(DisplayUtil.getViewDistX(tv_fav, tv_fan) * now);
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, one for each fragment added in afterOnCreate.
                switch (position) {
                    case 0:
                        onFanSelected();
                        break;
                    case 1:
                        onFavSelected();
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
            case R.id.tv_fan:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        ArrayList<FanFavListFragment> fragments = new ArrayList<FanFavListFragment>();
        FanFavListFragment fan = new FanFavListFragment(0);
        FanFavListFragment fav = new FanFavListFragment(1);
        fragments.add(fan);
        fragments.add(fav);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so neither list is rebuilt when the user swipes.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(0);
        // Sets the tab state directly rather than relying on the page listener for the first page.
        onFanSelected();
    }

    /**
     * Supplies the two FanFavListFragment pages to the pager.
     */
    private class Adapter extends BaseFragmentAdapter<FanFavListFragment> {

        public Adapter(Context context, android.support.v4.app.FragmentManager fm, ArrayList<FanFavListFragment> fragments) {
            super(context, fm, fragments);
        }

    }

    /**
     * Creates the results fragment on first use, then passes it the current search key and shows
     * it.
     */
    private void showSearchResult() {
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(0);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult() {
        mFragmentManager.hideFragment(mUserListFragment);
    }

    private void onFanSelected() {
        tv_fan.setSelected(true);
        tv_fav.setSelected(false);
    }

    private void onFavSelected() {
        tv_fan.setSelected(false);
        tv_fav.setSelected(true);
    }
}

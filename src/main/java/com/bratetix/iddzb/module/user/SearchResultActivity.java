/*
 * Shows the filtered user list for a SearchParams object received under the "searchkey" extra.
 * onGetIntent stores the object, and afterOnCreate sets up the fragment manager and then puts a
 * UserListFragment into the frame layout, passing the object along in the fragment's arguments.
 */
package com.bratetix.iddzb.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.SearchParams;

public class SearchResultActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private UserListFragment mUserListFragment;
    private FragmentManager mFragmentManager;
    private SearchParams mParams;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_searchresult);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mParams = (SearchParams) intent.getSerializableExtra("searchkey");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showSearchResult();
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            // The list is built with 1 here, unlike the inline list in SearchActivity, which uses
            // 2.
            mUserListFragment = new UserListFragment(1);
        }
        Bundle bundle = new Bundle();
        // mParams is passed as it stands at this point, including null if the extra was absent.
        bundle.putSerializable("searchkey", mParams);
        mUserListFragment.setArguments(bundle);
        mFragmentManager.showFragment(mUserListFragment);
    }
}

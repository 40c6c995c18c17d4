/*
 * Shows one of two ranking lists inside the frame layout and switches between them with two tabs.
 * After creation the send list opens first. Each tab click marks its own label selected, clears
 * the other one, and shows that tab's list fragment. The list fragment is built on the first click
 * and reused after that.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;

public class WeekListFragment extends BaseFragment {
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;
    private FragmentManager mFragmentManager;//fragment管理器

    private RankListFragment mSendListFragment;
    private RankListFragment mReceiveListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_weeklist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                selectSendList();
                break;
            case R.id.tv_receive:
                selectReceiveList();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // This must run before selectSendList, because every select method calls showChildFragment
        // on this manager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        selectSendList();
    }

    private void selectSendList() {
        tv_send.setSelected(true);
        tv_receive.setSelected(false);
        // The fragment is kept after it is first built, so switching back to this tab shows the
        // same instance instead of a new list.
        if (mSendListFragment == null) {
            // The two tabs build the same list class and differ only in the number passed to the
            // constructor, 3 here and 4 for the receive tab.
            mSendListFragment = new RankListFragment(3);
        }
        mFragmentManager.showChildFragment(mSendListFragment);
    }

    private void selectReceiveList() {
        tv_send.setSelected(false);
        tv_receive.setSelected(true);
        if (mReceiveListFragment == null) {
            mReceiveListFragment = new RankListFragment(4);
        }
        mFragmentManager.showChildFragment(mReceiveListFragment);
    }


}

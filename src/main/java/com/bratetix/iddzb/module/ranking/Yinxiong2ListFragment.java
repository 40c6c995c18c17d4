/*
 * Loads a list of game tags over HTTP, selects the first tag, and shows a day, week or all-time
 * ranking child fragment for that tag in the frame layout. On success the HTTP callback stores the
 * tags and posts message 0 to a handler. The handler holds the fragment weakly; it sets the tag
 * label and reopens the period that currentMode names. One popup picks the period and updates the
 * tv_send text. The other popup picks a tag and posts message 0 again. No list appears until a tag
 * has loaded, because each select method returns early while mSelectedTag is null.
 */
package com.bratetix.iddzb.module.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;

/*英雄榜*/
public class Yinxiong2ListFragment extends BaseFragment {
    @Inject(R.id.typeLL)
    private LinearLayout typeLL;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    @Inject(R.id.tagLL)
    private LinearLayout tagLL;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    private FragmentManager mFragmentManager;//fragment管理器

    private Yinxiong2RankListChildFragment mDayFragment;
    private Yinxiong2RankListChildFragment mWeekFragment;
    private Yinxiong2RankListChildFragment mAllFragment;


    /**
     * These are the values of currentMode. The period popup maps index 0 to day, index 1 to week,
     * and any other index to all-time.
     */
    private final int MODE_DAY = 0;
    private final int MODE_WEEK = 1;
    private final int MODE_ALL = 2;
    /**
     * Remembers the last period shown, so a tag change (message 0) reloads the same period for the
     * new tag. It changes when a select method gets past its null check, and when the user picks a
     * period, even before a tag has loaded.
     */
    private int currentMode = MODE_DAY;
    /**
     * The period popup is built on the first tap of typeLL and kept for later taps.
     */
    private DWAPop mSendReceivePop;

    private GameListPop mTagListPop;
    /**
     * The tag popup receives this list, and its selected position is used as an index into it.
     */
    private ArrayList<GameListResponse.GameItem> mTags;
    private GameListResponse.GameItem mSelectedTag;
    /**
     * Posting message 0 here makes the fragment relabel the tag and reload the current period for
     * that tag.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_eventlist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        typeLL.setOnClickListener(this);
        tagLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.typeLL:
                showSendReceivePop();
                break;
            case R.id.tagLL:
                showTagListPop();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_send.setText("日榜");
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // Both HTTP callbacks in getTagList dismiss this progress indicator, on success and on
        // failure.
        showBbProgress();
        getTagList();
    }

    private void selectDayList() {
        if (mSelectedTag == null) {
            return;
        }
        if (mDayFragment == null) {
            // Each period has its own child fragment, built once with its own constructor
            // argument. It is retagged on every call, so a tag change reuses the fragment instead
            // of creating a new one.
            mDayFragment = new Yinxiong2RankListChildFragment(0);
        }
        mDayFragment.setTag(mSelectedTag.getId());
        mFragmentManager.showChildFragment(mDayFragment);
        currentMode = MODE_DAY;
    }

    private void selectWeekList() {
        if (mSelectedTag == null) {
            return;
        }
        if (mWeekFragment == null) {
            mWeekFragment = new Yinxiong2RankListChildFragment(3);
        }
        mWeekFragment.setTag(mSelectedTag.getId());
        mFragmentManager.showChildFragment(mWeekFragment);
        currentMode = MODE_WEEK;
    }

    private void selectAllList() {
        if (mSelectedTag == null) {
            return;
        }
        if (mAllFragment == null) {
            mAllFragment = new Yinxiong2RankListChildFragment(2);
        }
        mAllFragment.setTag(mSelectedTag.getId());
        mFragmentManager.showChildFragment(mAllFragment);
        currentMode = MODE_ALL;
    }

    private void getTagList() {
        // A fresh list is created on every call. Tags are added only when the response code is 200
        // and the data holds at least one item.
        mTags = new ArrayList<>();
        String url = NetConfig.HOST + "v2/game/list?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String content) {
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                    };
                    Type type = typeToken.getType();
                    GameListResponse response = gson.fromJson(content, type);
                    // The API code is compared as the string "200". Any other code, null or empty
                    // data, or a parse exception leaves mSelectedTag unset, so no list is shown.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> tags = response.getData();
                        if (tags != null && tags.size() != 0) {
                            mTags.addAll(tags);
                            // The first tag returned becomes the default selection.
                            mSelectedTag = mTags.get(0);
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                }

                // This runs whether parsing worked or failed, because the catch block swallows the
                // exception.
                dismissBbProgress();
            }
        });
    }

    /**
     * The fragment is held only weakly, so a pending message does not keep it alive. If the
     * fragment has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        //获取到所在方法所在类的对象
        private WeakReference<Yinxiong2ListFragment> mActivityReference;

        MyHandler(Yinxiong2ListFragment activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Yinxiong2ListFragment activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * While this is true, onHandleMessage ignores every message.
     */
    public boolean isDestory = false;

    private void onHandleMessage(Message msg) {
        if (isDestory) {
            return;
        }
        switch (msg.what) {
            case 0: {
                // mSelectedTag is not null here, because both places that post message 0 set it
                // first.
                tv_tag.setText(mSelectedTag.getName());
                // For example, if the user chose the weekly list and then picks a new tag,
                // currentMode is MODE_WEEK, so the week fragment is retagged and shown again.
                if (currentMode == MODE_DAY) {
                    selectDayList();
                } else if (currentMode == MODE_WEEK) {
                    selectWeekList();
                } else {
                    selectAllList();
                }
                break;
            }

        }
    }

    private void showSendReceivePop() {
        if (mSendReceivePop == null) {
            mSendReceivePop = new DWAPop(getActivity());
            mSendReceivePop.setListener(new DWAPop.Listener() {
                @Override
                public void onSelected(int selected) {
                    // The mode and label are set even when no tag has loaded yet. In that case the
                    // select call returns early, and the later tag load opens the chosen period.
                    if (selected == 0) {
                        currentMode = MODE_DAY;
                        selectDayList();
                        tv_send.setText("日榜");
                    } else if (selected == 1) {
                        currentMode = MODE_WEEK;
                        selectWeekList();
                        tv_send.setText("周榜");
                    } else {
                        currentMode = MODE_ALL;
                        selectAllList();
                        tv_send.setText("总榜");
                    }
                }
            });
        }
        mSendReceivePop.showAsDropDown(tv_send);
    }

    private void showTagListPop() {
        // The popup is built once and receives mTags on first use. Later taps reuse it without
        // passing the tags again.
        if (mTagListPop == null) {
            mTagListPop = new GameListPop(getActivity());
            mTagListPop.setTags(mTags);
            mTagListPop.setListener(new GameListPop.Listener() {
                @Override
                public void onSelected(int selected) {
                    // The selected position indexes mTags directly. The selected tag is then
                    // applied through the handler, the same way as the initial load.
                    mSelectedTag = mTags.get(selected);
                    mHandler.sendEmptyMessage(0);
                }
            });
        }
        mTagListPop.showAsDropDown(tv_send);
    }
}

/*
 * Shows a ranking screen whose gift lists depend on type: EVENT takes one branch, and any other
 * value takes the gift branch. afterOnCreate requests a tag list over HTTP. On success, the first
 * tag is selected and message 0 goes through MyHandler to onHandleMessage. That step writes the
 * tag name and shows the send or receive RankListFragment in R.id.framelayout, depending on
 * currentMode. Both popups end in the same select methods, so a tag change keeps the current mode
 * and a mode change keeps the current tag.
 */
package com.bratetix.iddzb.module.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.FragmentManager;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ranklist.TagListResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;

/**
 * 活动礼物榜
 */
public class EventListFragment extends BaseFragment {

    private FragmentManager mFragmentManager;
    @Inject(R.id.typeLL)
    private LinearLayout typeLL;
    @Inject(R.id.tagLL)
    private LinearLayout tagLL;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    /**
     * Each list fragment is built on first use and then reused, so switching back and forth never
     * creates a second instance.
     */
    private RankListFragment mSendListFragment;/** 发送排行榜Fragment*/
    private RankListFragment mReceiveListFragment;/** 接收排行榜Fragment*/

    private SendReceivePop mSendReceivePop;
    private TagListPop mTagListPop;

    /**
     * currentMode holds one of these two values and starts as MODE_SEND, so the first loaded tag
     * opens the send list.
     */
    private final int MODE_SEND = 0;
    private final int MODE_RECEIVE = 1;
    private int currentMode = MODE_SEND;

    /**
     * Null until a tag request returns a non-empty list; both select methods do nothing while it
     * is null.
     */
    private TagListResponse.Tag mSelectedTag;
    /**
     * Replaced by a new empty list on every getTagList call; the tag popup's selection indexes
     * into it by position.
     */
    private ArrayList<TagListResponse.Tag> mTags;//标签数据

    /**
     * Checked in onHandleMessage so that queued messages are ignored once it is true.
     */
    public boolean isDestory = false;
    private Handler mHandler;
    /**
     * Only compared against EVENT; the no-arg constructor leaves it at 0, which equals GIFT.
     */
    private int type;
    public static final int GIFT = 0;
    public static final int EVENT = 1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_eventlist);
    }

    public EventListFragment() {
        mHandler = new MyHandler(this);
    }

    @SuppressLint("ValidFragment")
    public EventListFragment(int type) {
        this.type = type;
        mHandler = new MyHandler(this);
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
        // The manager must exist before getTagList starts, because a successful reply ends in
        // showChildFragment.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // Dismissed in both HTTP callbacks, including when the response fails to parse.
        showBbProgress();
        getTagList();
    }

    /**
     * Creates the send list once, with 6 for EVENT and 8 otherwise. It then passes the selected
     * gift id on every call, so a new tag reaches an already-created fragment.
     */
    private void selectSendList() {
        if (mSelectedTag != null) {
            if (mSendListFragment == null) {
                if (type == EVENT) {
                    mSendListFragment = new RankListFragment(6);//活动发送排行榜
                } else {
                    mSendListFragment = new RankListFragment(8);//礼物发送排行榜
                }
            }
            mSendListFragment.setTag(mSelectedTag.getGift_id());
            mFragmentManager.showChildFragment(mSendListFragment);
            currentMode = MODE_SEND;
        }
    }

    /**
     * Mirrors selectSendList, but with 5 for EVENT and 7 otherwise, and it sets currentMode to
     * MODE_RECEIVE.
     */
    private void selectReceiveList() {
        if (mSelectedTag != null) {
            if (mReceiveListFragment == null) {
                if (type == EVENT) {
                    mReceiveListFragment = new RankListFragment(5);//活动接收排行榜
                } else {
                    mReceiveListFragment = new RankListFragment(7);//礼物接收排行榜
                }
            }
            mReceiveListFragment.setTag(mSelectedTag.getGift_id());
            mFragmentManager.showChildFragment(mReceiveListFragment);
            currentMode = MODE_RECEIVE;
        }
    }

    private void getTagList() {
        mTags = new ArrayList<>();
        String url;
        if (type == EVENT) {
            url = "rankinglist/activitygiftlist?";//活动礼物列表
        } else {
            url = "rankinglist/giftstarlist?";//礼物明星列表
        }

        // The full URL is NetConfig.HOST + "v2/" + path, and the request has no parameters.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + url, null, new HttpListener() {
            @Override
            public void onException(Throwable exception) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson mGson = new Gson();
                    TagListResponse response = mGson.fromJson(result, TagListResponse.class);
                    // State changes only when api_code is "200" and the data is non-empty.
                    // Otherwise mTags stays empty, mSelectedTag keeps its old value and no list is
                    // shown.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TagListResponse.Tag> tags = response.getData();
                        if (tags != null && tags.size() != 0) {
                            mTags.addAll(tags);
                            mSelectedTag = mTags.get(0);
                            // The UI update is posted through the handler instead of being done
                            // inside this callback.
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {

                }
                dismissBbProgress();
            }
        });

    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; a message that
     * arrives after the fragment is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<EventListFragment> mActivityReference;

        MyHandler(EventListFragment activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final EventListFragment activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * Message 0 is the only code handled. It refreshes the tag label and shows the list for
     * currentMode with the new tag.
     */
    private void onHandleMessage(Message msg) {
        if (isDestory) {
            return;
        }

        switch (msg.what) {

            case 0:
                tv_tag.setText(mSelectedTag.getGift_name());
                if (currentMode == MODE_SEND) {
                    selectSendList();
                } else {
                    selectReceiveList();
                }
                break;
        }
    }

    /**
     * The popup is built once. Position 0 selects the send list and any other position selects the
     * receive list, and the label on tv_send changes to match.
     */
    private void showSendReceivePop() {
        if (mSendReceivePop == null) {
            mSendReceivePop = new SendReceivePop(getActivity());
            mSendReceivePop.setListener(new SendReceivePop.Listener() {
                @Override
                public void onSelected(int position) {
                    if (position == 0) {
                        selectSendList();
                        tv_send.setText("土豪榜");
                    } else {
                        selectReceiveList();
                        tv_send.setText("明星榜");
                    }
                }
            });
        }
        mSendReceivePop.showAsDropDown(tv_send);
    }

    /**
     * The popup receives mTags only when it is first built, while the selection looks up this
     * fragment's mTags by position. Like the mode popup, it drops down under tv_send.
     */
    private void showTagListPop() {
        if (mTagListPop == null) {
            mTagListPop = new TagListPop(getActivity());
            mTagListPop.setTags(mTags);
            mTagListPop.setListener(new TagListPop.Listener() {
                @Override
                public void onSelected(int position) {
                    mSelectedTag = mTags.get(position);
                    mHandler.sendEmptyMessage(0);
                }
            });
        }
        mTagListPop.showAsDropDown(tv_send);
    }

}

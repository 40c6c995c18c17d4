/*
 * Loads a paged ranking list of one of nine kinds and lets each row be followed or unfollowed. The
 * type picks the endpoint and parameters in getList. query starts a fresh load, the PullLayout
 * head and foot callbacks refresh or append, and currentMode decides both whether results replace
 * or extend mUsers and which indicator is stopped. Answers that arrive after the gift or user has
 * changed are dropped. Follow changes go out over EventBus and come back through onFollowChanged,
 * so other lists showing the same user update as well.
 */
package com.bratetix.iddzb.module.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.FollowEvent;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.ranklist.ContributionResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One ranking list, 20 a page, chosen by its type:
 * <ul>
 * <li>0, 1, 2 (arguments "type" and "userinfo", ContributionListActivity): who gave the most to the
 * user, by day, month or in total (v2/rankinglist/person);</li>
 * <li>3, 4 (WeekListFragment): the week's top givers and top receivers of the platform
 * (v2/rankinglist/platform, v2/rankinglist/plateformreceive with type=week);</li>
 * <li>5, 6 (EventListFragment, event gifts) and 7, 8 (gift stars): who received (5, 7) or sent (6,
 * 8) the most of the gift chosen with setTag (v2/rankinglist/activitygift,
 * v2/rankinglist/giftstar).</li>
 * </ul>
 * Each row can be followed or unfollowed and opens the user's page.
 */
public class RankListFragment extends BaseFragment {
    /**
     * These values are used both as the "type" argument and by the helpers; 5 to 8 must stay
     * together because isGiftType tests that range.
     */
    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;
    public static final int WEEK_SEND = 3;
    public static final int WEEK_RECEIVE = 4;
    public static final int EVENT_RECEIVE = 5;
    public static final int EVENT_SEND = 6;
    public static final int GIFT_RECEIVE = 7;
    public static final int GIFT_SEND = 8;

    /**
     * MODE_QUERY is a full load behind the progress dialog; MODE_REFRESH and MODE_LOADMORE come
     * from pull gestures and stop the head or foot indicator instead.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;

    /**
     * pageNo is the zero-based page sent as "page"; pageNum is both the page size and the divisor
     * used to work out the next page and whether another one can exist.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    /**
     * Shared by the pull callbacks, query and the response handler; a newer gesture overwrites it,
     * so the handler acts on the mode that is current when the answer arrives.
     */
    private int currentMode = MODE_QUERY;
    private int type;
    /**
     * The user whose contributors types 0 to 2 list; the signed-in user when none is given.
     */
    private String mUserId;
    /**
     * The gift types 5 to 8 rank by.
     */
    private String mGiftId;
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private Adapter mAdapter;

    /**
     * Stopping the pull indicators is posted through this Handler; isDestroy keeps it from
     * touching pullView after the fragment is gone.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            if (currentMode == MODE_REFRESH) {
                pullView.headFinish();
            } else {
                pullView.footFinish();
            }
        }
    };

    public RankListFragment() {
    }

    /**
     * The system recreates fragments through the no-argument constructor, which loses this type;
     * arguments ("type") survive.
     */
    @SuppressLint("ValidFragment")
    public RankListFragment(int type) {
        this.type = type;
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // A "type" argument overrides the constructor's value only when present, since the
            // current type is the default; a missing "userinfo" leaves mUserId null, which means
            // the signed-in user.
            type = bundle.getInt("type", type);
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_ranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // A refresh restarts at page 0; because the mode is not LOADMORE, the answer
                // replaces the rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The next page is derived from the loaded count: 40 rows with pageNum 20 give
                // pageNo 2, the third page. Foot pulls are enabled only when the count is a
                // nonzero multiple of 20, so the division leaves no remainder.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, which is why
        // onFollowChanged checks mUsers before using it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_users);
        pullView.setDelayDist(150f);
        // mUsers stays null until this point; setTag and notifyUser use that to tell whether the
        // list exists yet and reload only once it does.
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
        // The first load; for a gift type without a gift yet, query sends nothing and a later
        // setTag loads the list.
        query();
    }

    /**
     * The gift types 5 to 8 rank by; a new gift reloads the list once it is shown.
     */
    public void setTag(String giftId) {
        // changed is true when one value is null and the other is not, or when the strings differ;
        // setting the same id "a" twice reloads only once.
        boolean changed = giftId == null ? mGiftId != null : !giftId.equals(mGiftId);
        mGiftId = giftId;
        if (changed && mUsers != null) {
            query();
        }
    }

    /**
     * Another user's contributors (types 0 to 2): reloads once the list is shown.
     */
    public void notifyUser(String userid) {
        mUserId = userid;
        // Unlike setTag, this reloads even when the id has not changed.
        if (mUsers != null) {
            query();
        }
    }

    private void query() {
        pageNo = 0;
        currentMode = MODE_QUERY;
        // A gift type has nothing to rank without a gift id, so no request is sent and no dialog
        // is shown; the page and mode are still reset above.
        if (isGiftType() && TextUtils.isEmpty(mGiftId)) {
            return;
        }
        showBbProgress();
        getList();
    }

    private boolean isGiftType() {
        // Inclusive range 5 to 8: EVENT_RECEIVE, EVENT_SEND, GIFT_RECEIVE and GIFT_SEND.
        return type >= EVENT_RECEIVE && type <= GIFT_SEND;
    }

    /**
     * Types 4, 5 and 7 rank receivers; every other type ranks givers.
     */
    private boolean isReceive() {
        return type == WEEK_RECEIVE || type == EVENT_RECEIVE || type == GIFT_RECEIVE;
    }

    private ContributionResponse.User userOf(ContributionResponse.ContributionItem item) {
        // Each item carries both a receiver and a consumer; the shown and followed user is the
        // receiver on receiving lists and the consumer otherwise.
        return isReceive() ? item.getReceiver() : item.getConsumer();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        String api;
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
                api = "rankinglist/person?";
                // An empty or null mUserId falls back to the signed-in user's id; "type" maps 0, 1
                // and 2 to day, month and total.
                params.add("id", TextUtils.isEmpty(mUserId) ? App.getApp().getUserInfo().getUserid() : mUserId);
                params.add("type", type == DAYRANK ? "day" : (type == MONTHRANK ? "month" : "total"));
                break;
            case WEEK_SEND:
                api = "rankinglist/platform?";
                params.add("type", "week");
                break;
            case WEEK_RECEIVE:
                api = "rankinglist/plateformreceive?";
                params.add("type", "week");
                break;
            case EVENT_RECEIVE:
            case EVENT_SEND:
                api = "rankinglist/activitygift?";
                params.add("gift_id", mGiftId);
                params.add("type", type == EVENT_RECEIVE ? "receive" : "send");
                break;
            // Handles 7 and 8; any type outside 0 to 8 also lands here.
            default:
                api = "rankinglist/giftstar?";
                params.add("gift_id", mGiftId);
                params.add("type", type == GIFT_RECEIVE ? "receive" : "send");
                break;
        }
        // The gift and user in effect when the request is sent, compared with the fields again
        // when the answer arrives.
        final String giftId = mGiftId;
        final String userId = mUserId;
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse response = gson.fromJson(string, type);
                    // An answer for a gift or user that has been replaced meanwhile is dropped.
                    boolean current = TextUtils.equals(giftId, mGiftId) && TextUtils.equals(userId, mUserId);
                    // A dropped or non-200 answer leaves mUsers as it was, but still reaches
                    // stopQuery and checkCanPullFoot below, so the indicators stop.
                    if (current && response.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = response.getData();
                        // QUERY and REFRESH replace the rows and LOADMORE appends; the clear
                        // happens even when the new page is empty, so an empty answer empties the
                        // list.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (items != null && items.size() != 0) {
                            mUsers.addAll(items);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    private void checkCanPullFoot() {
        // Foot pulls stay available only while rows fill whole pages: 40 rows enable them, while
        // 37 or 0 disable them. A list of exactly 20 allows one more pull even if it returns
        // nothing.
        if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // A full load used the progress dialog; the other modes stop the pull indicator through
        // mHandler.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void followUser(final ContributionResponse.User user) {
        // Following oneself is refused locally by comparing ids with the signed-in user;
        // unfollowing has no such check.
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }
        // The user's id is part of the path; the answer is handled by onFollowAnswer with follow
        // set to true.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                onFollowAnswer(string, user, true);
            }
        });
    }

    private void unfollowUser(final ContributionResponse.User user) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                onFollowAnswer(string, user, false);
            }
        });
    }

    /**
     * On "200" the row flips, the own follow count changes by one and the change is posted (the
     * user info for the personal pages, a FollowEvent for the other lists).
     */
    private void onFollowAnswer(String string, ContributionResponse.User user, boolean follow) {
        try {
            ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
            if (response.getApi_code().equals("200")) {
                showToastShort(follow ? "关注成功" : "取消关注成功");
                // The row's user object is changed in place so the adapter shows the new state
                // right away; the FollowEvent posted below also comes back to this fragment's
                // onFollowChanged, which sets the same value again.
                user.setIs_follow(follow ? "1" : "0");
                mAdapter.notifyDataSetChangedHandler();
                UserInfo info = App.getApp().getUserInfo();
                // The signed-in user's follow count moves by one, for example from 10 to 11 when
                // following and back to 10 when unfollowing.
                info.setFavnum(info.getFavnum() + (follow ? 1 : -1));
                EventBus.getDefault().post(info);
                EventBus.getDefault().post(new FollowEvent(user.getId(), follow));
            } else {
                showToastShort("操作失败");
            }
        } catch (Exception e) {
            showToastShort("操作失败");
        }
    }

    /**
     * Every row of that user takes the new follow state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        boolean changed = false;
        for (ContributionResponse.ContributionItem item : mUsers) {
            ContributionResponse.User user = userOf(item);
            // The same user can appear in several rows, and each match is updated; rows with a
            // null user or id are skipped.
            if (user != null && user.getId() != null && user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
                changed = true;
            }
        }
        if (changed) {
            // The subscriber runs on the main thread, so the plain notify is called directly here.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {

        public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ContributionResponse.ContributionItem item = getItem(position);
            final ContributionResponse.User user = userOf(item);

            // Gift lists show a count followed by the gift name; the week receiving list uses
            // POINT_NAME; giving lists use BALANCE_NAME, labelled "共送出" only for WEEK_SEND and
            // "贡献" for types 0 to 2.
            if (isGiftType()) {
                holder.tv_type.setText(isReceive() ? "共收到" : "共送出");
                holder.tv_unit.setText("个" + (item.getGiftname() == null ? "" : item.getGiftname()));
            } else if (isReceive()) {
                holder.tv_type.setText("共收到");
                holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
            } else {
                holder.tv_type.setText(type == WEEK_SEND ? "共送出" : "贡献");
                holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            }
            // The first three positions get medal images and every other row hides the slot; both
            // branches set visibility because holders are recycled.
            if (position == 0) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_one);
            } else if (position == 1) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_two);
            } else if (position == 2) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_three);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }
            // Binding stops at a missing user only after the medal and total have been set.
            holder.tv_num.setText(item.getTotal());
            if (user == null) {
                return;
            }
            holder.tv_nick.setText(user.getNickname());
            // A gender of "1" shows the boy icon; any other value, including null, shows the girl
            // icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            long viptime = user.getVip_util();
            // vip_util is compared in seconds, so the current milliseconds are divided by 1000; 0
            // or a past value hides the mark as INVISIBLE, which keeps its space in the layout.
            if (viptime > 0 && DateUtil.getCurrentMS() / 1000 < viptime) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // The level badge comes from rank_id looked up through App; an unknown rank hides the
            // badge.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // The tap action follows the current follow flag; the row is bound again after each
            // change, so the next tap does the opposite.
            if ("1".equals(user.getIs_follow())) {
                holder.iv_status.setImageResource(R.drawable.selected_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfollowUser(user);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.add_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(user);
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped user's page, passing the id under "userinfo".
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

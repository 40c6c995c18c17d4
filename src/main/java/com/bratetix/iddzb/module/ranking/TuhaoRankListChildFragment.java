/*
 * Loads one period of the platform spending ranking (day, week, month or all-time, chosen by type)
 * from the server page by page and shows it in a pull-to-refresh list, with a follow toggle and a
 * detail link on each row. The first load shows a progress indicator. Pulling down reloads page 0
 * and pulling up requests the next page; each completion either dismisses the indicator or,
 * through mHandler, closes the pull header or footer according to currentMode. Follow and unfollow
 * requests update the row, adjust the shared UserInfo follow count and post it on EventBus, while
 * onFollowChanged applies follow changes that arrive as events. The parent fragment sets isDestroy
 * so that late handler messages are ignored.
 */
package com.bratetix.iddzb.module.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
 * 土豪榜
 */
public class TuhaoRankListChildFragment extends BaseFragment {
    private static final int MODE_REFRESH = 0;//下拉刷新
    private static final int MODE_LOADMORE = 1;//加载更多
    private static final int MODE_QUERY = 2;//首次载入
    /**
     * Starts as MODE_QUERY and changes only when the user pulls, so it decides both whether
     * results replace or extend mUsers and which indicator gets closed.
     */
    private int currentMode = MODE_QUERY;
    public static final int DAYRANK = 0;// 日排行
    public static final int MONTHRANK = 1;// 月排行
    public static final int TOTALRANK = 2;// 累积
    public static final int WEEKRANK = 3;//周排行
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    /**
     * Zero-based page index sent as the page parameter; pageNum is the page size sent as num.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    private ArrayList<ContributionResponse.ContributionItem> mUsers;// 用户列表
    private Adapter mAdapter;
    private int type;// 用来判断是哪个类型的排行

    public TuhaoRankListChildFragment() {

    }

    /**
     * Used by the parent fragment to fix the period; a type passed in the arguments replaces this
     * value in onGetArguments.
     */
    @SuppressLint("ValidFragment")
    public TuhaoRankListChildFragment(int type) {
        this.type = type;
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
            public void onHeading(PullLayout pullToRefreshLayout) {// 下拉刷新
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {// 上拉加载更多
                // The next page is derived from how many rows are already held, e.g. 40 rows with
                // a page size of 20 gives page 2, the third page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation to destruction, so onFollowChanged also receives events while
        // this fragment is not the one shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        initList();
        // The initial load runs in MODE_QUERY, so its completion dismisses this progress indicator
        // rather than a pull header or footer.
        showBbProgress();
        getList();
    }

    private void initList() {// 初始化列表
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    private void getList() {
        String api = "rankinglist/platform?";
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // A type outside the four constants sends no type parameter at all.
        switch (type) {
            case DAYRANK:
                params.add("type", "day");
                break;

            case MONTHRANK:
                params.add("type", "month");
                break;

            case WEEKRANK:
                params.add("type", "week");
                break;

            case TOTALRANK:
                params.add("type", "all");
                break;
        }
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Pulling the footer stays enabled only while the list holds a non-empty whole
                // number of pages, e.g. 40 rows keep it on, while 35 or 0 rows turn it off.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ContributionResponse> typeToken = new TypeToken<ContributionResponse>() {
                    };
                    Type type = typeToken.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);
                    // Only an api_code of "200" changes the list. Any other code, or a parse
                    // failure caught below, leaves the rows as they were, but the indicators are
                    // still closed afterwards.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // Refresh and the first query replace the rows while load-more appends, so
                        // a refresh that returns nothing empties the list.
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
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Same rule as in onException: a short last page, e.g. 7 rows arriving after 40,
                // disables further loading.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });

    }

    /**
     * Closes the header or footer by sending a message rather than directly, so the step passes
     * through the isDestroy check in mHandler.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the fragment. Message 0 finishes the header after a refresh and the footer in every
     * other mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isDestroy is set by the parent's destroy(), and a completion arriving after that
            // must not touch the pull view.
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };
    private String mUserId;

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
            final ContributionResponse.User user = item.getConsumer();

            holder.tv_type.setText("共送出");
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

            // The first three positions get a medal image; every other row hides it with GONE,
            // which also resets recycled rows.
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
            holder.tv_nick.setText(user.getNickname());

            holder.tv_num.setText(item.getTotal());

            // Only a gender of "1" shows the boy icon; null or any other value shows the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // vip_util is compared with the current time in seconds, e.g. 1000 against a current
            // 900 shows the badge, while 0 or an expired value hides it.
            long viptime = user.getVip_util();
            if (viptime > 0) {// 有vip到期时间了
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {// 当前时间<vip到期时间
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            // A rank id with no level entry hides the level block with INVISIBLE, which keeps its
            // space in the row.
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // The icon and its click action both follow the current is_follow flag, so each rebind
            // after a follow change swaps them together.
            if (user.getIs_follow().equals("1")) {
                holder.iv_status.setImageResource(R.drawable.selected_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfollowUser(item);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.add_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(item);
                    }
                });
            }
            // The row opens the user's detail screen, passing the user id under the "userinfo"
            // extra.
            final String userid = user.getId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 进入用户详情页面
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", userid);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;

        public Holder(View itemView) {
            super(itemView);
        }

    }

    private void followUser(final ContributionResponse.ContributionItem item) {
        final ContributionResponse.User user = item.getConsumer();
        // Following oneself is refused locally with a toast, and no request is sent.
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
        } else {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                        };
                        Type type = typetoken.getType();
                        Gson gson = new Gson();
                        ResponseResult responseresult = gson.fromJson(string, type);
                        if (responseresult.getApi_code().equals("200")) {
                            showToastShort("关注成功");
                            // On success the row flag and the shared UserInfo follow count are
                            // updated together, and the updated UserInfo is posted so that
                            // subscribers can refresh.
                            item.getConsumer().setIs_follow("1");
                            mAdapter.notifyDataSetChangedHandler();
                            UserInfo info = App.getApp().getUserInfo();
                            info.setFavnum(info.getFavnum() + 1);
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        } else {
                            showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        }

    }

    private void unfollowUser(final ContributionResponse.ContributionItem item) {
        // No self check here; on success the row's flag is cleared and the follow count goes down
        // by one.
        final ContributionResponse.User user = item.getConsumer();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        item.getConsumer().setIs_follow("0");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        info.setFavnum(info.getFavnum() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Runs on the main thread. Every row whose consumer id matches is updated, so a user
     * listed twice changes in both places.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (ContributionResponse.ContributionItem item : mUsers) {
            ContributionResponse.User user = item.getConsumer();
            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mAdapter.notifyDataSetChangedHandler();
    }
}

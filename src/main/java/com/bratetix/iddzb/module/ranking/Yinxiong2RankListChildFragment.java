/*
 * Shows one period of a ranking list of users as a paged, pull-to-refresh list, and lets the
 * viewer follow or unfollow each listed user. afterOnCreate runs the first query, the pull
 * listener handles refresh and load-more, and setTag reruns the query for a new game id. Every
 * request goes through getList, whose callback reads the shared currentMode, pageNo and mUsers
 * fields to decide whether to replace or append rows and which progress indicator to end. Follow
 * state is kept in step with other screens through EventBus: changes made here are posted, and
 * FollowEvent updates coming in are applied to matching rows.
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

public class Yinxiong2RankListChildFragment extends BaseFragment {
    /**
     * Values for type; getList maps each one to the "type" query value sent to the server.
     */
    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;
    public static final int WEEKRANK = 3;

    /**
     * Load modes kept in currentMode. MODE_REFRESH (0) is also the message code sent to mHandler.
     */
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private static final int MODE_REFRESH = 0;
    /**
     * Optional game id; when it is non-empty, getList sends it as "gameid".
     */
    private String tag;
    private String mUserId;
    private int type;
    /**
     * Read when the response arrives, not when the request is sent, so a mode change made in
     * between decides how that response is handled.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Zero-based page index sent as "page"; a refresh or a new query resets it to 0.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    /**
     * Backing list shared with mAdapter; it is filled in place and never reassigned after
     * initList.
     */
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private Adapter mAdapter;
    /**
     * Ends the pull indicator that matches currentMode: the header after a refresh, otherwise the
     * footer.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Skips the work once the fragment is flagged destroyed, so pullView is not touched
            // after teardown.
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case MODE_REFRESH:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;

    public Yinxiong2RankListChildFragment() {
    }

    /**
     * Takes the ranking period directly. onGetArguments overwrites it when an argument bundle is
     * present.
     */
    @SuppressLint("ValidFragment")
    public Yinxiong2RankListChildFragment(int type) {
        this.type = type;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_ranklist);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Always stores the tag. The list is reloaded only when rv_users is already injected; before
     * that, the first getList in afterOnCreate picks up the stored tag.
     */
    public void setTag(String tag){
        this.tag=tag;
        // Scrolls to the top and resets to page 0 with the blocking progress shown, so the old
        // game's rows are replaced rather than appended.
        if (rv_users!=null){
            rv_users.scrollToPosition(0);
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getList();
        }
    }

    @Override
    protected void onSetListener() {
        // Pulling down reloads page 0 and replaces the rows; pulling up appends the next page.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index is derived from the rows already loaded, e.g. 40 rows with
                // pageNum 20 gives page 2.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // getInt returns 0 (DAYRANK) when the bundle has no "type" key.
        if (bundle != null) {
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onFollowChanged receives events for
        // the whole fragment lifetime.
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
        // The adapter must exist before getList, because the response callback writes into mUsers
        // and notifies mAdapter.
        initList();
        showBbProgress();
        getList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    /**
     * Builds the query from pageNo, pageNum, type and tag, then sends a GET request to the
     * "v2/rankinglist/yingxiong" endpoint.
     */
    private void getList() {
        String api = "rankinglist/yingxiong?";
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // A type outside the four constants adds no "type" parameter.
        switch (type) {
            case DAYRANK:
                params.add("type", "day");
                break;
            case MONTHRANK:
                params.add("type", "month");
                break;
            case TOTALRANK:
                params.add("type", "all");
                break;
            case WEEKRANK:
                params.add("type", "week");
                break;
        }
        if (!TextUtils.isEmpty(tag)){
            params.add("gameid",tag);
        }
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);
                    // Any code other than "200" leaves the rows unchanged. A parse failure or
                    // missing field throws and is swallowed by the catch, but the indicator
                    // handling after it still runs.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // A query or refresh replaces the list and a load-more appends to it. An
                        // empty page after a refresh therefore clears the list.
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
                // A query used showBbProgress, so that is dismissed. A refresh or load-more ends
                // the pull indicator through mHandler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Load-more is allowed only while the list is non-empty and its size is a whole
                // multiple of pageNum: 40 rows enables it, while 35 rows means the last page came
                // back short and disables it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable even) {
                // The same footer rule runs on a network failure, using the rows already held, so
                // a failed load-more leaves footer pulling enabled for a retry.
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
        });
    }

    /**
     * Sends the finish message through mHandler instead of calling pullView directly.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Binds mUsers rows to item_ranklist views. Each bind sets every view state and listener
     * again, because holders are recycled.
     */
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
            ContributionResponse.ContributionItem item = getItem(position);
            ContributionResponse.User user = item.getConsumer();
            // The label and currency unit are the same on every row; the unit name comes from the
            // app's stored config.
            holder.tv_type.setText("共赢得");
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // Only the first three positions get a medal image. Every other row hides it with
            // GONE, so a recycled holder does not keep an old medal.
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

            // Only gender "1" shows the boy icon; null or any other value shows the girl icon.
            if (user.getGender() == null) {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            } else {
                if (user.getGender().equals("1")) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
            }

            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // The VIP expiry is compared with the current time in seconds (milliseconds divided by
            // 1000). The badge shows only for a positive expiry still in the future; otherwise it
            // is INVISIBLE, which keeps its space.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    //是VIP
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    //曾经是  VIP
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // A rank id with no level entry hides the level block while keeping its space.
            // Otherwise the badge image and level text come from that entry.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable==null){
                holder.levelRL.setVisibility(View.INVISIBLE);
            }else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(),holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // is_follow "1" means already followed: the icon then unfollows on tap, and any other
            // value shows the add icon, which follows.
            if (user.getIs_follow().equals("1")) {
                //TODO  UI设计，判断是否粉丝，更改关注状态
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

            // The row click opens the user detail screen, with the user id passed as the
            // "userinfo" extra.
            String userid = user.getId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", userid);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Refuses to follow the logged-in user. Otherwise it calls the follow endpoint and, on code
     * "200", updates the row and the shared follower count.
     */
    private void followUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getConsumer();
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }
        // The user id is part of the path and no query parameters are sent.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("关注成功");
                        // Changes the row model in place and then rebinds, so the icon and its
                        // click action switch to unfollow.
                        item.getConsumer().setIs_follow("1");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        // Increments the favourite count on the shared UserInfo object and posts
                        // that object, so EventBus subscribers see the new count.
                        info.setFavnum(info.getFavnum() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable even) {
                showToastShort("网络异常");
            }
        });
    }

    /**
     * The reverse of followUser, without the self check: on code "200" it sets is_follow to "0"
     * and decrements the shared count.
     */
    private void unfollowUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getConsumer();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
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

            @Override
            public void onException(Throwable even) {
                showToastShort("网络异常");
            }
        });
    }


    /**
     * Runs on the main thread. Every listed row whose user id matches the event is
     * updated, not just the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (ContributionResponse.ContributionItem item : mUsers
        ) {
            ContributionResponse.User user = item.getConsumer();
            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        // Rebinds the whole list even when no row matched the event.
        mAdapter.notifyDataSetChangedHandler();
    }


    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

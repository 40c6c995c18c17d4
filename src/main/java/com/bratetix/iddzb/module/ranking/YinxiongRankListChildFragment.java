/*
 * Shows a paged ranking of users by their total spending for one period (day, week, month or all),
 * loaded from the "rankinglist/yingxiong" endpoint, with pull-to-refresh and pull-to-load-more.
 * The PullLayout callbacks set pageNo and currentMode and then call getList. The getList callbacks
 * fill the shared mUsers list that the inner Adapter renders, and they end either the progress
 * overlay or the pull animation, depending on currentMode. Each row has a follow or unfollow
 * button that calls the matching endpoint and updates the row's flag. Follow changes posted on
 * EventBus are applied to every matching row from registration in onCreate until onDestroy.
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
 * The lint check is suppressed because the class has a constructor that takes the period. If the
 * fragment is rebuilt through the no-argument constructor, type stays 0 (day) unless a bundle
 * passed to onGetArguments sets it.
 */
@SuppressLint("ValidFragment")
public class YinxiongRankListChildFragment extends BaseFragment {

    /**
     * These are the values of type. getList maps 0 to "day", 1 to "month", 2 to "all" and 3 to
     * "week", so WEEKRANK does not follow the order of the others.
     */
    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;
    public static final int WEEKRANK = 3;


    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    @Inject(R.id.pullView)
    private PullLayout pullView;


    /**
     * MODE_QUERY is the first load, which shows a blocking progress overlay instead of a pull
     * animation. The other two modes come from the header and footer pull gestures.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    private Adapter mAdapter;

    /**
     * Zero-based page index sent as "page". A refresh resets it to 0, and a load-more derives it
     * from the loaded count, so 40 rows at 20 per page requests page 2.
     */
    private int pageNo=0;

    private int currentMode = MODE_QUERY;

    /**
     * Page size sent as "num". It is also the divisor used to decide whether another page may
     * exist.
     */
    private int pageNum=20;

    /**
     * This is the same list instance that the adapter receives in initList, so clearing or adding
     * here changes the rows shown after the next notify.
     */
    private ArrayList<ContributionResponse.ContributionItem> mUsers;

    private int type;
    private String mUserId;

    /**
     * Pull-finish calls are routed through this Handler (message 0) instead of being made straight
     * from the HTTP callbacks. The no-argument Handler is bound to the looper of the thread that
     * builds the fragment. Messages are dropped once isDestroy has been set, for example by the
     * parent's destroy().
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // A refresh ends the header animation; any other mode ends the footer
                    // animation.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    public YinxiongRankListChildFragment(int type) {
        this.type = type;
    }

    public YinxiongRankListChildFragment() {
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
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo=0;
                currentMode=MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index comes from how many rows are already loaded: 20 rows / 20 =
                // page 1. This holds because the footer is enabled only when the size is an exact
                // multiple of pageNum.
                pageNo=mUsers.size()/pageNum;
                currentMode=MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // Bundle values replace the type passed to the constructor.
            type = bundle.getInt("type");
            mUserId=bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits FollowEvent delivery to the
        // fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * initList must run before getList, because the HTTP callbacks write to mUsers and mAdapter.
     * The first request uses MODE_QUERY with pageNo 0, and its callback dismisses the overlay
     * shown here.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        initList();
        showBbProgress();
        getList();
    }


    private void initList() {
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(),mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    /**
     * Builds the page query from pageNo, pageNum and type. A type outside 0–3 sends no "type"
     * parameter at all.
     */
    private void getList() {
        String api= "rankinglist/yingxiong?";
        HttpUtils.RequestParam mParams = new HttpUtils.RequestParam();
        mParams.add("page", String.valueOf(pageNo));
        mParams.add("num", String.valueOf(pageNum));
        switch(type){
            case 0:mParams.add("type","day"); break;
            case 1:mParams.add("type","month"); break;
            case 2:mParams.add("type","all"); break;
            case 3:mParams.add("type","week"); break;
        }

        HttpUtils.getInstance().get(NetConfig.HOST+"v2/"+api, mParams, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Load-more stays possible only when the list is non-empty and a whole number of
                // pages: 40 rows enables it, while 35 (a short last page) or 0 disables it. The
                // same check runs again after a successful reply.
                if(mUsers.size()%pageNum==0&&mUsers.size()!=0&&pageNum!=100){
                    pullView.setCanPullFoot(true);
                }else
                    pullView.setCanPullFoot(false);
                if (currentMode == MODE_REFRESH) {
                    stopRefreshOrLoad();
                } else if (currentMode == MODE_LOADMORE) {
                    stopRefreshOrLoad();
                } else {
                    dismissBbProgress();
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                try{
                    Gson gson=new Gson();
                    java.lang.reflect.Type type=new TypeToken<ContributionResponse>(){}.getType();
                    ContributionResponse responseResult=gson.fromJson(result,type);
                    // Only api_code "200" changes the list. Refresh and first load clear it so
                    // page 0 replaces the old rows, while load-more appends. A parse failure
                    // leaves the list unchanged but still falls through to end the UI state below.
                    if(responseResult.getApi_code().equals("200")){
                        ArrayList<ContributionResponse.ContributionItem> data=responseResult.getData();
                        if(currentMode!=MODE_LOADMORE){
                            mUsers.clear();
                        }
                        if(data!=null&&data.size()!=0){
                            mUsers.addAll(data);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }catch(Exception e){

                }
                // This runs after the list update on every reply, so the spinner or pull animation
                // always ends even when the body was rejected.
                if (currentMode == MODE_REFRESH) {
                    stopRefreshOrLoad();
                } else if (currentMode == MODE_LOADMORE) {
                    stopRefreshOrLoad();
                } else {
                    dismissBbProgress();
                }
                if(mUsers.size()%pageNum==0&&mUsers.size()!=0&&pageNum!=100){
                    pullView.setCanPullFoot(true);
                }else
                    pullView.setCanPullFoot(false);
            }
        });
    }

    /**
     * Sends message 0 so that mHandler finishes the pull on its own thread, and skips it if the
     * fragment has been marked destroyed.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Holds the views of one item_ranklist row; each field is tied to the view id in its
     * annotation.
     */
    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Renders mUsers, the list shared with the fragment, one consumer per row.
     */
    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {

        public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int i) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, viewGroup, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup viewGroup, View view, int i) {
            return new Holder(view);
        }

        /**
         * Every view is set in both directions, such as shown and hidden, because rows are
         * recycled; otherwise a reused row could keep the previous user's medal, badge or follow
         * state.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ContributionResponse.ContributionItem item = getItem(position);
            ContributionResponse.User user=item.getConsumer();
            holder.tv_type.setText("共消费");
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
            // Only the first three positions get a medal image (0 → list_one, 1 → list_two, 2 →
            // list_three); all later rows hide it with GONE.
            if(position==0){
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_one);
            }else if(position==1){
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_two);
            }else if(position==2){
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_three);
            }else{
                holder.iv_top3.setVisibility(View.GONE);
            }
            holder.tv_nick.setText(user.getNickname());
            holder.tv_num.setText(item.getTotal());
            // Gender "1" shows the boy icon; any other value, including null, shows the girl icon.
            if(user.getGender()!=null&&user.getGender().equals("1")){
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            }else{
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the user id and avatar update time and loaded at
            // 100×100.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // VIP badge is shown only while the VIP expiry (seconds) is still in the future
            long viptime=user.getVip_util();
            // getCurrentMS is divided by 1000 so both sides are in seconds. A value of zero or
            // below hides the badge without reading the clock, and INVISIBLE keeps the layout
            // space.
            if(viptime>0){
                long current=DateUtil.getCurrentMS()/1000;
                if(current<viptime){
                    holder.iv_vip.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // The level is looked up by rank_id. If no level is found, the whole level block is
            // hidden with INVISIBLE so the row layout does not shift.
            LevelTable levelTable=App.getApp().getLevel(user.getRank_id());
            if(levelTable==null){
                holder.levelRL.setVisibility(View.INVISIBLE);
            }
            else{
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(),holder.iv_level,NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // A flag of "1" shows the followed icon, and a tap unfollows; any other value shows
            // the add icon, and a tap follows. The listener is replaced on every bind so it always
            // acts on the current item.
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
            // The id is read at bind time and passed as the "userinfo" extra to the detail screen.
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
     * A user cannot follow their own entry; this is checked by comparing the row's id with the
     * logged-in user id. On api_code "200", the row flag is set to "1", the list is redrawn, the
     * logged-in user's favnum goes up by one, and that UserInfo is posted on EventBus for other
     * subscribers.
     */
    private void followUser(ContributionResponse.ContributionItem item) {
        ContributionResponse.User user=item.getConsumer();
        if(user.getId().equals(App.getApp().getUserInfo().getUserid())){
            showToastShort("您不能关注自己");
        }else{
            // The request passes no parameters; the target user id is part of the path.
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String result) {
                    try {
                        java.lang.reflect.Type type = new TypeToken<ResponseResult>() {
                        }.getType();
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, type);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("关注成功");
                            item.getConsumer().setIs_follow("1");
                            mAdapter.notifyDataSetChangedHandler();
                            UserInfo ui = App.getApp().getUserInfo();
                            ui.setFavnum(ui.getFavnum() + 1);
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

    /**
     * Mirrors followUser, but without the self check. On success it sets the flag to "0" and
     * lowers favnum by one before posting the updated UserInfo.
     */
    private void unfollowUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user=item.getConsumer();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    java.lang.reflect.Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        item.getConsumer().setIs_follow("0");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo ui = App.getApp().getUserInfo();
                        ui.setFavnum(ui.getFavnum() - 1);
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
     * Runs on the main thread. Every row for that user id is updated, since the same user can
     * appear more than once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for(ContributionResponse.ContributionItem item:mUsers){
            ContributionResponse.User user=item.getConsumer();
            if(user.getId().equals(event.getUserid())){
                // true maps to "1" and false to "0", the same strings that the follow callbacks
                // write and that binding reads.
                user.setIs_follow(event.isfollow()?"1":"0");
            }
        }
        mAdapter.notifyDataSetChangedHandler();
    }
}

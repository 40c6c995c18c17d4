/*
 * Shows a paged list of users ranked by gifts sent over a day, week, month or all-time window,
 * with pull-to-refresh and pull-to-load-more. afterOnCreate builds the list and adapter, then
 * getList requests one page. The pull listener sets pageNo and currentMode before calling getList
 * again, and the HTTP callbacks read currentMode to decide whether to replace or append rows and
 * which spinner to stop. mUsers is shared by the adapter, the paging math and the follow handlers,
 * which edit items in place and then refresh the adapter. An EventBus subscription keeps follow
 * flags in step with follow changes posted elsewhere.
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

public class GiftRankListFragment extends BaseFragment {
    /**
     * Request modes: MODE_QUERY is the first load, shown with a progress dialog; MODE_REFRESH
     * replaces the list; MODE_LOADMORE appends to it. MODE_REFRESH is also the message code that
     * stopRefreshOrLoad sends to mHandler.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    /**
     * Zero-based page index sent as "page". It is reset to 0 on refresh and derived from the row
     * count on load-more.
     */
    private int pageNo = 0;

    private int currentMode = MODE_QUERY;
    /**
     * Page size sent as "num". It is also the divisor that decides whether another page may exist.
     */
    private int pageNum = 20;
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private Adapter mAdapter;
    private String mUserId;

    /**
     * One of DAYRANK, MONTHRANK, TOTALRANK or WEEKRANK. It is set by the constructor or by the
     * "type" argument.
     */
    private int type;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. It handles only MODE_REFRESH, closing the header or the footer depending on which
     * gesture started the request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips view work once the fragment is destroyed, because the message can arrive after
            // the request outlives the views.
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

    public GiftRankListFragment() {
    }

    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;
    public static final int WEEKRANK = 3;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_ranklist);
    }

    /**
     * Stores the rank window directly. onGetArguments overwrites it whenever a bundle is present.
     */
    @SuppressLint("ValidFragment")
    public GiftRankListFragment(int type) {
        this.type = type;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always restarts from the first page, and the success callback then
                // clears mUsers before adding the result.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division turns the row count into the next page index: 40 rows with
                // pageNum 20 gives pageNo 2, the third page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which selects DAYRANK and replaces the
            // constructor's value whenever a bundle exists.
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so onFollowChanged only
        // runs between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist((float) 150.0);
        // initList must run before getList, because the HTTP callbacks read mUsers and mAdapter.
        initList();

        // currentMode still holds MODE_QUERY here, so the callbacks dismiss this dialog rather
        // than a pull spinner.
        showBbProgress();
        getList();
    }

    private void initList() {
        mUsers = new ArrayList<ContributionResponse.ContributionItem>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());

    }

    private void getList() {
        String api = "rankinglist/gift?";
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // Maps the window constant to the server's type value. Any other value sends no type
        // parameter at all.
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
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The footer stays pullable only when the row count is a nonzero multiple of
                // pageNum, meaning the last page came back full. With pageNum 20, 40 rows allow
                // another pull, while 45 or 0 rows do not.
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
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);
                    // A non-200 code leaves mUsers untouched, and parse errors are caught and
                    // dropped. In both cases the spinner and footer updates after the try block
                    // still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // The first query and a refresh replace the list; only load-more appends.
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
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }


    /**
     * Posts through mHandler instead of calling PullLayout directly, so the finish call passes the
     * isDestroy check first.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Sends a follow request for the row's consumer and refuses when that consumer is the
     * logged-in user. On code 200 it marks the item followed, raises the user's follow count by
     * one and posts the updated UserInfo on EventBus. A network failure or a non-200 response only
     * shows a toast.
     */
    private void followUser(ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getConsumer();
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }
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


    /**
     * Mirrors followUser without the self check: on code 200 it sets is_follow to "0" and lowers
     * the follow count by one.
     */
    private void unfollowUser(ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getConsumer();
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
     * Binds ContributionItem rows to item_giftranklist views. The rows come from the same mUsers
     * list that the fragment mutates.
     */
    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {


        public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_giftranklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final Holder holder, final int position) {
            final ContributionResponse.ContributionItem item = getItem(position);
            final ContributionResponse.User user = item.getConsumer();

            holder.tv_type.setText("共送出");
            holder.tv_unit.setText("个" + item.getGiftname());
            // The first three positions each get their own badge image. Later rows hide the badge
            // with GONE, so it takes no space.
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
            // Only gender "1" picks the boy icon; null or any other value falls back to the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // vip_util is compared in seconds against the current time in milliseconds divided by
            // 1000. A value of 5000 shows the badge while the current second count is below 5000;
            // zero or negative always hides it.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // A rank id with no level entry hides the level block with INVISIBLE, which keeps its
            // space in the row.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            ImageUtil.showUrl(getContext(), holder.iv_gift, NetConfig.getImageUrl(item.getGiftimage()));
            // Captured as a final local so the click listener opens the detail screen for this
            // row's user, passing the id under "userinfo".
            final String userid = user.getId();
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

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs on the main thread. It updates every row whose consumer id matches the event, then
     * redraws the whole list.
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

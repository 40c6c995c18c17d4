/*
 * Shows a paged, pull-to-refresh list of users fetched from the "v2/tuiguang_users" endpoint for
 * the logged-in user, and lets each row follow or unfollow that user. afterOnCreate builds the
 * list, shows a progress indicator and runs the first query; pulling the head reloads page 0, and
 * pulling the foot works out the next page from the rows already held. Every response path,
 * success or failure, ends the progress indicator or the pull animation, and it re-enables the
 * foot pull only when the row count is a nonzero multiple of the page size. Follow and unfollow
 * change the row's flag and the shared UserInfo fan count, then post that UserInfo on EventBus.
 * Incoming FollowEvents update the matching rows.
 */
package com.bratetix.iddzb.module.personal.mine;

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
import com.bratetix.iddzb.pojo.fanfav.TuiguangListResponse;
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

public class MyTuiguangUerFragment extends BaseFragment {

    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;

    /**
     * Rows shown by the list; it is handed to the adapter in initList, and responses change it in
     * place before notifying the adapter.
     */
    private ArrayList<TuiguangListResponse.User> mUsers;
    private UserAdapter mUserAdapter;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * currentMode holds one of these three values and decides how a response ends. MODE_QUERY
     * dismisses the progress indicator, MODE_REFRESH finishes the head and MODE_LOADMORE finishes
     * the foot.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * Page index sent as "page"; the head pull resets it to 0 and the foot pull derives it from
     * mUsers.size().
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it is also the divisor in the check that decides whether another
     * page may exist.
     */
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY, so the first load from afterOnCreate closes the progress indicator and
     * not a pull animation.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Handler() binds to the looper of the thread creating the fragment, so the pull-view calls
     * below run on that thread. It only acts on what == MODE_REFRESH (0), which stopRefreshOrLoad
     * sends for both pull directions; currentMode then picks head or foot.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_mytuiguanguser);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the next page index, e.g. 30 rows / 15 = page 2. The foot
                // pull is only enabled when the count is an exact multiple, so no partial page is
                // re-requested.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run before getUserList, because the response callback writes to mUsers and
        // mUserAdapter.
        initList();
        showBbProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div).build());
    }

    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        params.add("userid", App.getApp().getUserInfo().getUserid());
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/tuiguang_users?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<TuiguangListResponse>() {
                    }.getType();
                    TuiguangListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list; any other code leaves the rows as they
                    // were. A parse error jumps to the finishing steps below, so the indicator
                    // still closes.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<TuiguangListResponse.User> users = responseResult.getData();
                        // Query and refresh replace the rows; load more appends to them.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        // A null or empty page still clears the list on refresh, which leaves it
                        // empty.
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Runs after the try block in every case, so the UI never stays in a loading
                // state.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // A full last page suggests more data may exist. Example: 15 rows gives 15 % 15 ==
                // 0, so the foot is enabled; 20 rows gives 5, so it is disabled; 0 rows is
                // disabled by the second test.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable e) {
                // The same paging rule is applied on network failure, using the rows kept from
                // earlier pages.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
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

    private void stopRefreshOrLoad() {
        // Posts what = 0 (MODE_REFRESH) for both refresh and load more; handleMessage reads
        // currentMode to choose which end to finish.
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }


    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_sign)
        public TextView tv_sign;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class UserAdapter extends BaseAdapter<Holder, TuiguangListResponse.User> {

        public UserAdapter(Context context, ArrayList<TuiguangListResponse.User> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_fanfavlist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final TuiguangListResponse.User user = getItem(position);
            holder.tv_nick.setText(user.getNickname());
            // Only "1" shows the boy icon; null and every other value show the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // Compared with the current time in seconds, so this value is treated as a seconds
            // timestamp. Example: 1000 against a current 999 shows the badge; 0 or less always
            // hides it.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000L;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // badge shows.
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // When no level is found for the rank id, the level block is hidden and its image and
            // text are left unset.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String sign = user.getSummary();
            // A null or empty summary uses GONE so the row collapses the space; otherwise the text
            // is set and the view made visible again, because holders are reused.
            if (TextUtils.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            // Click listeners are rebound on every bind because recycled holders would otherwise
            // keep the previous user's action; the icon shows the current state and clicking
            // toggles it.
            if (user.getIs_follow().equals("1")) {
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
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    // Only the user id is passed, under the key "userinfo".
                    intent.putExtra("userinfo", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }


    private void followUser(final TuiguangListResponse.User user) {
        // The self-follow check runs before any request, so no request is sent for the logged-in
        // user's own row.
        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    java.lang.reflect.Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("关注成功");
                        // Changes the user object bound to the row so the next bind shows the
                        // unfollow icon and listener.
                        user.setIs_follow("1");
                        mUserAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        // Adds one to the shared UserInfo fan count and posts that same object so
                        // other EventBus subscribers can refresh.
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
            public void onException(Throwable t) {
                showToastShort("网络异常");

            }
        });
    }

    private void unfollowUser(final TuiguangListResponse.User user) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    java.lang.reflect.Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        user.setIs_follow("0");
                        mUserAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        // Mirrors followUser: it takes one off the shared count and posts the
                        // UserInfo. There is no self check here because a self row cannot reach
                        // the followed state through followUser.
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
            public void onException(Throwable t) {
                showToastShort("网络异常");

            }
        });
    }


    /**
     * With ThreadMode.MAIN, EventBus delivers this on the main thread. Rows are matched
     * by user id, and the flag is set to "1" or "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (TuiguangListResponse.User user : mUsers) {
            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        // Notifies even when no row matched; every row with that id is updated, including
        // duplicates.
        mUserAdapter.notifyDataSetChangedHandler();
    }
}

/*
 * Shows one period's ranking of users by what they received, paged from the
 * rankinglist/plateformreceive endpoint into a pull-to-refresh list. afterOnCreate builds the list
 * and issues the first query. Pulling the header or footer sets pageNo and currentMode before
 * calling getList. The response handler reads currentMode to decide whether to replace or append
 * rows and which indicator to stop. Follow and unfollow taps call their own endpoints and flip the
 * row's is_follow flag in place, and FollowEvent posts update matching rows the same way.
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

public class ZhuboRankListChildFragment extends BaseFragment {
    /**
     * Values for type, which getList maps to the day, week, month and all query strings; the
     * numbering is not in period order.
     */
    public static final int DAYRANK = 0;
    public static final int WEEKRANK = 3;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;

    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    /**
     * Rows currently shown; handed to the adapter at construction and changed in place by every
     * response and follow update.
     */
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private Adapter mAdapter;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Zero-based page index sent as the page parameter; refresh resets it to 0 and load-more
     * derives it from the number of rows already held.
     */
    private int pageNo = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Selects how the next response is handled: MODE_QUERY for the initial load behind the
     * progress dialog, MODE_REFRESH to replace rows and finish the header, MODE_LOADMORE to append
     * rows and finish the footer.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Page size sent as num, and also the divisor that decides whether another page may exist.
     */
    private int pageNum = 20;
    /**
     * Finishes the pull animation on the looper of the thread that built the fragment; the
     * isDestroy guard skips pullView once the parent's destroy has marked this fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                // Message 0 comes from stopRefreshOrLoad; any mode other than refresh finishes the
                // footer.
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
    /**
     * Ranking period, one of the rank constants; set by the constructor or overwritten from the
     * type argument.
     */
    private int type;
    private String mUserId;

    /**
     * With this constructor type defaults to 0, which is DAYRANK, unless onGetArguments supplies a
     * value.
     */
    public ZhuboRankListChildFragment() {
    }

    /**
     * Sets the period directly on the field; onGetArguments overwrites it only when a bundle is
     * present.
     */
    @SuppressLint("ValidFragment")
    public ZhuboRankListChildFragment(int type) {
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
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh restarts from page 0, and the response will clear the existing rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index from the rows held: with 40 rows and pageNum 20, 40 / 20 = 2
                // asks for the third page. Footer pulling is only enabled when the count is an
                // exact multiple of pageNum, so this division is exact.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }


    @Override
    protected void onGetArguments(Bundle bundle) {
        // Without a bundle, type keeps whatever the constructor set.
        if (bundle != null) {
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so onFollowChanged receives FollowEvent
        // posts; onDestroy unregisters before calling super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // List setup and the progress dialog must come before getList, because its callback
        // touches mUsers and mAdapter and dismisses the dialog; currentMode is still MODE_QUERY at
        // this point.
        pullView.setDelayDist(150);
        initList();
        showBbProgress();
        getList();
    }


    private void initList() {
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * Builds the request from pageNo, pageNum and type. On completion it updates the rows, stops
     * the indicator currentMode calls for, and enables footer pulling only when the rows fill
     * whole pages.
     */
    private void getList() {

        String api = "rankinglist/plateformreceive?";

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // A type outside the four constants sends no type parameter.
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
                // Footer pulling stays on only if the rows fill whole pages: 40 rows with pageNum
                // 20 gives 40 % 20 == 0, so more may exist; 35 rows or 0 rows disable it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // The initial query has only the progress dialog to dismiss; refresh and load-more
                // finish the pull animation through the handler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                // Any exception while parsing or updating rows is swallowed, so the indicator
                // cleanup below still runs.
                try {
                    Gson gson = new Gson();
                    TypeToken<ContributionResponse> typeToken = new TypeToken<ContributionResponse>() {
                    };
                    Type type = typeToken.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);

                    // Rows change only on api_code "200"; any other code leaves the list as it
                    // was.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // Initial query and refresh replace the list, and load-more appends. The
                        // clear happens even when the new page is empty, so a refresh that returns
                        // nothing empties the list.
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
                // Same whole-page rule as the failure path, applied after the new rows are in.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });

    }

    /**
     * Routes through mHandler so the pull layout is finished on the handler's thread, and only
     * while the fragment is not marked destroyed.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Row views bound from item_ranklist through LibRecInject.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds each ContributionItem to an item_ranklist row, showing the receiver user of the item.
     */
    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {

        public Adapter(Context mContext, ArrayList<ContributionResponse.ContributionItem> mData) {
            super(mContext, mData);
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
            final ContributionResponse.User user = item.getReceiver();

            // Every row gets the same label, and the unit name comes from the stored config's
            // point name.
            holder.tv_type.setText("共收到");
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());

            // The first three positions get medal images. Other rows hide the slot, because a
            // recycled holder may still show one.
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
            // Gender "1" shows the boy icon; null or any other value shows the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            // Avatar URL is built from the user id and the avatar update time, requested at 100 by
            // 100.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time())
            );
            // vip_util is compared against seconds since the epoch: with viptime 1000 and a
            // current time of 900 s the badge shows. A value of 0 or less means no VIP. INVISIBLE
            // rather than GONE keeps the badge's space in the layout.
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

            // An unknown rank id hides the level block but keeps its space.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // Followed rows show the selected icon and unfollow on tap; others show the add icon
            // and follow. The listener is replaced on each bind, so a recycled holder never keeps
            // a previous row's action.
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

            // Copied into a final local for the click listener, which opens the user's detail page
            // with the id under the userinfo extra.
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

    /**
     * Follows the row's receiver unless it is the signed-in user. On api_code "200" the row's flag
     * becomes "1", the list is redrawn, the signed-in user's favnum rises by one and that UserInfo
     * is posted on EventBus. Any other code or a parse failure shows a failure toast.
     */
    private void followUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getReceiver();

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
                            item.getReceiver().setIs_follow("1");
                            mAdapter.notifyDataSetChangedHandler();

                            UserInfo userInfo = App.getApp().getUserInfo();
                            userInfo.setFavnum(userInfo.getFavnum() + 1);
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
     * Mirror of followUser without the self check: on success the flag becomes "0" and favnum
     * drops by one before the UserInfo is posted.
     */
    private void unfollowUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = item.getReceiver();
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
                        item.getReceiver().setIs_follow("0");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.setFavnum(userInfo.getFavnum() - 1);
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
     * Delivered on the main thread. Every row whose receiver id matches is updated, then the
     * adapter is refreshed the same way as after HTTP responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (ContributionResponse.ContributionItem item : mUsers) {
            ContributionResponse.User user = item.getReceiver();
            if (user.getId().equals(event.getUserid())) {
                // Only is_follow is touched here; favnum is not changed, unlike in followUser and
                // unfollowUser.
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mAdapter.notifyDataSetChangedHandler();

    }

}

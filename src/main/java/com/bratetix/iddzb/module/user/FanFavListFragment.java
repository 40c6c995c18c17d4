/*
 * Loads the signed-in user's fans or follows from the server 20 rows at a time into mList, which
 * Adapter shows inside a PullLayout. The first load (MODE_QUERY) runs under the progress dialog.
 * Pulling the head reloads page 0 (MODE_REFRESH), and pulling the foot asks for the next page
 * (MODE_LOADMORE). currentMode is set before each getList and decides two things: whether the
 * answer replaces or extends mList, and whether stopQuery closes the dialog or, through mHandler,
 * the head or foot indicator. checkCanPullFoot then allows another page only while mList holds a
 * nonzero multiple of 20 rows.
 */
package com.bratetix.iddzb.module.user;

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
import com.bratetix.iddzb.entity.event.FollowEvent;
import com.bratetix.iddzb.pojo.fanfav.FanFavListResponse;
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
 * The signed-in user's fans (type 0, v2/fans) or the users they follow (type 1, v2/follows), 20 a
 * page, each row the other user (FanFavListResponse.ListItem.target). A tap opens the user's page;
 * the follow list reloads when the user follows or unfollows someone elsewhere.
 */
public class FanFavListFragment extends BaseFragment {
    /**
     * Type codes shared with FanFavListActivity's "type" extra; they pick the endpoint, the empty
     * text and whether FollowEvent reloads.
     */
    public static final int TYPE_FAN = 0;
    public static final int TYPE_FAV = 1;

    /**
     * Request modes: REFRESH replaces the list and closes the head, LOADMORE appends and closes
     * the foot, QUERY replaces and closes the progress dialog.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    private int type = TYPE_FAN;
    /**
     * Page index sent as "page". Refresh and the first load ask for 0; load-more asks for
     * mList.size() / pageNum, so 40 rows gives page 2.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    /**
     * Starts as MODE_QUERY, so only the first load uses the progress dialog. Later loads keep
     * whatever mode a pull or FollowEvent last set.
     */
    private int currentMode = MODE_QUERY;
    private ArrayList<FanFavListResponse.ListItem> mList;
    private Adapter mAdapter;

    /**
     * stopQuery sends an empty message here, so the indicator closes on a later turn of the
     * handler's looper. A message handled after the fragment is destroyed returns without touching
     * pullView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            // The mode is read when the message is handled, so the indicator that closes belongs
            // to the latest request.
            if (currentMode == MODE_REFRESH) {
                pullView.headFinish();
            } else {
                pullView.footFinish();
            }
        }
    };

    public FanFavListFragment() {
    }

    /**
     * The system recreates fragments through the no-argument constructor, which loses this type.
     */
    @SuppressLint("ValidFragment")
    public FanFavListFragment(int type) {
        this.type = type;
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // A "type" in the arguments wins; otherwise the value from the constructor, or
            // TYPE_FAN, stays.
            type = bundle.getInt("type", type);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_userlist);
    }

    @Override
    protected void initViews() {
        // The empty text is fixed here, so type must already be known before initViews runs.
        tv_empty.setText(type == TYPE_FAN ? "还没有粉丝" : "还没有关注任何人");
        tv_empty.setVisibility(View.GONE);
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // A refresh starts over from page 0; the answer clears mList only once it arrives,
                // so the old rows stay visible while it loads.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The foot can be pulled only when the row count is a whole multiple of pageNum,
                // so this division is exact: 20 rows asks for page 1, 60 rows for page 3.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before afterOnCreate creates mList, which is why onFollowChanged
        // checks mList for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_list);
        pullView.setDelayDist(150f);
        mList = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mList);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
        // The first request runs in MODE_QUERY behind the progress dialog.
        showBbProgress();
        getList();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The list always belongs to the signed-in user, whichever type is shown.
        params.add("user_id", App.getApp().getUserInfo().getUserid());
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        String api = type == TYPE_FAN ? "v2/fans?" : "v2/follows?";
        HttpUtils.getInstance().get(NetConfig.HOST + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On a network failure mList is kept as it was; the foot rule is re-checked and
                // the dialog or indicator still closes.
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type t = new TypeToken<FanFavListResponse>() {
                    }.getType();
                    FanFavListResponse response = gson.fromJson(string, t);
                    // Any code other than "200" leaves mList and the empty view untouched, but
                    // stopQuery and checkCanPullFoot below still run.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<FanFavListResponse.ListItem> items = response.getData();
                        // Refresh and first-load answers replace the rows; only load-more appends.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
                        // A null or empty page adds nothing. After a refresh that means an empty
                        // list, which brings up tv_empty.
                        if (items != null && items.size() != 0) {
                            mList.addAll(items);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        // The adapter is notified either way, but the empty view is left alone
                        // once the fragment is destroyed.
                        if (!isDestroy) {
                            tv_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure redraws whatever mList already holds.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChangedHandler();
                    if (!isDestroy) {
                        tv_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
                // This runs after every answer, whether it succeeded, failed to parse or returned
                // another code, so the dialog or indicator never stays open.
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    private void checkCanPullFoot() {
        // 20 or 40 rows allow the foot; 0, 7 or 35 rows do not. If a full page is followed by an
        // empty answer, the count stays at 20 and the foot is allowed again.
        if (mList.size() % pageNum == 0 && mList.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // Once any pull or FollowEvent has changed currentMode, later requests close an indicator
        // instead of the dialog.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Someone was followed or unfollowed: the follow list reloads from its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        // Only the follow list reloads, since the viewer's own follows don't change their fans. A
        // null mList means afterOnCreate hasn't run yet, so the first load will fetch the current
        // data anyway.
        if (type == TYPE_FAV && mList != null && !isDestroy) {
            pageNo = 0;
            // MODE_REFRESH makes the answer replace the list and close the head indicator through
            // mHandler.
            currentMode = MODE_REFRESH;
            getList();
        }
    }

    private class Adapter extends BaseAdapter<Holder, FanFavListResponse.ListItem> {

        public Adapter(Context context, ArrayList<FanFavListResponse.ListItem> datas) {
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
            // Each row shows the other user of the pair, the target, not the signed-in user.
            final FanFavListResponse.User user = getItem(position).getTarget();
            // Holders are reused, so a row with no target blanks every view and removes the click
            // listener left from an earlier binding.
            if (user == null) {
                holder.tv_nick.setText("");
                holder.iv_gender.setImageDrawable(null);
                holder.iv_avatar.setImageDrawable(null);
                holder.iv_vip.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.tv_sign.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.tv_nick.setText(user.getNickname());
            // Only "1" shows the boy icon; any other value, null included, shows the girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the user id and the avatar's update time and loaded at
            // 100×100.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            long viptime = user.getVip_util();
            // vip_util is compared in seconds against the current time in ms divided by 1000. The
            // badge shows only for a nonzero expiry still in the future; 0 or a past value hides
            // it while keeping its space.
            if (viptime > 0 && DateUtil.getCurrentMS() / 1000 < viptime) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // The rank id is looked up in the locally stored level table; an unknown rank hides
            // the level badge.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            if (TextUtils.isEmpty(user.getSummary())) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(user.getSummary());
                holder.tv_sign.setVisibility(View.VISIBLE);
            }
            // The status icon is hidden on every row of this list.
            holder.iv_status.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    // The user id goes under "userinfo", the extra UserInfoDetailActivity reads.
                    intent.putExtra("userinfo", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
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
        @LibRecInject(R.id.tv_sign)
        public TextView tv_sign;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

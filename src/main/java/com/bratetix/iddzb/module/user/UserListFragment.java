/*
 * Runs a paged user search and shows the results in a pull-to-refresh list. A first search
 * (query), a pull from the top (refresh) or a pull from the bottom (load more) each set pageNo and
 * currentMode before calling getList, which builds the request from type and either mKey or
 * mParams. Its callback fills mUsers, and stopQuery and checkCanPullFoot then close the spinner or
 * pull animation that currentMode selects and decide whether another page can be pulled. Follow
 * buttons call follow, and a successful call posts a FollowEvent that onFollowChanged applies to
 * matching rows in every registered list. mUsers stays null until afterOnCreate, and several
 * methods test it to know whether the list exists yet.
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
import com.bratetix.iddzb.entity.SearchParams;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.FollowEvent;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.fanfav.UserListResponse;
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
 * Users found by v2/users/search, 20 a page, by type:
 * <ul>
 * <li>0 (MyFriendListActivity): the key among the signed-in user's fans and follows;</li>
 * <li>1 (SearchResultActivity): the filters of the SearchParams in the "searchkey" argument
 * (gender, last seen, age, city, star);</li>
 * <li>2 (SearchActivity): the key among all users (nickname or number).</li>
 * </ul>
 * setSearchKey gives the key (types 0 and 2) and searches again once the list is shown. Each row
 * can be followed or unfollowed and opens the user's page.
 */
public class UserListFragment extends BaseFragment {
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_FILTER = 1;
    public static final int TYPE_KEY = 2;

    /**
     * The mode decides how a finished request is closed: MODE_QUERY dismisses the progress dialog,
     * MODE_REFRESH finishes the pull header and MODE_LOADMORE the footer; only MODE_LOADMORE
     * appends rows instead of replacing them.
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

    /**
     * Stays TYPE_KEY unless the constructor or the "type" argument sets it.
     */
    private int type = TYPE_KEY;
    private String mKey;
    private SearchParams mParams;
    /**
     * Zero-based page sent as "page"; pageNum is both the page size sent as "num" and the unit
     * that onFooting and checkCanPullFoot count in.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    private int currentMode = MODE_QUERY;
    /**
     * Null until afterOnCreate; setSearchKey and onFollowChanged use that to tell whether the list
     * is set up yet.
     */
    private ArrayList<UserListResponse.User> mUsers;
    private Adapter mAdapter;

    /**
     * Ends the pull animation through the handler's message queue rather than inside the network
     * callback; once the fragment is destroyed the message is ignored, so pullView is not touched.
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

    /**
     * Used when the system recreates the fragment; the type then comes only from the "type"
     * argument, or stays TYPE_KEY.
     */
    public UserListFragment() {
    }

    /**
     * The system recreates fragments through the no-argument constructor, which loses this type.
     */
    @SuppressLint("ValidFragment")
    public UserListFragment(int type) {
        this.type = type;
    }

    /**
     * A "type" argument overrides the constructor's type and a missing one keeps it; mParams is
     * null when "searchkey" is absent, and getList then sends no filters.
     */
    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type", type);
            mParams = (SearchParams) bundle.getSerializable("searchkey");
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_userlist);
    }

    @Override
    protected void initViews() {
        tv_empty.setVisibility(View.GONE);
    }

    @Override
    protected void onSetListener() {
        // Pulling the header reloads from page 0; pulling the footer asks for the page after the
        // rows already loaded.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // With 40 rows and 20 a page this gives page 2, the third page; checkCanPullFoot
                // enables this pull only after a request that leaves a whole number of pages.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onFollowChanged receives follow
        // changes for the whole life of the fragment, even before its list is built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and its adapter are built before the first query, and that query uses any key
        // setSearchKey stored earlier.
        pullView.setPullableView(rv_list);
        pullView.setDelayDist(150f);
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
        query();
    }

    /**
     * The text to search for (types 0 and 2).
     */
    public void setSearchKey(String key) {
        mKey = key;
        // Before afterOnCreate has run, the key is only stored; afterOnCreate's query then
        // searches with it.
        if (mUsers != null) {
            query();
        }
    }

    /**
     * Starts a new search from page 0 with the progress dialog. For types 0 and 2 an empty or null
     * key sends nothing: the rows are cleared and the empty text stays hidden, so a cleared search
     * box shows a blank list, not a "nothing found" note. Type 1 always searches, with whatever
     * filters mParams holds.
     */
    private void query() {
        pageNo = 0;
        currentMode = MODE_QUERY;
        if (type != TYPE_FILTER && TextUtils.isEmpty(mKey)) {
            mUsers.clear();
            mAdapter.notifyDataSetChanged();
            tv_empty.setVisibility(View.GONE);
            return;
        }
        showBbProgress();
        getList();
    }

    /**
     * Sends one page request; the callback checks currentMode when the answer arrives to choose
     * between appending rows (load more) and replacing them.
     */
    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        if (type == TYPE_FILTER) {
            // Unset filters are not sent; "-1" (gender, age) means any.
            if (mParams != null) {
                addIfSet(params, "gender", mParams.getGender());
                addIfSet(params, "time", mParams.getTime());
                addIfSet(params, "age", mParams.getAge());
                addIfSet(params, "city", mParams.getCity());
                addIfSet(params, "star", mParams.getStar());
            }
        } else {
            // Types 0 and 2 differ only by the range=friend parameter.
            params.add("keyword", mKey);
            if (type == TYPE_FRIEND) {
                params.add("range", "friend");
            }
        }
        // The key is copied when the request is made so the callback can compare it with mKey when
        // the answer comes; TextUtils.equals counts two nulls as equal, so a search made with no
        // key passes while mKey stays null.
        final String key = mKey;
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/search?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request leaves the rows as they were and only ends the spinner or pull
                // animation.
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type t = new TypeToken<UserListResponse>() {
                    }.getType();
                    UserListResponse response = gson.fromJson(string, t);
                    // The answer to an older key is dropped.
                    if (TextUtils.equals(key, mKey) && response.getApi_code().equals("200")) {
                        ArrayList<UserListResponse.User> users = response.getData();
                        // Any mode but load more replaces the rows, so a refresh or new query that
                        // returns no users empties the list and shows tv_empty.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        // tv_empty is only touched while the fragment is alive, since the answer
                        // can arrive after it is destroyed.
                        if (!isDestroy) {
                            tv_empty.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse error or a missing field ends up here; the toast appears only for an
                    // answer to the current key.
                    if (TextUtils.equals(key, mKey)) {
                        showToastShort("操作失败");
                    }
                }
                // Runs after every answer, whether accepted, dropped or failed, so the spinner or
                // pull animation always ends.
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one leaves the parameter out.
     */
    private static void addIfSet(HttpUtils.RequestParam params, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(name, value);
        }
    }

    /**
     * The footer can be pulled only when the rows fill whole pages: 40 rows allow it, 37 rows mean
     * the last page came back short, and 0 rows leave nothing to continue.
     */
    private void checkCanPullFoot() {
        if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    /**
     * The first query closes its progress dialog directly; pulls end through mHandler, which
     * finishes the header or the footer according to currentMode.
     */
    private void stopQuery() {
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Follows (true) or unfollows (false) one user by id. When api_code is "200", it updates the
     * row's is_follow flag and the signed-in user's favnum (one up or down), posts the changed
     * UserInfo, and posts a FollowEvent so that every subscribed list, this one included, marks
     * the same user. Any other code, or a parse error, only shows a toast.
     */
    private void follow(final UserListResponse.User user, final boolean follow) {
        String api = follow ? "v2/follow/" : "v2/unfollow/";
        HttpUtils.getInstance().get(NetConfig.HOST + api + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort(follow ? "关注成功" : "取消关注成功");
                        user.setIs_follow(follow ? "1" : "0");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        // Example: favnum 12 becomes 13 after a follow and 11 after an unfollow.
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
        });
    }

    /**
     * Runs on the main thread, as ThreadMode.MAIN requests from EventBus. Rows are matched by id,
     * so a user listed twice is updated in both rows; before afterOnCreate there are no rows and
     * the event is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        for (UserListResponse.User user : mUsers) {
            if (user.getId() != null && user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class Adapter extends BaseAdapter<Holder, UserListResponse.User> {

        public Adapter(Context context, ArrayList<UserListResponse.User> datas) {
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

        /**
         * Fills one row from its user. Each view is set on both branches because rows are recycled
         * and would otherwise keep the previous user's state.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final UserListResponse.User user = getItem(position);
            holder.tv_nick.setText(user.getNickname());
            // Only "1" shows the boy icon; any other value, null included, shows the girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // vip_util is compared in seconds with the current time in milliseconds divided by
            // 1000; a value of 0 or below never shows the badge, and INVISIBLE keeps the badge's
            // space in the row.
            long viptime = user.getVip_util();
            if (viptime > 0 && DateUtil.getCurrentMS() / 1000 < viptime) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // A rank id with no LevelTable hides the whole level block.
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
            // No follow button on one's own row.
            if (App.getApp().getUserInfo().getUserid().equals(user.getId())) {
                holder.iv_status.setVisibility(View.GONE);
            } else {
                holder.iv_status.setVisibility(View.VISIBLE);
                // followed is fixed when the row is bound, so a click asks for the opposite state;
                // after a successful call the refresh rebinds the row with the new flag and a new
                // listener.
                final boolean followed = "1".equals(user.getIs_follow());
                holder.iv_status.setImageResource(followed ? R.drawable.selected_yellow : R.drawable.add_yellow);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        follow(user, !followed);
                    }
                });
            }
            // Opens the user's page with the user id in the "userinfo" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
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

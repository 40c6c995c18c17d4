/*
 * Shows a paged, pull-to-refresh list of anchors for one tag id taken from the launching intent,
 * fetched over HTTP in pages of 15 and drawn as large cover cards. afterOnCreate builds the list
 * and sends the first request behind a progress dialog. Each later request comes from the pull
 * listener, which sets pageNo and currentMode first; the shared response handler then replaces or
 * appends to mLives according to that mode. After every response, success or failure, the footer
 * pull is enabled only when the list holds a non-zero multiple of the page size, and the mode
 * decides whether to dismiss the dialog or end the header or footer animation.
 */
package com.bratetix.iddzb.module.live;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.home.LiveListResponse;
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
import lib.util.DisplayUtil;

public class RoomListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.iv_top)
    private ImageView iv_top;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    private LiveAdapter mLiveAdapter;
    /**
     * The same list instance is handed to LiveAdapter, so filling it here and then notifying the
     * adapter is what changes the rows on screen.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;

    private String title;

    /**
     * Appended straight into the request path, so every page of this screen is fetched for this
     * one id.
     */
    private String gameid;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_gameroomlist);
    }

    @Override
    protected void initViews() {
        // The top button is hidden at start and only appears once the user has scrolled past the
        // first 20 rows.
        iv_top.setRotation(90);
        iv_top.setVisibility(View.INVISIBLE);
        // title comes from the "title" extra read in onGetIntent; when that is missing or empty
        // the default heading is used.
        if (TextUtils.isEmpty(title)) {
            tv_title.setText("主播列表");
        } else {
            tv_title.setText(title);
        }
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_top.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh restarts at page 0, and because the mode is MODE_REFRESH the response
                // clears the list before adding the new rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from how many rows are already held, e.g. 30 rows / 15
                // = page 2 (zero-based). The footer is only pullable when the size is a multiple
                // of pageNum, so the division has no remainder here.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });

        rv_livelist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = rv_livelist.getFirstVisiblePosition();
                // The visibility checks keep setVisibility from being called on every scroll event
                // when nothing changes.
                if (position > 20 && iv_top.getVisibility() != View.VISIBLE) {
                    iv_top.setVisibility(View.VISIBLE);
                } else if (position <= 20 && iv_top.getVisibility() != View.INVISIBLE) {
                    iv_top.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_top:
                rv_livelist.scrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        title = intent.getStringExtra("title");
        gameid = intent.getStringExtra("gameid");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // initLiveList must run before getLiveList, because the response callback uses mLives and
        // mLiveAdapter. currentMode is still MODE_QUERY here, so this first response dismisses the
        // progress dialog.
        initLiveList();
        showBbProgress();
        getLiveList();
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(this, mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(this));
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * Requests page pageNo of size pageNum. Both callbacks end the same way, so the footer state
     * and loading indicator are reset even when the request fails.
     */
    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/anchor-tag/" + gameid + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Footer pull stays on only for a non-zero multiple of the page size: 30 rows
                // gives 30 % 15 == 0, so it is on; 22 rows or 0 rows turn it off.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // MODE_QUERY is only the initial load, the one shown with the progress dialog;
                // refresh and load-more use the pull animations instead.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(response, type);
                    // Only api_code "200" changes the list. Other codes, or any exception while
                    // parsing, leave mLives as it was, but the footer and loading state below are
                    // still updated.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Initial query and refresh replace the rows; load-more appends to them. A
                        // refresh that returns no items therefore leaves the list empty.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (null != lives && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // A short last page ends paging: 15 + 15 + 7 = 37 rows is not a multiple of 15, so
                // the footer is disabled. If the last page is exactly full, the footer stays on
                // and the next load simply adds nothing.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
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

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * Shared by the pull listener, the response callback and mHandler. The handler reads it when
     * the message is handled, not when it is sent.
     */
    private int currentMode = MODE_QUERY;

    /**
     * Zero-based page index sent as "page".
     */
    private int pageNo = 0;

    /**
     * Page size sent as "num". It is also the divisor used to work out the next page and whether
     * more pages may exist.
     */
    private int pageNum = 15;

    /**
     * The header or footer is finished through mHandler, not called directly, so it happens on the
     * thread that created the handler.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Refresh closes the header; every other mode that reaches here (load-more)
                    // closes the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Rows are recycled, so every view's visibility, content and click listener is set in
            // both branches to clear the previous item's state.
            final LiveListResponse.LiveItem item = getItem(position);
            LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Only the string "1" selects the boy icon; any other value, including null, shows the
            // girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the user id and the avatar update time, so a changed
            // time gives a new URL.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            if (TextUtils.isEmpty(item.getImg1())) {
                holder.iv_img1.setVisibility(View.GONE);
            } else {
                holder.iv_img1.setVisibility(View.VISIBLE);
                // Extra images are square at half the screen width, e.g. 1080 px wide gives 540 x
                // 540.
                holder.iv_img1.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
                holder.iv_img1.getLayoutParams().width = holder.iv_img1.getLayoutParams().height;
                ImageUtil.showUrl(getContext(), holder.iv_img1, item.getImg1());
            }

            if (TextUtils.isEmpty(item.getImg2())) {
                holder.iv_img2.setVisibility(View.GONE);
            } else {
                holder.iv_img2.setVisibility(View.VISIBLE);
                holder.iv_img2.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
                holder.iv_img2.getLayoutParams().width = holder.iv_img2.getLayoutParams().height;
                ImageUtil.showUrl(getContext(), holder.iv_img2, item.getImg2());
            }
            String place = item.getLocation();
            if (TextUtils.isEmpty(place)) {
                // An empty location is replaced by a fixed placeholder place name.
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            holder.tv_viewer.setText(item.getPeople_num());

            // The cover height is set to the full screen width, e.g. 1080 px on a 1080 px wide
            // screen. Its width is left to the layout.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));

            // vip_util is compared in seconds against the current milliseconds / 1000. The badge
            // shows only when it is positive and still ahead, e.g. 5000 against now 4000 shows it,
            // against 6000 hides it.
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
            // A rank with no local level entry hides the whole level block. INVISIBLE keeps its
            // space in the row.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            String endtime = item.getEndtime();
            if (TextUtils.isEmpty(endtime)) {//正在开播
                // Live and resting rows differ only in tv_type's background; the text is cleared
                // in both cases.
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                // Live rows open the room by the anchor's haoma; rows with an end time open the
                // anchor's profile by id instead.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", item.getAnchor().getId());
                        getContext().startActivity(intent);
                    }
                });
            }
            // The detail area always opens the profile, even on a live row where tapping the rest
            // of the card opens the room.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.iv_img1)
        public ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        public ImageView iv_img2;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

}

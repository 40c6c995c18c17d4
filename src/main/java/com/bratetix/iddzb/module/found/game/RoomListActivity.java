/*
 * Lists the live rooms for one game, whose id and title come from the starting intent, as a paged
 * vertical list. The first load shows a progress overlay, a pull-down reloads page 0, and a
 * pull-up loads the next page of 15. currentMode is set before each request and decides both
 * whether the results replace or extend mLives and which pull indicator mHandler closes
 * afterwards. After every response the footer is enabled only when the list length is a nonzero
 * multiple of the page size. Each row shows the anchor's profile, images, level and VIP badge, and
 * opens either the live room or the anchor's profile depending on whether the entry has an end
 * time.
 */
package com.bratetix.iddzb.module.found.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    @Inject(R.id.iv_top)
    private ImageView iv_top;
    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveListResponse.LiveItem> mLives;
    private String title;
    private String gameid;
    /**
     * Starts as MODE_QUERY so the first request closes the progress overlay and not a pull
     * indicator; the pull listeners switch it to MODE_REFRESH or MODE_LOADMORE.
     */
    private int currentMode = MODE_QUERY;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * pageNo is a zero-based page index and pageNum is the page size sent as "num"; onFooting
     * derives the next page from the list length and this size.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Any mode other than MODE_REFRESH closes the footer, but the first query
                    // never posts here because it dismisses the progress overlay instead.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {

                        pullView.footFinish();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_gameroomlist);
    }

    @Override
    protected void initViews() {
        // The scroll-to-top arrow is rotated into place and stays hidden until the list has
        // scrolled past position 20.
        iv_top.setRotation(90);
        iv_top.setVisibility(View.INVISIBLE);
        // When the intent gave no title, or an empty one, a fixed default title is shown instead.
        if (TextUtils.isEmpty(title)) {
            tv_title.setText("游戏房");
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
                // A refresh restarts from page 0, and the response then replaces the whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from how many items are loaded: 30 items / 15 = page 2, the
                // third zero-based page, whose results are appended.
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
                // The visibility checks stop the view from being set again on every scroll step;
                // the arrow shows only while the first visible row is past position 20.
                if (position > 20 && iv_top.getVisibility() != View.VISIBLE) {
                    iv_top.setVisibility(View.VISIBLE);
                } else if (position <= 20 && iv_top.getVisibility() != View.INVISIBLE) {
                    iv_top.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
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
        // Unlike the game grid, the footer is left enabled here so a pull-up can load more pages.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // The list and adapter must exist before getLiveList, whose callbacks read and change
        // mLives.
        initLiveList();
        showBbProgress();
        getLiveList();
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(this, mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(RoomListActivity.this));
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * Sends page, num and gameid; the callbacks rely on currentMode still holding the mode that
     * was set just before this call.
     */
    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        params.add("gameid", gameid);
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/hot?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

                // Even on failure the footer rule is applied again: 15 or 30 loaded items enable
                // load-more, while 0 or 22 disable it because the last page was not full.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // The first query ends by closing the overlay; refreshes and page loads close
                // their pull indicator through mHandler instead.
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
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    java.lang.reflect.Type type = typeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Only a page load appends, while a refresh or the first query replaces
                        // the list; an empty page changes nothing but still goes on to the footer
                        // check.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // After a page arrives with 15 items the total stays a multiple of 15 and
                // load-more remains possible; a shorter final page turns the footer off.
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

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Holds the row views of item_home_hot_live, bound through the LibRecInject annotations.
     */
    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_img1)
        public ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        public ImageView iv_img2;
        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds each live entry and its anchor to a row, and sets every view's visibility and listener
     * in both branches so recycled rows keep nothing from the entry they showed before.
     */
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
            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Only the value "1" selects the boy icon; any other value, including null, shows the
            // girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar is requested at 100 x 100 from a URL built from the anchor's id and
            // avatar update time.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // Each extra image is hidden when its URL is empty, and otherwise shown as a square
            // half the screen width, for example 540 x 540 on a 1080 px screen.
            if (TextUtils.isEmpty(item.getImg1())) {
                holder.iv_img1.setVisibility(View.GONE);
            } else {
                holder.iv_img1.setVisibility(View.VISIBLE);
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
                // An empty location is shown as a fixed placeholder text.
                place = "火星";
                holder.tv_place.setText(place);
            } else {
                holder.tv_place.setText(place);
            }
            holder.tv_viewer.setText(item.getPeople_num());
            // The cover is given a height equal to the screen width.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));
            // vip_util is compared in seconds with the current milliseconds divided by 1000; the
            // badge is visible only when the value is positive and still ahead of now, so a value
            // of 0 or one already past hides it.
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
            //等级
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            // A rank id with no matching level table hides the whole level block.
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String endtime = item.getEndtime();
            // An entry without an end time gets the live badge and opens the room by the anchor's
            // haoma in mode 1; one with an end time gets the resting badge and opens the anchor's
            // profile instead.
            if (TextUtils.isEmpty(endtime)) {
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        intent.putExtra("mode", 1);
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
            // The detail area opens the anchor's profile whatever the row's live state.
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
}

/*
 * Shows a paged list of live-stream items from the server's v2/live/list endpoint in a
 * pull-to-refresh recycler view. afterOnCreate builds the adapter and starts the first query
 * behind a progress indicator. A pull at the top resets pageNo to 0, and a pull at the bottom
 * works out the next page from the number of items loaded; both then call queryNewLive. The HTTP
 * callback replaces or appends to the shared mLives list depending on currentMode, ends the
 * matching indicator, and enables footer pulls only when the list holds a nonzero multiple of
 * pageNum.
 */
package com.bratetix.iddzb.module.live.school;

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
import com.bratetix.iddzb.application.base.BaseFragment;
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

public class SchoolFragment extends BaseFragment {

    @Inject(R.id.rv_newlist)
    private MyRecyclerView rv_newlist;

    private LiveAdapter mLiveAdapter;

    /**
     * Starts as MODE_QUERY so the first load is told apart from refresh and load-more. The mode
     * decides whether results replace or append, and whether the progress dialog or a pull
     * indicator is ended.
     */
    private int currentMode = MODE_QUERY;
    private static final int MODE_REFRESH = 0, MODE_LOADMORE = 1, MODE_QUERY = 2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Page size sent as "num". It is also used to work out the next page index and to judge
     * whether more pages may exist.
     */
    private int pageNum = 15;
    private int pageNo = 0;
    private ArrayList<LiveListResponse.LiveItem> mLives;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. Message 0 ends whichever pull indicator matches currentMode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    switch (currentMode) {
                        case MODE_REFRESH:
                            pullView.headFinish();
                            break;
                        // Reached by MODE_LOADMORE. MODE_QUERY never posts here, because the
                        // callbacks dismiss the progress dialog in that mode instead.
                        default:
                            pullView.footFinish();
                            break;
                    }
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_school);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always restarts from page 0, and the callback then clears the list
                // before adding the results.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryNewLive();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // With 30 items and pageNum 15 this gives pageNo 2, the third page counting from
                // 0. Footer pulls are enabled only when the size is a nonzero multiple of pageNum,
                // so this division is then exact.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryNewLive();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_newlist);

        pullView.setDelayDist(150f);
        // initNewList must run before queryNewLive, because the response callback uses mLives and
        // mLiveAdapter.
        initNewList();
        showBbProgress();
        queryNewLive();
    }

    /**
     * Row views for item_home_hot_live, each bound by a LibRecInject id. The constructor assigns
     * none of these fields itself.
     */
    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_img1)
        public ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        public ImageView iv_img2;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;

        @LibRecInject(R.id.tv_type)
        public TextView tv_type;

        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;


        public LiveHolder(View itemView) {
            super(itemView);

        }
    }

    private void initNewList() {
        // The adapter is given this same list instance, so the callback's clear and addAll change
        // what it shows once it is notified.
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_newlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_newlist.setAdapter(mLiveAdapter);
        rv_newlist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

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

            LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Comparing from the literal means a null gender does not throw. Any value other than
            // "1", null included, gets the girl drawable.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            if (TextUtils.isEmpty(item.getImg1())) {
                holder.iv_img1.setVisibility(View.GONE);
            } else {
                holder.iv_img1.setVisibility(View.VISIBLE);
                // Each extra image is made square at half the screen width; on a 1080 px wide
                // screen it becomes 540 by 540.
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
                // A null or empty location falls back to a fixed text.
                holder.tv_place.setText("\u706b\u661f");
            } else {
                holder.tv_place.setText(place);
            }


            holder.tv_viewer.setText(item.getPeople_num());


            // The cover height equals the full screen width, so a 1080 px wide screen gives a
            // cover 1080 px tall.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;

            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));


            // The VIP value is compared with the current time divided by 1000, so it is treated as
            // epoch seconds. The badge shows only while now is before it; zero or negative values
            // hide it. INVISIBLE keeps the badge's layout space.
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


            // The level is looked up by rank id. If no entry is found, the level block is hidden
            // but keeps its space.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // An empty or null end time marks the item as live, and tapping the row opens the
            // watch screen with the room number. Otherwise a rest badge is shown and tapping opens
            // the anchor's profile. Both branches set the listener again because holders are
            // recycled.
            String endtime = item.getEndtime();
            if(TextUtils.isEmpty(endtime)){
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            }else{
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





            // The detail area always opens the profile, whether or not the item is live.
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


    /**
     * Sends the page index and page size. The callback's result handling depends on pageNo and
     * currentMode having been set before this call.
     */
    private void queryNewLive() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/xiaoyuan?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the list is unchanged; only the footer permission is worked out again
                // and the active indicator is ended.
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

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list. Other codes, and any parse exception
                    // swallowed below, leave the list as it is, but the indicator code after the
                    // try block still runs.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // The first query and refresh replace the list, and load-more appends to
                        // it. An empty page after a refresh therefore leaves the list empty.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (lives == null || lives.size() == 0) {

                        } else {
                            mLives.addAll(lives);
                        }

                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // The first query shows a progress dialog rather than a pull indicator, so it is
                // dismissed directly.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // 15 or 30 items enable footer pulls; 22 items or an empty list disable them,
                // because a short page means no further pages.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Goes through mHandler so the header or footer is ended by handleMessage, which picks it by
     * currentMode when the message is handled.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

}

/*
 * Shows a paged, pull-to-refresh list of live items fetched from the server's
 * "v2/live/list/follow" path, with an image-backed placeholder when the list is empty.
 * afterOnCreate builds the list and fires the first query under a progress indicator. Pulling the
 * head reloads from page 0, and pulling the foot requests the next page. getLiveList parses the
 * JSON with Gson and either replaces or appends to the shared mLives list. It then ends the
 * progress or pull animation, toggles the placeholder through mHandler, and enables the foot pull
 * only after a full page. LiveAdapter turns each item into a card whose taps open the anchor's
 * profile or the live room.
 */
package com.bratetix.iddzb.module.live.attention;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bratetix.iddzb.module.live.LiveFragment;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.home.LiveListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.BitmapUtil;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class AttentionFragment extends BaseFragment {

    @Inject(R.id.noliveRL)
    private RelativeLayout noliveRL;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    @Inject(R.id.iv_nolive)
    private ImageView iv_nolive;
    /**
     * Holds the same list instance as mLives, so clearing or adding to mLives and then notifying
     * the adapter is enough to update the display.
     */
    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveListResponse.LiveItem> mLives;
    /**
     * Decoded once in initViews, and recycled in onDestroy if it is still reachable.
     */
    private WeakReference<Bitmap> mNoLiveBitmap;


    /**
     * Decides whether a response replaces or appends to mLives, and whether it ends the progress
     * dialog or the pull animation. It starts as MODE_QUERY for the first load.
     */
    private int currentMode = MODE_QUERY;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as "page"; pageNum is the page size sent as "num" and also the
     * unit for the next-page maths.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_attention);
    }

    @Override
    protected void initViews() {
        mNoLiveBitmap = new WeakReference<>(BitmapUtil.resToBitmap(getResources(), R.drawable.attention_no_bg));
        iv_nolive.setImageBitmap(mNoLiveBitmap.get());
    }

    @Override
    protected void onSetListener() {
        // Tapping the empty-state view posts a LiveFragment.Call event on the default EventBus.
        noliveRL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Restarting at page 0 in refresh mode makes the response replace the whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Derives the next page from the item count: 30 items / 15 gives page 2, the third
                // zero-based page. The foot pull is enabled only when the count is a non-zero
                // multiple of pageNum, so the division is exact here.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noliveRL:
                EventBus.getDefault().post(new LiveFragment.Call());
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The pull layout needs the RecyclerView as its pullable child before any pull can fire.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150f);
        // Must run before getLiveList, because the response callback writes to mLives and notifies
        // mLiveAdapter.
        initLiveList();
        showBbProgress();
        getLiveList();
    }

    @Override
    public void onDestroy() {
        // The weak reference may already be cleared, so the bitmap is recycled only when it is
        // still present and not yet recycled.
        Bitmap bp = mNoLiveBitmap.get();
        if (bp != null && !bp.isRecycled()) {
            bp.recycle();
        }
        super.onDestroy();
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div).build());
    }

    private void getLiveList() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", String.valueOf(pageNo));
        param.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/follow?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // The anonymous subclass lets Gson read LiveListResponse's full generic type
                    // at runtime.
                    TypeToken<LiveListResponse> gsonTypeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = gsonTypeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(result, type);
                    // Only an api_code of "200" changes the list; any other code leaves it
                    // untouched but still ends the loading state below. A parse failure, or a null
                    // response, is caught and shown as a toast.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Refresh and the first query both replace the list; only load-more
                        // appends. A success with no data therefore empties the list unless it is
                        // a load-more.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    showToastShort("网络异常");

                }

                // The first query was started with the progress indicator, while the other modes
                // were started by a pull gesture, so each ends its own indicator.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // An empty list shows the placeholder (message 1); otherwise it is hidden (message
                // 2).
                if (mLives == null || mLives.size() == 0) {
                    noLiveList();
                } else {
                    hasLiveList();
                }

                // A full last page means more items may follow
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // Applies the same full-page rule as the success path, using the list as it
                // stands. With 15 or 30 items the foot pull stays enabled, while with 22 or 0
                // items it is turned off.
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
                showToastShort("网络异常");
            }
        });
    }

    /**
     * View changes are sent as messages and run on the looper of the thread that created the
     * fragment. Message 0 ends the pull animation, 1 shows the empty view and 2 hides it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    noliveRL.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    noliveRL.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    // Only a refresh ends the head animation; every other mode ends the foot. The
                    // first query never sends message 0, since it dismisses the progress indicator
                    // instead.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;

            }
        }
    };

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private void noLiveList() {
        mHandler.sendEmptyMessage(1);
    }

    private void hasLiveList() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Binds each LiveItem to an item_home_hot_live card, with both the anchor details and the
     * whole card clickable.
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
        protected LiveHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new LiveHolder(view);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            final LiveListResponse.LiveItem item = getItem(position);
            LiveListResponse.User user = item.getAnchor();

            holder.tv_nick.setText(user.getNickname());

            // The boy icon is shown only for gender "1"; any other value, including null, shows
            // the girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the anchor id and the avatar update time, and is loaded
            // at 100×100.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            String place = item.getLocation();
            // A null or empty location falls back to a fixed placeholder place name.
            if (TextUtils.isEmpty(place)) {
                place = "火星";
                holder.tv_place.setText(place);
            } else {
                holder.tv_place.setText(place);
            }
            holder.tv_viewer.setText(item.getPeople_num());
            // Setting the cover height to the screen width makes the cover square when the card
            // spans the full screen.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));

            // VIP expiry is in seconds
            long viptime = user.getVip_util();
            // Compares the expiry with the current time in seconds. For example, an expiry of 1000
            // shows the badge while the clock reads 999 or less. An expiry of 0 or below always
            // hides it.
            if (viptime > 0) {
                long cutime = DateUtil.getCurrentMS() / 1000;
                if (cutime < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // A rank id with no matching LevelTable hides the level badge; otherwise its image and
            // level text are shown.
            LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // The detail area opens the profile screen with the anchor id under "userinfo". The
            // item is captured as final so each listener keeps the item of its own position.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });

            // A tap anywhere else on the card opens WatchLiveActivity with the anchor's haoma
            // under "roomnumber".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Its fields are tagged with LibRecInject using the card layout's view ids and are read by
     * LiveAdapter while binding.
     */
    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }
}

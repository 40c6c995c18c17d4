/*
 * Pages through v2/lingjiang/list, sending page and num, and renders each entry as a row with the
 * winner's avatar, nickname, prize picture, prize name and date. The callback of getList clears
 * the list for the first load or a pull-down and appends for a pull-up. stopQuery then ends the
 * progress or the pull animation, and checkCanPullFoot allows another pull-up only when the list
 * holds a whole number of full pages. No events are subscribed, so the list changes only through
 * pulls.
 */
package com.bratetix.iddzb.module.found.shop.lingqiangtai;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.shop.lingjiang.LingJiangListResponse;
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

/**
 * Second page of ShopFragment: the prize podium (领奖台), newest first, 20 a page: who won which
 * prize and when. A tap opens the winner's page.
 */
public class LingJiangListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as "page"; 0 for a refresh, derived from the list size for a
     * load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num", and the divisor for the next page and for checkCanPullFoot.
     */
    private int pageNum = 20;
    /**
     * Starts as the first load so its response dismisses the progress dialog instead of a pull
     * animation.
     */
    private int currentMode = MODE_QUERY;

    private ArrayList<LingJiangListResponse.LingJiangItem> mList;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shoplist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // With 20 per page, 60 entries held ask for page 3 next.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_list);
        pullView.setDelayDist(150f);
        // Built before the first getList, whose callback writes into the list and notifies the
        // adapter.
        mList = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mList);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        // Added once here; this list has no other layout to switch to.
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
        showBbProgress();
        getList();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/lingjiang/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A network failure keeps the list and only ends the pull state.
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                // Parse failures, including a null body or a missing api_code, are caught, so the
                // list stays as it was and the pull state still ends below.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LingJiangListResponse>() {
                    }.getType();
                    LingJiangListResponse response = gson.fromJson(string, type);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LingJiangListResponse.LingJiangItem> items = response.getData();
                        // Only a load-more keeps the entries already shown.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
                        // A refresh with null or empty data leaves the list cleared and empty.
                        if (items != null && items.size() != 0) {
                            mList.addAll(items);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Runs whether or not parsing succeeded.
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    private void checkCanPullFoot() {
        // With 20 per page, 20 or 60 entries allow another pull; 0 or 13 do not.
        if (mList.size() % pageNum == 0 && mList.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // The first load used the full-screen progress; pulls finish through the handler.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Bound to the looper of the constructing thread; it reads currentMode when the message is
     * handled, not when it was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Leaves the pull view alone if the reply comes after destruction.
            if (isDestroy) {
                return;
            }
            // A refresh ends the header; a load-more ends the footer.
            if (currentMode == MODE_REFRESH) {
                pullView.headFinish();
            } else {
                pullView.footFinish();
            }
        }
    };

    private class Adapter extends BaseAdapter<Holder, LingJiangListResponse.LingJiangItem> {

        public Adapter(Context context, ArrayList<LingJiangListResponse.LingJiangItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_lingjianglist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final LingJiangListResponse.LingJiangItem item = getItem(position);
            // The avatar URL is built from the winner's id and avatar update time; the prize
            // picture comes from its image path.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));
            ImageUtil.showUrl(getContext(), holder.iv_image, 150, 150, NetConfig.getImageUrl(item.getImage()));
            holder.tv_nick.setText(item.getNickname());
            holder.tv_name.setText("获得 " + item.getName());
            // created_at is in seconds; multiplying by 1000L keeps the millisecond value in long.
            // Only month, day and time are shown.
            holder.tv_time.setText(DateUtil.formatDate(item.getCreated_at() * 1000L, "MM-dd HH:mm"));
            // The whole row opens the winner's page, passing the user id under "userinfo".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getUserid());
                    startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

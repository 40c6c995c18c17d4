/*
 * Lists the purchasable VIP plans in a two-column grid and shows how many whole days remain on the
 * user's current VIP. afterOnCreate registers with EventBus, turns off the pull layout's header
 * and footer, builds the adapter over mVips, draws the remaining days and then fetches the plans.
 * A refresh clears and refills mVips in place and then notifies the adapter. Tapping a card opens
 * VipBuyActivity for that plan, and each UserInfo event recomputes the remaining days until
 * onDestroy unregisters.
 */
package com.bratetix.iddzb.module.found.shop.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.shop.vip.VipListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_viplist)
    private MyRecyclerView rv_viplist;
    @Inject(R.id.viptimeLL)
    private LinearLayout viptimeLL;
    @Inject(R.id.tv_viptime)
    private TextView tv_viptime;

    /**
     * Handed to mAdapter when it is built; queryVipList edits this list's contents in place rather
     * than replacing it, then notifies the adapter.
     */
    private ArrayList<VipListResponse.Vip> mVips;
    private Adapter mAdapter;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_viplist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        pullView.setDelayDist(150);
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        // initVipList must come before queryVipList, because the query callback fills mVips and
        // notifies mAdapter.
        initVipList();
        chekVip();
        queryVipList();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in afterOnCreate, so UserInfo events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initVipList() {
        mVips = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mVips);
        rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_viplist.setAdapter(mAdapter);
    }

    /**
     * Loads the plan list. Non-200 codes, parse errors and network failures are all ignored, which
     * leaves whatever the grid already showed.
     */
    private void queryVipList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/vip/list?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson g = new Gson();
                    VipListResponse response = g.fromJson(result, VipListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<VipListResponse.Vip> array = response.getData();
                        // On success the old plans are cleared first, so a null or empty data
                        // array empties the grid rather than keeping stale entries.
                        mVips.clear();
                        if (array != null && array.size() != 0) {
                            mVips.addAll(array);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable arg0) {

            }
        });
    }


    /**
     * Shows the whole days left until VIP expiry; the 1000L literal makes the
     * seconds-to-milliseconds product a long.
     */
    private void chekVip() {
        // vip_util is in seconds
        long vipTime = App.getApp().getUserInfo().getVip_util() * 1000L;
        // An expiry of zero or less hides the row, and so does an expiry that has already passed.
        if (vipTime > 0) {
            long now = DateUtil.getCurrentMS();
            long leavetime = vipTime - now;
            if (leavetime > 0) {
                viptimeLL.setVisibility(View.VISIBLE);
                // Integer division truncates. For example, 3 days 5 hours left is 277,200,000 ms,
                // and dividing by 86,400,000 gives 3.2, shown as 3; less than one day left shows
                // 0.
                int day = (int) (leavetime / (24 * 60 * 60 * 1000));
                tv_viptime.setText(String.valueOf(day));
            } else {
                viptimeLL.setVisibility(View.GONE);
            }
        } else {
            viptimeLL.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread because it touches views; any posted UserInfo refreshes the
     * remaining-day count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        chekVip();
    }

    private class Adapter extends BaseAdapter<Holder, VipListResponse.Vip> {

        public Adapter(Context context, ArrayList<VipListResponse.Vip> arrayList) {
            super(context, arrayList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each card is sized to half the screen width in pixels so it fills one of the two
            // grid columns.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            holder.itemView.getLayoutParams().width = width;
            VipListResponse.Vip vip = getItem(position);
            holder.tv_price.setText(vip.getPrice());
            holder.tv_vip.setText(vip.getName());
            // The unit label shows the configured balance name instead of a fixed currency word.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // The listener captures this position's plan, so a tap buys the plan drawn on that
            // card.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVipBuyDialog(vip);
                }
            });
        }


    }

    /**
     * Starts VipBuyActivity rather than showing a dialog, passing the plan under the "vip" key
     * that VipBuyActivity.onGetIntent reads.
     */
    private void showVipBuyDialog(VipListResponse.Vip vip) {
        Intent intent = new Intent(getActivity(), VipBuyActivity.class);
        intent.putExtra("vip", vip);
        startActivity(intent);
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_vip)
        public TextView tv_vip;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;


        public Holder(View itemView) {
            super(itemView);

        }
    }
}

/*
 * Fetches pages from v2/haoma/list, sending page and num, and shows the items through an adapter
 * that binds number, a period text from agingText, price and the balance name from the stored
 * config. The first load, pull-down, pull-up and the BuyResult event all go through getList. Its
 * callback clears or appends according to currentMode, then finishes the progress or the pull
 * through stopQuery and recomputes whether pull-up is allowed. Items are appended as received,
 * with no check for ones already held.
 */
package com.bratetix.iddzb.module.found.shop.lianghao;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.shop.lianghao.LianghaoListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The numbers (靓号) for sale in a two-column grid, 20 a page: number, period and price. A tap
 * opens LianghaoBuyActivity with the number; after a purchase the list reloads, since the number
 * sold is gone from it.
 */
public class LianghaoListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as "page".
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num", and the divisor for the next page and for checkCanPullFoot.
     */
    private int pageNum = 20;
    /**
     * Starts as the first load so the first response dismisses the progress dialog rather than a
     * pull.
     */
    private int currentMode = MODE_QUERY;

    private ArrayList<LianghaoListResponse.LianghaoItem> mList;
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
                // With 20 per page, 40 items held ask for page 2 next.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate, before mList is built, so onBuyResult guards against a null
        // list.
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
        // The list and adapter must exist before getList, whose callback writes to them.
        mList = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mList);
        // Two columns; each cell's width is also set to half the screen in afterBindViewHolder.
        rv_list.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_list.setAdapter(mAdapter);
        showBbProgress();
        getList();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/haoma/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A network failure keeps the list as it was and only ends the pull state.
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                // Parse failures, a null body or a missing api_code among them, are caught, so the
                // list stays unchanged while the pull state still ends below.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LianghaoListResponse>() {
                    }.getType();
                    LianghaoListResponse response = gson.fromJson(string, type);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LianghaoListResponse.LianghaoItem> items = response.getData();
                        // The first load and a refresh replace the list; only a load-more appends.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
                        // On a refresh with null or empty data the list has already been cleared
                        // and stays empty.
                        if (items != null && items.size() != 0) {
                            mList.addAll(items);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                stopQuery();
                checkCanPullFoot();
            }
        });
    }

    private void checkCanPullFoot() {
        // With 20 per page, 20 or 40 items allow another pull; 0 or 35 do not.
        if (mList.size() % pageNum == 0 && mList.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // Only the first load used the full-screen progress; pulls and purchase reloads finish
        // through the handler.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Bound to the looper of the constructing thread; it reads currentMode when the message is
     * handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips the pull view if the response arrives after destruction.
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
     * A number was bought: reload from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyResult(LianghaoBuyActivity.BuyResult result) {
        // No reload before the list exists or after the fragment is destroyed.
        if (mList == null || isDestroy) {
            return;
        }
        pageNo = 0;
        // Marked as a refresh, so the reply replaces the list and the handler ends the header.
        currentMode = MODE_REFRESH;
        getList();
    }

    /**
     * "3" with "月" reads 3个月; an empty aging counts as 1 of its unit; another unit shows nothing.
     */
    private static String agingText(String aging, String unit) {
        // A switch on a null String throws NullPointerException, so a missing unit returns here
        // first.
        if (unit == null) {
            return "";
        }
        boolean one = TextUtils.isEmpty(aging);
        switch (unit) {
            case "天":
                return one ? "1天" : aging + unit;
            case "月":
                return one ? "1个月" : aging + "个" + unit;
            case "年":
                return one ? "1年" : aging + unit;
        }
        return "";
    }

    private class Adapter extends BaseAdapter<Holder, LianghaoListResponse.LianghaoItem> {

        public Adapter(Context context, ArrayList<LianghaoListResponse.LianghaoItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_lianghaolist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final LianghaoListResponse.LianghaoItem item = getItem(position);
            // Half the screen width per cell, for example 540 pixels on a 1080-pixel screen, to
            // fill the two columns.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            holder.tv_haoma.setText(item.getHaoma());
            // An item whose aging unit is missing or not one of the three handled shows an empty
            // period.
            holder.tv_time.setText(agingText(item.getAging(), item.getAging_unit()));
            holder.tv_price.setText(item.getPrice());
            // The currency name comes from the config saved in preferences, not from the item.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LianghaoBuyActivity.class);
                    // The key "lianghao" is what LianghaoBuyActivity reads.
                    intent.putExtra("lianghao", item);
                    startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_haoma)
        public TextView tv_haoma;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Fetches the whole horse catalogue from v2/horse/list in one unpaged request and flattens its
 * groups into the single list the grid adapter reads. The first load shows the progress dialog,
 * and a pull-down repeats the same request. isRefresh tells stopQuery which of the two indicators
 * to finish. Each cell is bound from one HorseItem, with agingText turning the period fields into
 * a label, and a tap passes that item to the buy screen.
 */
package com.bratetix.iddzb.module.found.shop.zuojia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.shop.zuojia.HorseListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * The horses (座驾) for sale in a two-column grid: picture, name, exp needed, period and price,
 * every group of v2/horse/list one after the other. A tap opens ZuojiaBuyActivity with the horse.
 * The whole catalogue comes in one answer, so only pulling down (reload) is offered.
 */
public class ZuojiaListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    /**
     * Set only by the pull-down and cleared by stopQuery. A request that starts without it
     * therefore ends by dismissing the progress dialog instead of finishing the header.
     */
    private boolean isRefresh = false;
    private ArrayList<HorseListResponse.HorseItem> mList;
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
                isRefresh = true;
                getList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_list);
        pullView.setDelayDist(150f);
        // With both the footer and the auto footer off, onHeading is the only callback the
        // listener needs to implement.
        pullView.setNeedFooter(false);
        pullView.setNeedAutoFooter(false);
        mList = new ArrayList<>();
        // The adapter holds mList itself, so getList refills that list in place and then notifies
        // the adapter.
        mAdapter = new Adapter(getActivity(), mList);
        rv_list.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_list.setAdapter(mAdapter);
        showBbProgress();
        getList();
    }

    private void getList() {
        // No parameters are sent: the answer holds every group at once, so there is no page number
        // to track.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/horse/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HorseListResponse>() {
                    }.getType();
                    HorseListResponse response = gson.fromJson(string, type);
                    // On any api_code other than "200", or on a parse failure caught below, the
                    // previous items stay on screen. stopQuery still runs in both cases.
                    if (response.getApi_code().equals("200")) {
                        // The list is cleared only after a good answer, then refilled group by
                        // group in the server's order. A group whose horses are null adds nothing,
                        // and null data leaves the grid empty.
                        mList.clear();
                        ArrayList<HorseListResponse.HorseGroup> groups = response.getData();
                        if (groups != null) {
                            for (HorseListResponse.HorseGroup group : groups) {
                                if (group.getHorses() != null) {
                                    mList.addAll(group.getHorses());
                                }
                            }
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                stopQuery();
            }
        });
    }

    private void stopQuery() {
        // isRefresh is reset here so that each pull-down has to set it afresh. The initial load
        // never sets it, so it always ends in dismissBbProgress.
        if (isRefresh) {
            isRefresh = false;
            pullView.headFinish();
        } else {
            dismissBbProgress();
        }
    }

    /**
     * "3" with "月" reads 3个月; an empty aging counts as 1 of its unit; another unit shows nothing.
     */
    private static String agingText(String aging, String unit) {
        // A null unit has to return before the switch, since switching on a null String throws
        // NullPointerException.
        if (unit == null) {
            return "";
        }
        // With a non-empty aging, "3" and "天" give "3天" and "3" and "年" give "3年". Only the month
        // case inserts 个 between the number and the unit.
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

    private class Adapter extends BaseAdapter<Holder, HorseListResponse.HorseItem> {

        public Adapter(Context context, ArrayList<HorseListResponse.HorseItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_zuojialist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final HorseListResponse.HorseItem item = getItem(position);
            // Each cell is half the screen width, matching the two columns set on the layout
            // manager.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            ImageUtil.showUrl(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getImages()));
            holder.tv_name.setText(item.getName());
            holder.tv_exp.setText(item.getNeed_exp());
            holder.tv_time.setText(agingText(item.getAging(), item.getAging_unit()));
            holder.tv_price.setText(item.getPrice());
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // Because item is final, the listener made on each bind sends the horse at this
            // position, and a recycled holder gets a fresh listener when it is bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ZuojiaBuyActivity.class);
                    // The key "horse" is what ZuojiaBuyActivity reads.
                    intent.putExtra("horse", item);
                    startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_car)
        public ImageView iv_car;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_exp)
        public TextView tv_exp;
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

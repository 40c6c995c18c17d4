/*
 * Loads the shop's goods page by page from v2/shiwu/list into one list that the grid adapter reads
 * directly. The first load (with the progress dialog), pull-down refresh and pull-up load-more all
 * go through getList. Before each call the caller sets pageNo and currentMode, and the answer uses
 * currentMode to decide whether to replace or append and which indicator to stop. After every
 * answer or failure, checkCanPullFoot turns load-more on only while the list could be followed by
 * another full page.
 */
package com.bratetix.iddzb.module.found.shop.shiwu;

import android.content.Context;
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
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.shop.shiwu.ShiWuListResponse;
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
 * First page of ShopFragment: the physical goods (实物) of the shop in a two-column grid, 20 a page,
 * each with its picture, name and price in the balance currency.
 */
public class ShiWuListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    /**
     * currentMode starts as MODE_QUERY for the first load. The pull listener switches it to
     * MODE_REFRESH or MODE_LOADMORE, and nothing sets it back to MODE_QUERY.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Pages are counted from 0. pageNum is both the request's "num" and the size used to tell
     * whether the last page was full.
     */
    private int pageNo = 0;
    private int pageNum = 20;
    private int currentMode = MODE_QUERY;

    private ArrayList<ShiWuListResponse.ShiWuItem> mList;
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
                // The next page follows from what is already held: with 40 items and pageNum 20
                // the request asks for page 2, which is the third page.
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
        mList = new ArrayList<>();
        // The adapter is given mList itself, so getList fills that same list in place and then
        // only has to notify the adapter.
        mAdapter = new Adapter(getActivity(), mList);
        rv_list.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_list.setAdapter(mAdapter);
        // The progress dialog shown here is dismissed by stopQuery, because currentMode is still
        // MODE_QUERY at that point.
        showBbProgress();
        getList();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/shiwu/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                checkCanPullFoot();
                stopQuery();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ShiWuListResponse>() {
                    }.getType();
                    ShiWuListResponse response = gson.fromJson(string, type);
                    // Any api_code other than "200" leaves the list as it was, and a parse failure
                    // lands in the empty catch. In both cases the indicator is still stopped
                    // below.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ShiWuListResponse.ShiWuItem> items = response.getData();
                        // A refresh and the first load replace the list, while a load-more appends
                        // to it. An empty or missing page on refresh therefore empties the grid.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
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
        // Load-more is allowed only when the list holds whole pages. 40 items allow it, 35 mean
        // the last page was short, and 0 items turn it off too.
        if (mList.size() % pageNum == 0 && mList.size() != 0) {
            pullView.setCanPullFoot(true);
        } else {
            pullView.setCanPullFoot(false);
        }
    }

    private void stopQuery() {
        // Only the first load ends by dismissing the progress dialog; a pull finishes its header
        // or footer through mHandler instead.
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Finishes the indicator chosen by currentMode: the header after a refresh, the footer
     * otherwise. Once isDestroy is set, it returns without touching pullView.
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

    private class Adapter extends BaseAdapter<Holder, ShiWuListResponse.ShiWuItem> {

        public Adapter(Context context, ArrayList<ShiWuListResponse.ShiWuItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shiwulist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ShiWuListResponse.ShiWuItem item = getItem(position);
            // Each cell is set to half the screen width so that it fills one of the two grid
            // columns.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            ImageUtil.showUrl(getContext(), holder.iv_image, 200, 200, NetConfig.getImageUrl(item.getImage()));
            holder.tv_name.setText(item.getName());
            holder.tv_price.setText(item.getPrice());
            // The currency name comes from the stored config, so every cell shows the same unit
            // after its price.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

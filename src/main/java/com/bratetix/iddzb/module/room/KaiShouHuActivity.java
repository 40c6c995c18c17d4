/*
 * Lets the user buy a guard package tied to a room. It loads the room's package list from the
 * server, shows it as a two-column grid and keeps at most one package selected. On purchase it
 * sends the chosen package id, the guard_userid and the login token to the purchase endpoint. The
 * room number, user id and nickname come from intent extras in onGetIntent, before afterOnCreate
 * uses them. Selection lives on the Vip objects in mVips, which the adapter, select and kaitong
 * all share; select also copies the chosen package's validity and price into the summary views.
 */
package com.bratetix.iddzb.module.room;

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
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.shop.vip.ShouHuListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class KaiShouHuActivity extends BaseActivity {

    @Inject(R.id.iv_top)
    private ImageView iv_top;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_viplist;
    @Inject(R.id.tv_kaitong)
    private TextView tv_kaitong;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.tv_unit)
    private TextView tv_unit;
    @Inject(R.id.tv_user)
    private TextView tv_user;
    private String mNickName;
    private ArrayList<ShouHuListResponse.Vip> mVips;
    private Adapter mAdapter;
    private String mRoomNumber;
    private String mUserid;
    /**
     * Bound to the Looper of the thread that constructs the activity, so select(0) runs there even
     * though the list arrives in an HTTP callback. Any message it receives selects the first
     * package.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            select(0);
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_kaishouhu);
    }

    @Override
    protected void initViews() {
        // The header height is 34.6% of the screen width, for example 373 px on a 1080 px wide
        // screen.
        iv_top.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * 0.346f);
        tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_kaitong.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kaitong:
                kaitong();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
        mUserid = intent.getStringExtra("userid");
        mNickName = intent.getStringExtra("nick");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Renders as the nickname followed by the room number in parentheses, e.g. nick(1234).
        tv_user.setText(mNickName + "(" + mRoomNumber + ")");
        initList();
        queryVipList();
    }

    private void initList() {
        // mVips is the same list object the adapter holds, so later clear and addAll calls change
        // the adapter's data in place; replacing it with a new list would detach it from the grid.
        mVips = new ArrayList<>();
        mAdapter = new Adapter(this, mVips);
        rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_viplist.setAdapter(mAdapter);
    }

    private void queryVipList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("roomnumber", mRoomNumber);
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/vip/guard?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    ShouHuListResponse response = gson.fromJson(string, ShouHuListResponse.class);
                    // Only api_code "200" updates the list; other codes leave the old list and
                    // show nothing. Any exception in parsing, including a missing api_code, shows
                    // the parse-error toast.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ShouHuListResponse.Vip> vips = response.getData();
                        // The list is cleared even when the new data is empty, so an empty reply
                        // empties the grid. The first item is auto-selected only when at least one
                        // package arrived.
                        mVips.clear();
                        if (vips != null && vips.size() != 0) {
                            mVips.addAll(vips);
                            mHandler.sendMessage(mHandler.obtainMessage());
                        }
                        mAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                    showToastShort("数据解析异常");
                }
            }
        });

    }

    private void kaitong() {
        // There is nothing to buy until the list has loaded at least one package.
        if (mVips == null || mVips.size() == 0) {
            return;
        }
        // Falls back to type "1" when no package is flagged as selected.
        String type = "1";
        for (ShouHuListResponse.Vip vip : mVips) {
            if (vip.isSelected()) {
                type = vip.getId();
                break;
            }
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("guard_userid", mUserid);
        params.add("type", type);
        params.add("platform", "android");
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "ajax/buy_guard.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    // The server's api_msg is shown as-is whatever the outcome; the screen is
                    // neither changed nor reloaded.
                    ResponseResult response = gson.fromJson(string, ResponseResult.class);
                    showToastShort(response.getApi_msg());
                } catch (Exception e) {
                    showToastShort("数据解析异常");
                }
            }
        });
    }

    private class Adapter extends BaseAdapter<Holder, ShouHuListResponse.Vip> {
        public Adapter(Context context, ArrayList<ShouHuListResponse.Vip> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_buyshouhulist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Each cell takes half of the screen width minus 30 dp. On a 1080 px screen at density
            // 3, that is (1080 - 90) / 2 = 495 px.
            int width = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(30, getContext())) / 2;
            holder.itemView.getLayoutParams().width = width;
            ShouHuListResponse.Vip vip = getItem(position);
            holder.tv_name.setText(vip.getName());
            // Mirrors the Vip's flag in the view's selected state, so state-based drawables or
            // colors can mark the chosen package.
            holder.tv_name.setSelected(vip.isSelected());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and indexes straight into mVips through
                    // select.
                    select(position);
                }
            });
        }
    }

    /**
     * Clears every flag and then sets the one at position, so at most one package is selected.
     * position must lie within mVips; select(0) runs only after a non-empty load.
     */
    private void select(int position) {
        for (ShouHuListResponse.Vip vip : mVips) {
            vip.setSelected(false);
        }
        mVips.get(position).setSelected(true);
        mAdapter.notifyDataSetChanged();
        tv_time.setText(mVips.get(position).getValidity());
        tv_price.setText(mVips.get(position).getPrice());
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

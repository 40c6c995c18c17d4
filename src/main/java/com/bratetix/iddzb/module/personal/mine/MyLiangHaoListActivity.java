/*
 * Lists the user's haoma items in a two-column grid, lets the user make one of them active by
 * tapping it, and lets the active one be renewed through a confirm dialog. afterOnCreate builds
 * the list, then queryUserLianghao fills mHaoMas from the server. Every fetch and every activation
 * ends with checkShowXufei, which shows the tv_plus renew button only when the active item has a
 * price above zero. Renewing posts to the server and then refetches both the user record and the
 * list, so the expiry days shown come from the server again rather than from local edits.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.personal.MyLiangHaoResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class MyLiangHaoListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    @Inject(R.id.rv_lianghaolist)
    private MyRecyclerView rv_lianghaolist;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    private Adapter mAdapter;
    /**
     * Backing list for the grid. It is cleared and refilled in place, so the same object handed to
     * the Adapter in initList stays in use.
     */
    private ArrayList<MyLiangHaoResponse.Item> mHaoMas;
    /**
     * Created on the first renewal and reused afterwards.
     */
    private ConfirmDialog mXufeiDialog;
    /**
     * Created with no Looper argument while the activity is being built, so it handles messages on
     * the main thread, and visibility changes requested from HTTP callbacks go through it. what 0
     * shows tv_plus; what 1 hides it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_plus.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_plus.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // Renewal always targets the first active item, not the tapped view. With no
                // active item the tap does nothing.
                MyLiangHaoResponse.Item validHaoman = getValidHaoma();
                if (validHaoman != null) {
                    showXufeiDialog(validHaoman);
                }
                break;
        }

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

        // initList must run before the query, because the success callback clears mHaoMas and
        // notifies mAdapter.
        initList();
        showBbProgress();
        queryUserLianghao();
    }

    private void initList() {
        mHaoMas = new ArrayList<>();
        mAdapter = new Adapter(this, mHaoMas);
        rv_lianghaolist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_lianghaolist.setAdapter(mAdapter);
    }

    private void queryUserLianghao() {
        String url = NetConfig.HOST + "v2/users/haoma?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
                // Runs on failure too, so the renew button matches the list as it stands. On the
                // first load mHaoMas is still empty, so this hides the button.
                checkShowXufei();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    MyLiangHaoResponse response = gson.fromJson(result, MyLiangHaoResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<MyLiangHaoResponse.Item> data = response.getData();
                        // A 200 reply with null or empty data leaves the grid empty.
                        mHaoMas.clear();
                        if (data != null && data.size() != 0) {
                            mHaoMas.addAll(data);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询靓号列表失败");
                }
                dismissBbProgress();
                // Runs after every outcome, including parse errors and non-200 codes.
                checkShowXufei();
            }
        });
    }

    /**
     * Returns the first item whose active flag is 1, or null when there is none. After a
     * successful activation, activeHaoma leaves exactly one local flag set.
     */
    private MyLiangHaoResponse.Item getValidHaoma() {
        MyLiangHaoResponse.Item v = null;
        for (MyLiangHaoResponse.Item haom : mHaoMas) {
            if (haom.getActive() == 1) {
                v = haom;
                break;
            }
        }
        return v;
    }

    private void showXufeiDialog(MyLiangHaoResponse.Item valid) {
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("靓号续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        // The tip and the listener are reset on every call, so the reused dialog always describes
        // and renews the item passed in, not the one from an earlier call.
        mXufeiDialog.setTip("给靓号" + valid.getHaoma() + "续费" + valid.getHaoma_info().getAging() + "个" + valid.getHaoma_info().getAging_unit() + "\n花费：" + valid.getHaoma_info().getPrice() + "个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                xufei(valid.getId());
            }
        });
        mXufeiDialog.show();
    }

    private void xufei(String haomaid) {
        showBbProgress();
        // The renewal post sends an empty parameter set; the item id travels in the path.
        HttpUtils.RequestParam rp = new HttpUtils.RequestParam();

        String url = NetConfig.HOST + "v2/haoma/renew/" + haomaid + "?";
        HttpUtils.getInstance().post(url, rp, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();

            }

            @Override
            public void onHttpSuccess(String result) {

                try {
                    TypeToken<ResponseResult> token = new TypeToken<ResponseResult>() {
                    };
                    Type type = token.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("续费成功");
                        // Both requests are issued together. The list reload brings back the new
                        // expiry and rechecks the renew button, while the user reload updates the
                        // cached UserInfo.
                        getUserInfo();
                        queryUserLianghao();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("购买失败");
                }
                // Reached whether or not parsing succeeded, so the progress indicator closes
                // before the follow-up requests finish.
                dismissBbProgress();
            }
        });
    }

    /**
     * Refetches the user record. On a 200 reply whose save returns true, the App's current
     * UserInfo is posted on the default EventBus for its subscribers. Network and parse failures
     * are dropped silently.
     */
    private void getUserInfo() {
        String url = NetConfig.HOST + "v2/users?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> token = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = token.getType();
                    UserDetailResponse responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            UserInfo userInfo = App.getApp().getUserInfo();
                            EventBus.getDefault().post(userInfo);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Binds each item of mHaoMas to item_mylianghaolist and makes a tap on a cell activate that
     * item.
     */
    private class Adapter extends BaseAdapter<Holder, MyLiangHaoResponse.Item> {

        public Adapter(Context context, ArrayList<MyLiangHaoResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mylianghaolist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View v, int viewType) {
            return new Holder(v);
        }

        @Override
        protected void afterBindViewHolder(Holder h, int position) {
            DisplayMetrics screen = DisplayUtil.getDisplayMetrics(getContext());
            // Cells are sized from the screen rather than the layout: a screen 1080 px wide gives
            // cells 540 px wide and 270 px high, two per row.
            int width = screen.widthPixels / 2;
            h.itemView.getLayoutParams().width = width;
            h.itemView.getLayoutParams().height = width / 2;

            MyLiangHaoResponse.Item item = getItem(position);
            // The selected state marks the active item, so a state-based background can set it
            // apart.
            h.itemView.setSelected((item.getActive() == 1));

            if (item.getHaoma_info().getPrice() > 0) {
                String expiration = item.getExpiration();
                if (TextUtils.isEmpty(expiration)) {
                    // An empty expiration is replaced with 0L formatted in the same pattern, so
                    // the parse below still gets a string in the expected form.
                    expiration = DateUtil.formatDate(0L, "yyyy-MM-dd HH:mm:ss");
                }
                long et = DateUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
                // Counts whole days remaining, truncated. With 3.5 days left (302,400,000 ms),
                // dividing by 86,400,000 ms per day gives 3. A past expiration gives a negative
                // count, which is clamped to 0.
                long days = (et - DateUtil.getCurrentMS()) / (24 * 3600 * 1000);
                if (days < 0) {
                    days = 0;
                }
                h.tv_day.setText(String.valueOf(days) + "天");
            } else {
                //价格为0表示永久
                h.tv_day.setText("永久");
            }
            h.tv_haoma.setText(item.getHaoma());
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeHaoma(item);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_haoma)
        private TextView tv_haoma;
        @LibRecInject(R.id.tv_day)
        private TextView tv_day;


        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends through mHandler instead of setting visibility directly, because it is called from
     * HTTP callbacks.
     */
    private void checkShowXufei() {//只显示激活的靓号的续费按钮
        MyLiangHaoResponse.Item valid = getValidHaoma();
        if (valid != null && valid.getHaoma_info().getPrice() > 0) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Asks the server to make the item active. On a 200 reply every local item is set inactive
     * first and then only this one is set active, so one item is active at a time.
     */
    private void activeHaoma(MyLiangHaoResponse.Item item) {
        showBbProgress();

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/haoma/active/" + item.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(result, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort("该靓号已被激活");
                        for (MyLiangHaoResponse.Item other : mHaoMas) {
                            other.setActive(0);
                        }
                        item.setActive(1);
                        // The grid is redrawn from the local flags without refetching the list.
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("激活失败");
                }
                dismissBbProgress();
                // Rechecks the renew button, because the newly active item may have price 0 and
                // then needs no renewal.
                checkShowXufei();
            }
        });
    }
}

/*
 * Shows the user's mounts in a three-column grid, lets a tap make one the active mount, and lets
 * the plus button renew the active one. afterOnCreate sets up the list and calls queryMyHorse,
 * which also runs on each pull-down refresh. Its response replaces the contents of the shared
 * mHorses list that the Adapter draws from. Switching between the empty page and the grid, and
 * ending a refresh, go through mHandler as message codes 1, 2 and 3. A confirmed renewal refetches
 * the user profile, posts it over EventBus once saved, and reloads the list.
 */
package com.bratetix.iddzb.module.personal.mine;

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
import com.bratetix.iddzb.module.found.shop.DaoJuShopActivity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.personal.MyHorseResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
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

public class MyHorseListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.rv_horselist)
    private MyRecyclerView rv_horselist;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.noHorseRL)
    private RelativeLayout noHorseRL;

    @Inject(R.id.tv_plus)
    private TextView tv_plus;

    private Adapter mAdapter;
    /**
     * Same list instance the Adapter was built with. It is cleared and refilled in place, never
     * replaced, so the adapter keeps drawing from it.
     */
    private ArrayList<MyHorseResponse.Item> mHorses;

    private ConfirmDialog mXufeiDialog;

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the activity. The HTTP callbacks below change the empty page, the grid and the pull
     * header only by sending it codes 1 (empty page), 2 (grid) or 3 (end refresh).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 没有座驾时的页面
                    noHorseRL.setVisibility(View.VISIBLE);
                    rv_horselist.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // 有座驾时的页面
                    noHorseRL.setVisibility(View.GONE);
                    rv_horselist.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    pullView.headFinish();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myhorselist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        noHorseRL.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // 刷新座驾列表
                queryMyHorse();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // getValidHorse returns null when no item is active or the list is empty, and in
                // that case the button does nothing.
                MyHorseResponse.Item valid = getValidHorse();
                if (valid != null) {
                    showXufeiDialog(valid);
                }
                break;
            case R.id.noHorseRL:
                skipToHorseBuy();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only pull-down refresh is used, since queryMyHorse always fetches the whole list and
        // there is nothing to load in pages.
        pullView.setNeedFooter(false);
        // initList must run before queryMyHorse, because the response handler writes into mHorses
        // and notifies mAdapter.
        initList();

        showBbProgress();
        queryMyHorse();

    }

    private void initList() {
        mHorses = new ArrayList<>();
        mAdapter = new Adapter(this, mHorses);
        // Three columns, matching the width / 3 cell size set in afterBindViewHolder.
        rv_horselist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_horselist.setAdapter(mAdapter);
    }


    private void queryMyHorse() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/horse?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                stopRefresh();
                showToastShort("网络异常");
                // A failed request shows the empty page even if horses from an earlier load are
                // still held in mHorses.
                showNoHorse();
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    MyHorseResponse response = gson.fromJson(json, MyHorseResponse.class);
                    // Gson returns null for an empty body, and a null response or code throws
                    // here. That lands in the catch, which shows a toast and the empty page.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<MyHorseResponse.Item> horses = response.getData();
                        // The list is cleared before the emptiness check, so an empty result also
                        // drops horses from a previous load.
                        mHorses.clear();
                        if (horses == null || horses.size() == 0) {
                            showNoHorse();
                        } else {
                            showHorseList();
                            mHorses.addAll(horses);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                        showNoHorse();
                    }
                } catch (Exception e) {
                    showToastShort("查询座驾列表失败");
                    showNoHorse();
                }
                // The spinner and the pull header are closed after every branch, the catch
                // included.
                dismissBbProgress();
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        mHandler.sendEmptyMessage(3);
    }

    private void showHorseList() {
        mHandler.sendEmptyMessage(2);
    }

    private void showNoHorse() {
        mHandler.sendEmptyMessage(1);
    }

    private void skipToHorseBuy() {
        Intent intent = new Intent(this, DaoJuShopActivity.class);
        intent.putExtra("position", 0);
        startActivity(intent);
        // This activity finishes after opening the shop at position 0, so it does not stay behind
        // it.
        finish();
    }

    private void showXufeiDialog(MyHorseResponse.Item valid) {
        // The dialog is built once and reused. Title and button text are set only on creation.
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("座驾续费");
            mXufeiDialog.setConfirm("确认续费");
        }

        // The tip and listener are set on every call, so confirming renews the item passed this
        // time. The text combines the horse's name, term, term unit and price with the balance
        // name from stored config.
        mXufeiDialog.setTip("给座驾" + valid.getHorse().getName() + "续费" + valid.getHorse().getAging() + "个" + valid.getHorse().getAging_unit()
                + "\n花费：" + valid.getHorse().getPrice() + "个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                buy(valid.getId());
            }
        });

        mXufeiDialog.show();
    }

    private void buy(String horseid) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();

        // The horse id goes in the path, and the parameter set is empty.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/horse/buy/" + horseid + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    TypeToken<ResponseResult> resultType = new TypeToken<ResponseResult>() {
                    };
                    Type type = resultType.getType();
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(json, type);
                    if (result.getApi_code().equals("200")) {
                        showToastShort("续费成功");
                        //更新个人资料
                        getUserInfo();
                        queryMyHorse();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("购买失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * 更新个人资料
     */
    private void getUserInfo() {
        // Network and parse failures are both ignored. Only when saveUserInfo returns true is the
        // App's current user info posted on the default EventBus.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();

                    TypeToken<UserDetailResponse> resultType = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = resultType.getType();
                    UserDetailResponse result = gson.fromJson(json, type);
                    if (result.getApi_code().equals("200")) {

                        if (saveUserInfo(result)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Returns the first item in list order whose active flag is 1, or null if there is none.
     */
    private MyHorseResponse.Item getValidHorse() {
        MyHorseResponse.Item valid = null;
        for (MyHorseResponse.Item horse : mHorses) {
            if (horse.getActive() == 1) {
                valid = horse;
                break;
            }
        }
        return valid;
    }

    private class Adapter extends BaseAdapter<Holder, MyHorseResponse.Item> {

        public Adapter(Context context, ArrayList<MyHorseResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_myhorselist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new Holder(convertView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Each cell is a square one third of the screen wide. For example, 1080 px gives 360 x
            // 360.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;

            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = width;

            final MyHorseResponse.Item item = getItem(position);

            holder.tv_name.setText(item.getHorse().getName());
            if (item.getActive() == 1) {
                holder.iv_valid.setVisibility(View.VISIBLE);
            } else {
                holder.iv_valid.setVisibility(View.INVISIBLE);
            }
            ImageUtil.showUrl(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getHorse().getImages()));

            String expiration = item.getExpiration();
            // An empty expiration is replaced by the formatted value for time 0, so the parse
            // below always gets a string in the same pattern.
            if (TextUtils.isEmpty(expiration)) {
                expiration = DateUtil.formatDate(0, "yyyy-MM-dd HH:mm:ss");
            }

            long time = DateUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
            long current = DateUtil.getCurrentMS();
            // Whole days left, truncated. For example, 1.5 days ahead is 129,600,000 ms, which
            // divides by 86,400,000 to give 1. An expired date gives a negative count, which is
            // shown as 0.
            long days = (time - current) / (24 * 60 * 60 * 1000);
            if (days < 0) {
                days = 0;
            }
            holder.tv_day.setText(String.valueOf(days));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any cell, active or not, sends an activate request for that item.
                    activeHorse(item);
                }
            });
        }
    }

    /**
     * 点击激活座驾
     */
    private void activeHorse(final MyHorseResponse.Item horse) {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/horse/active/" + horse.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String json) {

                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(json, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort("该座驾已被激活");
                        // Clearing every flag before setting the tapped one makes only that item
                        // show as active, without reloading from the server.
                        for (MyHorseResponse.Item item : mHorses) {
                            item.setActive(0);
                        }
                        horse.setActive(1);
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("激活失败");
                }
                dismissBbProgress();
            }
        });
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_car)
        private ImageView iv_car;

        @LibRecInject(R.id.iv_valid)
        private ImageView iv_valid;

        @LibRecInject(R.id.tv_name)
        private TextView tv_name;

        @LibRecInject(R.id.tv_day)
        private TextView tv_day;


        public Holder(View itemView) {
            super(itemView);
        }
    }
}

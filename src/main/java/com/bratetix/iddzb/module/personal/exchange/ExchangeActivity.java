/*
 * Shows the user's point balance and a fixed list of point amounts, and sends an exchange request
 * for whichever row is tapped. On create it registers with EventBus, fills the list, shows a
 * progress dialog and fetches the profile. The profile response sets rate, and each row multiplies
 * its amount by rate to show the converted value. A saved profile is posted on EventBus so
 * onUserInfoChanged refreshes the point text. A successful exchange fetches the profile again, so
 * the balance and rate follow it. The registration made in afterOnCreate is undone in onDestroy.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 兑换
 */
public class ExchangeActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.tv_exchangerecord)
    private TextView tv_exchangerecord;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    /**
     * Multiplier from points to the converted amount shown on each row. It starts at 1.0, so until
     * the profile arrives a 200 row shows 200; after a rate of 0.5 arrives it shows 100.
     */
    private float rate=1.0f;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void initViews() {
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_exchangerecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exchangerecord:
                startActivity(ExchangeRecordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // Shows the cached point total at once; the network profile may replace it later through
        // onUserInfoChanged.
        tv_point.setText(App.getApp().getUserInfo().getPoint());
        initList();
        // The dialog opened here is closed inside getUserInfo's callbacks, on success, parse
        // failure and network error alike.
        showBbProgress();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {

                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> tt = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = tt.getType();
                    UserDetailResponse detailResponse = gson.fromJson(result, type);
                    // Only an api code of "200" applies the response; any other code leaves rate
                    // and the balance unchanged, and the dialog is still closed below.
                    if (detailResponse.getApi_code().equals("200")) {
                        // rate is assigned before the adapter is told to refresh, so rows bound
                        // afterwards use the new multiplier.
                        rate=detailResponse.getJF_XNB();
                        mAdapter.notifyDataSetChangedHandler();
                        // The updated profile is posted only when saveUserInfo reports true;
                        // subscribers then read App's stored user.
                        if (saveUserInfo(detailResponse)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
                // Runs after both the applied and the failed parse, so the dialog is closed on
                // every success callback.
                dismissBbProgress();
            }

            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常，请稍后再试");
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the TextView can be set directly. It
     * ignores the event argument and reads App's stored user instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        tv_point.setText(App.getApp().getUserInfo().getPoint());
    }

    private Adapter mAdapter;
    private ArrayList<Float> mList;

    /**
     * The amounts are fixed here and never change; only the converted column varies with rate.
     */
    private void initList() {
        mList = new ArrayList<Float>();
        mList.add(100f);
        mList.add(200f);
        mList.add(300f);
        mList.add(500f);
        mList.add(1000f);
        mAdapter = new Adapter(this, mList);
        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * money is a whole-number point string, e.g. 200f is sent as "200". On success the profile is
     * fetched again so the point total and rate reflect the exchange. On a server error its
     * message is shown. On a parse failure a notice is shown and the profile is fetched again.
     */
    private void withDraw(String money) {
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        p.add("amount", money);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/exchange?", p, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> tt = new TypeToken<ResponseResult>() {
                    };
                    Type type = tt.getType();
                    ResponseResult detailResponse = gson.fromJson(result, type);
                    if (detailResponse.getApi_code().equals("200")) {
                        showToastShort("兑换申请成功");
                        // Refetching the profile is what updates the balance, through saveUserInfo
                        // and the EventBus post.
                        getUserInfo();
                    } else {
                        showToastShort(detailResponse.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("兑换结果未知，请查看兑换记录");
                    getUserInfo();
                }
            }

            @Override
            public void onException(Throwable e) {
                // No progress dialog is opened for an exchange, so none is closed here, and the
                // profile is not refetched.
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Binds each point amount to a row showing the amount, its converted value at the current
     * rate, and the configured unit and point names.
     */
    private class Adapter extends BaseAdapter<Holder, Float> {

        public Adapter(Context context, ArrayList<Float> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangevalue, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Captured by the click listener below, so the tap sends the amount of the row this
            // holder was last bound to.
            float value = getItem(position);
            // The "0" pattern prints no decimals: 300f shows as "300", the same string withDraw
            // sends.
            holder.tv_point.setText(StringUtil.formatDecimal(value, "0"));
            // Converted value at bind time. With rate 0.35, a 200 row shows rate*value = 70,
            // printed as "70".
            holder.tv_shell.setText(StringUtil.formatDecimal(rate*value, "0"));
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
            // A new listener is set on every bind, replacing the old one, so a recycled view never
            // sends the amount of its earlier row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    withDraw(StringUtil.formatDecimal(value, "0"));
                }
            });
        }
    }

    /**
     * Its fields carry item-layout ids through LibRecInject annotations. The constructor itself
     * assigns none of them.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_point)
        public TextView tv_point;
        @LibRecInject(R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_pointname)
        public TextView tv_pointname;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

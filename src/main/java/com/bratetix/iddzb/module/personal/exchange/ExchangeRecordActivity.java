/*
 * Lists the user's exchange history from the exchange list endpoint, in pages of pageNum (15),
 * with pull-down refresh and pull-up load-more. currentMode records which action started the
 * request. The first query closes a progress dialog, while refresh and load-more end the pull
 * animation through mHandler. A refresh or the first query replaces mRecords, and load-more
 * appends to it. After every response, load-more stays enabled only while the record count is a
 * nonzero multiple of pageNum, since a full last page suggests more records may follow.
 */
package com.bratetix.iddzb.module.personal.exchange;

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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.withdraw.ExchangeRecordResponse;
import com.bratetix.iddzb.util.HttpUtils;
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
 * 兑换记录
 */
public class ExchangeRecordActivity extends BaseActivity {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    private Adapter mRecordAdapter;

    /**
     * Page index sent to the server; the first page is 0.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;//刷新
    private static final int MODE_LOADMORE = 1;//加载更多
    private static final int MODE_QUERY = 2;//主动查询，显示进度条
    /**
     * Starts as MODE_QUERY for the load from afterOnCreate; the pull handlers switch it, and
     * nothing sets it back.
     */
    private int currentMode = MODE_QUERY;//0：刷新 1：加载更多 2:主动查询

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchangerecord);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh always restarts from page 0; the old rows are cleared only when the
                // response succeeds.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from the rows already held. With 30 records, 30 / 15 = 2,
                // the third page counting from 0. Load-more is only enabled on an exact multiple,
                // so the division leaves no remainder.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();

        showBbProgress();
        queryChargeRecord();
    }

    private ArrayList<ExchangeRecordResponse.Item> mRecords;

    private void initList() {
        mRecords = new ArrayList<ExchangeRecordResponse.Item>();
        mRecordAdapter = new Adapter(ExchangeRecordActivity.this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * 查询兑换记录
     */
    private void queryChargeRecord() {
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        p.add("page", String.valueOf(pageNo));
        p.add("num", String.valueOf(pageNum));

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/exchange/list?", p, new HttpListener() {

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ExchangeRecordResponse> tt = new TypeToken<ExchangeRecordResponse>() {
                    };
                    Type type = tt.getType();
                    ExchangeRecordResponse response = gson.fromJson(result, type);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ExchangeRecordResponse.Item> list = response.getData();
                        // Load-more keeps the existing rows; refresh and the first query drop them
                        // before the new page is added. All of this happens only for api code
                        // "200".
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (list != null && list.size() != 0) {
                            mRecords.addAll(list);
                        }
                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // Ends the indicator that matches how the request began: the dialog for the first
                // query, the header or footer animation for a pull.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // A full last page allows another pull. 15 records enable it, 20 (20 % 15 = 5)
                // disable it, and 0 records disable it.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable e) {
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // On a network error the same rule applies to the rows already held, so a failed
                // load-more stays retryable while the count is a full multiple.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Created on the activity's thread, the main thread. Message 0 finishes the header animation
     * after a refresh and the footer animation in any other mode.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishing the pull goes through mHandler's message 0 rather than calling the PullLayout
     * directly.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private class Adapter extends BaseAdapter<Holder, ExchangeRecordResponse.Item> {

        public Adapter(Context context, ArrayList<ExchangeRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangerecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ExchangeRecordResponse.Item item = getItem(position);
            holder.tv_rmb.setText(item.getExchange_amount());
            holder.tv_status.setText(item.getReceive_amount());
            // created_at is a seconds count held as a string, scaled to milliseconds: "60" becomes
            // 60000. A non-numeric value makes Long.parseLong throw while the row is bound.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getReceive_amount());
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_unit1.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // The label is the configured point name followed by "兑换".
            holder.tv_tip.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME()+"兑换");
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_rmb)
        public TextView tv_rmb;
        @LibRecInject(R.id.tv_status)
        public TextView tv_status;
        @LibRecInject(R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_unit1)
        public TextView tv_unit1;
        @LibRecInject(R.id.tv_tip)
        public TextView tv_tip;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

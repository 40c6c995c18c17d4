/*
 * Lists the user's withdrawal records in a pull-to-refresh RecyclerView, fifteen per page.
 * afterOnCreate starts queryRecord in MODE_QUERY under a progress dialog. A header pull resets
 * pageNo and switches to MODE_REFRESH; a footer pull computes the next page from the rows already
 * held and switches to MODE_LOADMORE. queryRecord reads pageNo when it builds the request and
 * currentMode when the response arrives, then clears or appends to mRecords, which the adapter
 * shares. queryDone then closes the indicator that matches the mode and decides whether the footer
 * may be pulled again.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.content.Context;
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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.withdraw.WithDrawRecordResponse;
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
 * 提现记录: the user's withdrawals (v2/withdraw/list), a page at a time, each with its amount,
 * what was withdrawn (points or commission), its state and time.
 */
public class WithDrawRecordActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;

    /**
     * Shared by reference with mRecordAdapter and changed in place.
     */
    private ArrayList<WithDrawRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;

    /**
     * Zero-based page sent as "page", pageNum as "num".
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Each pull sets this before its query, and it keeps that value afterwards. It decides both
     * whether queryRecord replaces or appends and which indicator queryDone closes. It holds
     * MODE_QUERY only until the first pull.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdrawrecord);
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
                // Starts again from page 0; currentMode makes the response replace the whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Footer pulls are enabled only while the size is a multiple of pageNum, so this
                // division is exact: 30 rows give page 2, the third page counting from zero.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        showBbProgress();
        queryRecord();
    }

    private void queryRecord() {
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        p.add("page", String.valueOf(pageNo));
        p.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw/list?", p, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WithDrawRecordResponse>() {
                    }.getType();
                    WithDrawRecordResponse response = gson.fromJson(result, type);
                    // If parsing yields null or api_code is null, the exception is caught below
                    // and only a toast is shown. A non-200 code shows the server message. In both
                    // cases the rows stay as they were.
                    if (response.getApi_code().equals("200")) {
                        // A refresh or the first query replaces the list; load-more appends.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (response.getData() != null) {
                            mRecords.addAll(response.getData());
                        }
                        mRecordAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("数据异常");
                }
                // Every outcome of the success callback reaches this, parse failures included, so
                // the indicator that was started is closed.
                queryDone();
            }

            @Override
            public void onException(Throwable e) {
                queryDone();
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Closes whichever indicator the current mode opened: the dialog for the first query, the
     * header for a refresh, the footer for a load-more. For example, 15 rows keep the footer
     * enabled, while 22 or 0 rows disable it.
     */
    private void queryDone() {
        if (currentMode == MODE_QUERY) {
            dismissBbProgress();
        } else if (currentMode == MODE_REFRESH) {
            pullView.headFinish();
        } else {
            pullView.footFinish();
        }
        // More may follow only while every page came back full.
        pullView.setCanPullFoot(mRecords.size() != 0 && mRecords.size() % pageNum == 0);
    }

    private class Adapter extends BaseAdapter<Holder, WithDrawRecordResponse.Item> {

        public Adapter(Context context, ArrayList<WithDrawRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_withdrawrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            WithDrawRecordResponse.Item item = getItem(position);
            // The amount is prefixed with the yuan sign; an empty amount shows as 0.
            holder.tv_amount.setText("￥" + (TextUtils.isEmpty(item.getAmount()) ? "0" : item.getAmount()));
            // Only the type "yongjin" gets the commission label. Any other type, null included, is
            // labelled with the point name read from the stored config.
            if ("yongjin".equals(item.getType())) {
                holder.tv_type.setText("佣金提现");
            } else {
                holder.tv_type.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "提现");
            }
            // Status "1" shows as credited and "2" as not approved. Anything else, null included,
            // shows as processing.
            if ("1".equals(item.getStatus())) {
                holder.tv_status.setText("已到账");
            } else if ("2".equals(item.getStatus())) {
                holder.tv_status.setText("未通过");
            } else {
                holder.tv_status.setText("处理中");
            }
            // created_at is in seconds and is multiplied by 1000 for the millisecond formatter. A
            // null or non-numeric value throws, and the time is set blank, which also clears text
            // left by a recycled row.
            try {
                holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                holder.tv_time.setText("");
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_amount)
        public TextView tv_amount;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_status)
        public TextView tv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

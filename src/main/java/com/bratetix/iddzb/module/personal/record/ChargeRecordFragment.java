/*
 * Shows the user's charge records as a paged list from the v2/usercharge endpoint, with pull-down
 * refresh and pull-up loading. Nothing is fetched when the view is built. The first request waits
 * until onVisible reports that the page is shown, so a pager that creates this fragment early does
 * not load it early. Later requests come from the pull listener, which sets pageNo and currentMode
 * first. The response callbacks use currentMode to choose between replacing and appending to
 * mRecords, and between closing the progress indicator and finishing the pull header or footer.
 */
package com.bratetix.iddzb.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.iddzb.pojo.personal.ChargeRecordResponse;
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

public class ChargeRecordFragment extends BaseFragment {

    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Guards the one-time first load in onVisible. It is never set back to true, so showing the
     * page again does not reload it.
     */
    private boolean isFirst = true;

    private ArrayList<ChargeRecordResponse.RecordItem> mRecords;
    private Adapter mRecordAdapter;
    private int pageNo = 0;
    /**
     * Sent as num, and also the divisor for the next page number and for the footer test.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * MODE_QUERY applies only to the first load. Once a pull happens, the mode stays REFRESH or
     * LOADMORE for all later responses.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_chargerecord);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh asks for page 0 and makes the response replace the list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from the loaded count: 45 records / 15 = 3, so page 3 is
                // requested, counting from 0.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        initList();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (isFirst) {
            isFirst = false;
            showBbProgress();// 首次显示显示进度
            // Runs in MODE_QUERY, so its callbacks dismiss the progress indicator shown on the
            // line above.
            queryChargeRecord();
        }
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div).build());
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // Only the page number and page size are sent as query parameters.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/usercharge?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the list is left as it was; only the loading indicator that belongs
                // to the starting mode is closed.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Footer pulling is allowed only for a non-empty list of whole pages: 15 or 30
                // records enable it, while 0 or 22 disable it.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ChargeRecordResponse> typeToken = new TypeToken<ChargeRecordResponse>() {
                    };
                    Type type = typeToken.getType();
                    ChargeRecordResponse responseResult = gson.fromJson(string, type);
                    // Records change only when api_code is "200". Other codes, and any exception
                    // from parsing or from this block, are dropped by the empty catch, and the UI
                    // below is still closed.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ChargeRecordResponse.RecordItem> records = responseResult.getData();
                        // The first load and refresh clear the list first, while load-more
                        // appends, so a refresh with null or empty data leaves the list empty.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (records != null && records.size() != 0) {
                            mRecords.addAll(records);
                        }
                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Posts message 0 instead of calling pullView directly, so the finish runs on mHandler's
     * looper thread.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // currentMode is read when the message runs. Any mode other than refresh,
                    // MODE_QUERY included, finishes the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    /**
     * Binds each charge record to an item_chargerecord row.
     */
    private class Adapter extends BaseAdapter<Holder, ChargeRecordResponse.RecordItem> {

        public Adapter(Context context, ArrayList<ChargeRecordResponse.RecordItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_chargerecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ChargeRecordResponse.RecordItem item = getItem(position);
            // Status 1 gets one fixed label; every other value, unknown ones included, gets the
            // other label.
            if (item.getStatus() == 1) {
                holder.tv_status.setText("充值成功");
            } else {
                holder.tv_status.setText("充值失败");
            }
            // created_at must be a decimal string of seconds; it is multiplied by 1000 to get
            // milliseconds before formatting, e.g. "90" becomes 90000 ms. A non-numeric value
            // makes parseLong throw NumberFormatException during binding.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_rmb.setText(item.getAmount());
            holder.tv_shell.setText(item.getBalanceadd());
            // The unit label is read from stored config on every bind, so all rows share the
            // current name.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_status)
        public TextView tv_status;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(R.id.tv_rmb)
        public TextView tv_rmb;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

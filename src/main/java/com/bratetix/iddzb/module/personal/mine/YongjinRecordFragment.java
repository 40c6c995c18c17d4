/*
 * Shows a paged list of the current user's records from the v2/tuiguang_shouyi endpoint, with
 * pull-down refresh and pull-up loading. afterOnCreate builds the list and runs the first query.
 * Each later query starts from the pull listener, which sets pageNo and currentMode first. The
 * response callbacks read currentMode to decide whether to clear or append to mRecords, and
 * whether to close the progress indicator or finish the pull header or footer. They then decide
 * whether another page may be pulled. mRecords is the list handed to the adapter, so queries
 * change it in place and then notify the adapter.
 */
package com.bratetix.iddzb.module.personal.mine;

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
import com.bratetix.iddzb.pojo.personal.YongjinListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class YongjinRecordFragment extends BaseFragment {

    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Created in initList and passed to the adapter; every query clears it or appends to it in
     * place.
     */
    private ArrayList<YongjinListResponse.Item> mRecords;
    private Adapter mRecordAdapter;
    private int pageNo = 0;
    /**
     * Sent as num, and also the divisor that turns the list size into the next page number and
     * decides whether another page may exist.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY so the first load closes the progress indicator. After any pull it
     * keeps the last pull mode, so later callbacks finish the header or footer instead.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_yongjinrecord);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts from page 0, and onHttpSuccess then replaces the list instead
                // of appending to it.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from what is already loaded: with 30 records and 15 per
                // page, 30 / 15 = 2, so page 2 (the third, counting from 0) is requested.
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
        queryChargeRecord();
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
        // The user id is read from the app's stored user info anew on each query.
        params.add("userid", App.getApp().getUserInfo().getUserid());
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/tuiguang_shouyi?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure mRecords is left as it was; only the loading UI chosen by the mode
                // that started the request is closed.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Footer pulling stays on only when the list holds whole pages. 30 records gives
                // 30 % 15 == 0, so another page may exist; 32 or 0 records turn it off.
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
                    TypeToken<YongjinListResponse> typeToken = new TypeToken<YongjinListResponse>() {
                    };
                    Type type = typeToken.getType();
                    YongjinListResponse responseResult = gson.fromJson(string, type);
                    // The list changes only when api_code is "200". Other codes, and any exception
                    // thrown by parsing or inside this block, are dropped by the empty catch,
                    // while the code below still closes the loading UI.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<YongjinListResponse.Item> records = responseResult.getData();
                        // Query and refresh replace the list and only load-more appends, so a
                        // refresh that returns null or empty data leaves the list empty.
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

    private void stopRefreshOrLoad() {
        // Finishing is posted through mHandler instead of called directly, so headFinish or
        // footFinish runs on that Handler's looper thread.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // currentMode is read when the message is handled, not when it was sent. Any
                    // mode other than refresh, MODE_QUERY included, finishes the footer.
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
     * Binds each record to an item_sendgiftrecord row showing its time, its getXingtan value and
     * the configured point name.
     */
    private class Adapter extends BaseAdapter<Holder, YongjinListResponse.Item> {

        public Adapter(Context context, ArrayList<YongjinListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgiftrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            YongjinListResponse.Item item = getItem(position);

            holder.tv_time.setText(item.getTime());
            holder.tv_value.setText(item.getXingtan());
            // The unit label is read from stored config on every bind, so all rows show the same
            // current name.
            holder.tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());

        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_value)
        public TextView tv_value;
        @LibRecInject(R.id.tv_pointname)
        public TextView tv_pointname;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Lists received-gift records fetched page by page from the v2/user/gift/receive/list endpoint
 * into a RecyclerView inside a PullLayout. afterOnCreate builds the list and sends the first
 * request. A header pull reloads from page 0, and a footer pull asks for the next page. Every
 * request goes through queryChargeRecord, whose callbacks read the shared currentMode to decide
 * whether to replace or append records and how to end the progress indicator. They then allow
 * footer pulls only while the list size is a nonzero multiple of the page size.
 */
package com.bratetix.iddzb.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.personal.ReceiveGiftRecordResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

/**
 * 收取礼物明细
 */
public class ReceiveGiftRecordFragment extends BaseFragment {

    /**
     * Request modes kept in currentMode: MODE_REFRESH for a header pull, MODE_LOADMORE for a
     * footer pull, and MODE_QUERY for the first load, which is also the starting value.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;

    /**
     * Zero-based page index sent as the page parameter; pageNum is the page size sent as num, and
     * it is also the divisor used to derive the next page and whether footer pulls are allowed.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * Backing list shared with mRecordAdapter; it is cleared and refilled in place, never
     * reassigned after initList, so the adapter keeps reading the same instance.
     */
    private ArrayList<ReceiveGiftRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;

    private int currentMode = MODE_QUERY;

    /**
     * Message 0 ends the pull animation: headFinish after a refresh, footFinish otherwise. A
     * Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment, so the finish runs there whichever thread posts the message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_receiverecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A header pull restarts from the first page, and MODE_REFRESH makes the success
                // callback clear the list before adding what arrives.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from the records held: with 30 loaded and pageNum 15,
                // 30 / 15 = 2, so page 2 is requested after pages 0 and 1.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        // initList must run before the first query, because both callbacks read and change
        // mRecords and mRecordAdapter.
        initList();
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    /**
     * Requests page pageNo of pageNum records. Whichever callback fires closes the indicator for
     * the current mode and recomputes whether footer pulls are allowed.
     */
    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/gift/receive/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // The footer stays pullable only when the held count is a nonzero multiple of
                // pageNum: 30 records enables it, while 22 (a short last page) or 0 disables it.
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
                    TypeToken<ReceiveGiftRecordResponse> typeToken = new TypeToken<ReceiveGiftRecordResponse>() {
                    };
                    java.lang.reflect.Type type = typeToken.getType();
                    // Gson maps the whole body into the response type. An api_code other than
                    // "200" leaves the list untouched, and any exception thrown while parsing or
                    // merging is caught, so the indicator-closing steps below still run.
                    ReceiveGiftRecordResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {

                        ArrayList<ReceiveGiftRecordResponse.Item> records = responseResult.getItems();
                        // The first load and a refresh replace the list; only a footer pull
                        // appends to it.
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
        mHandler.sendEmptyMessage(0);
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_what)
        public ImageView iv_what;
        @LibRecInject(R.id.tv_who)
        public TextView tv_who;
        @LibRecInject(R.id.tv_what)
        public TextView tv_what;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter over mRecords. BaseAdapter supplies getItem and getContext, and this subclass only
     * inflates rows and fills them in afterBindViewHolder.
     */
    private class Adapter extends BaseAdapter<Holder, ReceiveGiftRecordResponse.Item> {

        public Adapter(Context context, ArrayList<ReceiveGiftRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_receivegiftrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ReceiveGiftRecordResponse.Item item = getItem(position);
            // created_at holds seconds as a string; multiplying by 1000 gives the milliseconds
            // DateUtil formats, so "1500000000" becomes 1500000000000.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            // The avatar URL is built from the consumer's id and update_avatar_time and loaded at
            // 100x100. The gift icon on the next line is loaded at 150x150.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getConsumer().getId(), item.getConsumer().getUpdate_avatar_time()));
            ImageUtil.showUrl(getContext(), holder.iv_what, 150, 150, NetConfig.getImageUrl(item.getItem().getIcon()));
            holder.tv_what.setText(item.getItem().getName());
            holder.tv_who.setText(item.getConsumer().getNickname());
        }
    }

}

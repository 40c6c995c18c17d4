/*
 * Lists sent-gift records fetched page by page from the v2/user/gift/send/list endpoint into a
 * RecyclerView inside a PullLayout. Each successful response also carries a bullet_count, which is
 * shown in tv_flymsg. afterOnCreate builds the list and sends the first request. A header pull
 * reloads from page 0, and a footer pull asks for the next page. queryChargeRecord's callbacks use
 * the shared currentMode to replace or append records and to end the matching indicator. UI
 * changes that go through mHandler run on the looper it was bound to.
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
import com.bratetix.iddzb.pojo.personal.SendGiftRecordResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

/**
 * 送礼物明细
 */
public class SendGiftRecordFragment extends BaseFragment {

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

    @Inject(R.id.tv_flymsg)
    private TextView tv_flymsg;

    /**
     * Zero-based page index sent as page; pageNum is the page size sent as num, and it is also the
     * divisor for the next page and for footer availability.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * Backing list shared with mRecordAdapter; it is only cleared and refilled in place, so the
     * adapter keeps reading the same instance.
     */
    private ArrayList<SendGiftRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;

    private int currentMode = MODE_QUERY;

    /**
     * Handles two message kinds: 0 finishes the header or footer animation depending on
     * currentMode, and 1 writes the count carried in arg1 into tv_flymsg. With no Looper argument,
     * it is bound to the looper of the thread that creates the fragment.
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
                case 1:
                    tv_flymsg.setText(String.valueOf(msg.arg1));
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_sendgiftrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A header pull restarts at page 0, and MODE_REFRESH makes the success callback
                // clear the list before adding the new records.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // With 45 records held and pageNum 15, 45 / 15 = 3, so page 3 is requested next.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        // initList must come before the first query, because the callbacks use mRecords and
        // mRecordAdapter.
        initList();
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    /**
     * Requests page pageNo of pageNum records. Both callbacks close the current mode's indicator
     * and recompute footer availability, so the pull state never stays open after a response or an
     * exception.
     */
    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/gift/send/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // The footer stays pullable only when the held count is a nonzero multiple of
                // pageNum: 15 or 30 enables it, while 7 or 0 disables it.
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
                    TypeToken<SendGiftRecordResponse> typeToken = new TypeToken<SendGiftRecordResponse>() {
                    };
                    java.lang.reflect.Type type = typeToken.getType();
                    SendGiftRecordResponse responseResult = gson.fromJson(string, type);
                    // Anything other than api_code "200" changes neither the list nor tv_flymsg.
                    // Parse or merge exceptions are caught below, so the closing steps still run.
                    if (responseResult.getApi_code().equals("200")) {

                        ArrayList<SendGiftRecordResponse.Item> records = responseResult.getItems();
                        // The bullet count is posted in every mode, before the list is updated, so
                        // a refresh or load-more also refreshes tv_flymsg.
                        int flymsgcount = responseResult.getBullet_count();
                        showFlyMsgCount(flymsgcount);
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

    /**
     * Wraps the count in a what=1 message so that the tv_flymsg update runs on mHandler's looper.
     */
    private void showFlyMsgCount(int count) {
        Message msg = new Message();
        msg.arg1 = count;
        msg.what = 1;
        mHandler.sendMessage(msg);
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
     * Adapter over mRecords. BaseAdapter supplies getItem and getContext, and this subclass
     * inflates item_sendgiftrecord rows and fills them in afterBindViewHolder.
     */
    private class Adapter extends BaseAdapter<Holder, SendGiftRecordResponse.Item> {

        public Adapter(Context context, ArrayList<SendGiftRecordResponse.Item> datas) {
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
            SendGiftRecordResponse.Item item = getItem(position);
            // created_at holds seconds as a string; multiplying by 1000 gives milliseconds for
            // DateUtil, so "1500000000" becomes 1500000000000.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            // Every row uses the same avatar, built from App's user info rather than from any
            // field of the item. The per-item data are the gift and its receiver, whose nickname
            // fills tv_who.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ImageUtil.showUrl(getContext(), holder.iv_what, 150, 150, NetConfig.getImageUrl(item.getItem().getIcon()));
            holder.tv_what.setText(item.getItem().getName());
            holder.tv_who.setText(item.getReceiver().getNickname());
        }
    }

}

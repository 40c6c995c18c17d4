/*
 * Shows the signed-in anchor's live totals and a paged list of shows in a pull-to-refresh
 * RecyclerView. afterOnCreate runs queryLiveTime in MODE_QUERY under a progress dialog. Header and
 * footer pulls set pageNo and currentMode before they query, and queryDone closes the matching
 * indicator and decides whether the footer may be pulled again. Every successful page also
 * rewrites the month and total labels. All numeric fields arrive as strings and pass through
 * parseLong, which turns anything unreadable into 0; formatDuration renders seconds as hours and
 * minutes.
 */
package com.bratetix.iddzb.module.personal.livetime;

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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.personal.LiveTimeResponse;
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
 * Live statistics of the signed-in anchor (v2/live/time): the time live this month and in all,
 * and the shows one by one (when, from and to, how long), a page at a time.
 */
public class LiveTimeActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_month_time)
    private TextView tv_month_time;
    @Inject(R.id.tv_total_time)
    private TextView tv_total_time;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;

    /**
     * Shared by reference with mAdapter and changed in place.
     */
    private ArrayList<LiveTimeResponse.Item> mRecords;
    private Adapter mAdapter;

    /**
     * Zero-based page sent as "page", pageNum as "num".
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_livetime);
    }

    @Override
    protected void initViews() {
        // Shows zero totals until the first response arrives.
        tv_month_time.setText(formatDuration(0));
        tv_total_time.setText(formatDuration(0));
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryLiveTime();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The division is exact, since footer pulls are enabled only while the size is a
                // multiple of pageNum: 15 rows give page 1.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryLiveTime();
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
        mAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        showBbProgress();
        queryLiveTime();
    }

    private void queryLiveTime() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/time?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveTimeResponse>() {
                    }.getType();
                    LiveTimeResponse response = gson.fromJson(string, type);
                    if (response.getApi_code().equals("200")) {
                        // Every page updates the totals, load-more pages included. parseLong turns
                        // a missing or non-numeric value into 0, so the label reads 0 minutes
                        // instead of the whole parse failing.
                        tv_month_time.setText(formatDuration(parseLong(response.getMonth_time())));
                        tv_total_time.setText(formatDuration(parseLong(response.getTotal_time())));
                        // Only MODE_LOADMORE keeps the rows already shown; the first query and a
                        // refresh start from an empty list.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (response.getData() != null) {
                            mRecords.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastShort("数据异常");
                }
                // Every outcome of the success callback reaches this, parse failures included.
                queryDone();
            }

            @Override
            public void onException(Throwable e) {
                queryDone();
                showToastShort("网络异常");
            }
        });
    }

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

    /**
     * Converts a string to a long without throwing. Null or empty gives 0, and surrounding spaces
     * are trimmed, so " 3600 " gives 3600. Anything non-numeric gives 0.
     */
    private static long parseLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Seconds as hours and minutes, e.g. 5400 -> "1小时30分钟", 59 -> "0分钟".
     */
    private static String formatDuration(long seconds) {
        // A negative input, such as an end time before the start, is clamped so it shows 0
        // minutes.
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        // Seconds left over below a full minute are dropped: 7265 gives 2 hours and 1 minute.
        long minutes = seconds % 3600 / 60;
        // The hours part is left out when it is zero.
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }

    private class Adapter extends BaseAdapter<Holder, LiveTimeResponse.Item> {

        public Adapter(Context context, ArrayList<LiveTimeResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_livetime, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            LiveTimeResponse.Item item = getItem(position);
            // Both times are in seconds. A missing or unreadable end parses to 0, which the end <=
            // 0 branch treats as a show still running.
            long start = parseLong(item.getStart_time());
            long end = parseLong(item.getEnd_time());
            // An empty title falls back to a fixed label.
            holder.tv_title.setText(TextUtils.isEmpty(item.getTitle()) ? "直播" : item.getTitle());
            holder.tv_date.setText(DateUtil.formatDate(start * 1000L, "yyyy-MM-dd"));
            if (end <= 0) {
                // Still live: counted up to now.
                holder.tv_period.setText(DateUtil.formatDate(start * 1000L, "HH:mm") + " - 直播中");
                // The current time is divided by 1000 to match the seconds of start. The value is
                // computed when the row is bound and changes only when the row is bound again.
                holder.tv_duration.setText(formatDuration(DateUtil.getCurrentMS() / 1000 - start));
            } else {
                holder.tv_period.setText(DateUtil.formatDate(start * 1000L, "HH:mm") + " - " + DateUtil.formatDate(end * 1000L, "HH:mm"));
                // For a finished show the duration is end minus start; 5430 seconds shows as 1
                // hour 30 minutes.
                holder.tv_duration.setText(formatDuration(end - start));
            }
        }
    }

    /**
     * Holds the row's four text views, matched to the ids named in their LibRecInject annotations.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_title)
        public TextView tv_title;
        @LibRecInject(R.id.tv_date)
        public TextView tv_date;
        @LibRecInject(R.id.tv_period)
        public TextView tv_period;
        @LibRecInject(R.id.tv_duration)
        public TextView tv_duration;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

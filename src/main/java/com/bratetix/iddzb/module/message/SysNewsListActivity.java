/*
 * Shows system messages in a pull-to-refresh list, paged 15 at a time from the v2/system/notice
 * endpoint, and opens a message's web page when its row is tapped. afterOnCreate runs the first
 * query behind a progress dialog. The header reloads page 0 and the footer loads the next page.
 * currentMode, set before each request, decides whether the response replaces or extends mList and
 * which spinner is closed.
 */
package com.bratetix.iddzb.module.message;

import android.content.Context;
import android.content.Intent;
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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.notice.SysNewsListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.activity.WebViewActivity;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class SysNewsListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    private ArrayList<SysNewsListResponse.Item> mList;
    private Adapter mAdapter;
    private static final int MODE_REFRESH = 0;//下拉刷新
    private static final int MODE_LOADMORE = 1;//加载更多
    private static final int MODE_QUERY = 2;//初次加载
    private int pageNo = 0;
    /**
     * Must equal the literal 15 sent as num, because the next page number and the footer check
     * both divide by this value.
     */
    private int pageNum = 15;//一页多少数据
    /**
     * Read when the response arrives and again in mHandler, so it decides both how mList is
     * updated and which pull animation ends.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_sysnewslist);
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
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from the rows already loaded: 45 rows / 15 asks for page 3.
                // The footer is only enabled for whole pages, so the division has no remainder.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNoticeList();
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
        initList();
        // The first load uses the progress dialog rather than the pull header, matching the
        // initial MODE_QUERY.
        showBbProgress();
        getNoticeList();
    }

    private void initList() {
        mList = new ArrayList<>();
        mAdapter = new Adapter(this, mList);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    private void getNoticeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", "15");
        // Both callbacks finish by closing the spinner this request opened and by deciding whether
        // the footer can be pulled again.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/system/notice?", params, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                // Even on a failed request the footer stays enabled only for a non-empty list of
                // whole pages, such as 15 or 30 rows; 0 or 22 rows disable it.
                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<SysNewsListResponse> token = new TypeToken<SysNewsListResponse>() {
                    };
                    Type type = token.getType();
                    SysNewsListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code 200 changes the list; other codes or a parse exception leave
                    // mList untouched and still reach the cleanup below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<SysNewsListResponse.Item> users = responseResult.getData();
                        // Refresh and the first query replace the list; load more keeps the
                        // current rows and appends the new page.
                        if (currentMode != MODE_LOADMORE) {//是刷新
                            mList.clear();
                        }
                        if (users == null || users.size() == 0) {

                        } else {
                            mList.addAll(users);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Reached after both success and failure of parsing, so the dialog or pull
                // animation never stays open after a response.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

        });
    }


    private class Adapter extends BaseAdapter<Holder, SysNewsListResponse.Item> {

        public Adapter(Context context, ArrayList<SysNewsListResponse.Item> mList) {
            super(context, mList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sysnews, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View root, int viewType) {
            return new Holder(root);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final SysNewsListResponse.Item item = getItem(position);
            holder.tv_txt.setText(item.getTitle());
            // strdate is formatted as a full date-time string, then getFixedTime turns that string
            // into the month-day-hour form MM-dd HH时.
            holder.tv_time.setText(DateUtil.getFixedTime(DateUtil.formatDate(item.getStrdate(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH时"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {//打开消息网页
                @Override
                public void onClick(View v) {
                    // Opens the message's http_address in WebViewActivity under the fixed title
                    // 系统消息.
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url",item.getHttp_address());
                    intent.putExtra("title","系统消息");
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void stopRefreshOrLoad() {
        // Sends message 0 to mHandler so the pull layout is finished on the main looper.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Built while the activity is constructed, so it is bound to the main looper. It reads
     * currentMode at handling time to choose headFinish or footFinish.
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
     * Each field is tagged with the view id it maps to in item_sysnews.
     */
    private class Holder extends RecyclerView.ViewHolder {


        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_txt)
        public TextView tv_txt;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

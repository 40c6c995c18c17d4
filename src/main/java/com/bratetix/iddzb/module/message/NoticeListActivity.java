/*
 * Shows the user's follow, comment and like notices in a pull-to-refresh list, paged 15 at a time
 * from the v2/notice/list endpoint. afterOnCreate builds the list and runs the first query behind
 * a progress dialog. Pulling the header reloads page 0, and pulling the footer fetches the next
 * page. Each response either replaces or extends mList, which the Adapter reads. currentMode, set
 * before each request, decides both whether the list is cleared and which spinner is stopped
 * afterwards.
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
import com.bratetix.iddzb.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iddzb.pojo.notice.NoticeListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class NoticeListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    /**
     * Passed to the Adapter in initList; every fetch clears or appends to this list and then
     * notifies the adapter.
     */
    private ArrayList<NoticeListResponse.NoticeItem> mList;
    private Adapter mAdapter;
    private static final int MODE_REFRESH = 0;//下拉刷新
    private static final int MODE_LOADMORE = 1;//加载更多
    private static final int MODE_QUERY = 2;//初次加载
    /**
     * Zero-based page index sent as the page parameter; it is recomputed before every header or
     * footer pull.
     */
    private int pageNo = 0;
    /**
     * Must match the literal 15 sent as num in getNoticeList, since the next page number and the
     * footer check both divide by this value.
     */
    private int pageNum = 15;//一页多少数据
    /**
     * Set before each request and read again when the response arrives and in mHandler, so it
     * picks both the list update and the finish call that apply.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_noticelist);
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
                // A header pull restarts from page 0, and MODE_REFRESH makes the response replace
                // the list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page follows from how many rows are loaded: 30 rows / 15 gives page 2,
                // the third page. The footer is only enabled when the size is a whole multiple of
                // pageNum, so this division is exact.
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
        // The first load shows the progress dialog instead of the pull header, which is why
        // currentMode starts as MODE_QUERY.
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
        // Both callbacks end by closing whichever spinner this request opened and by resetting
        // whether the footer can be pulled.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/notice/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                // The footer stays pullable only when the list is non-empty and holds whole pages:
                // 30 rows enable it, while 37 or 0 disable it, so a partial page is taken as the
                // end of the data.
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
                    TypeToken<NoticeListResponse> token = new TypeToken<NoticeListResponse>() {
                    };
                    Type type = token.getType();
                    NoticeListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code 200 updates the list; any other code, or an exception while
                    // parsing, leaves mList as it was and still runs the cleanup below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<NoticeListResponse.NoticeItem> users = responseResult.getData();
                        // Refresh and the first query replace the list; load more appends after
                        // the rows already shown.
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
                // Runs whether or not parsing succeeded, so the progress dialog or pull animation
                // is closed after every response.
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


    private class Adapter extends BaseAdapter<Holder, NoticeListResponse.NoticeItem> {

        public Adapter(Context context, ArrayList<NoticeListResponse.NoticeItem> mList) {
            super(context, mList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_noticelist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View root, int viewType) {
            return new Holder(root);
        }

        /**
         * The notice type picks the user object, action text, comment line and post photo. The
         * shared code below then fills the avatar, name, time and VIP badge from that user.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final NoticeListResponse.NoticeItem item = getItem(position);

            final NoticeListResponse.User user;

            // Unknown types return before the shared code, so user is only read after one of the
            // three cases has assigned it.
            switch (item.getType()) {
                case 1://关注
                    user = item.getFollow_user();
                    holder.tv_do.setText("关注了");
                    holder.tv_what.setText("你");
                    holder.iv_photo.setVisibility(View.GONE);
                    holder.tv_comment.setVisibility(View.GONE);
                    break;
                case 2://评论
                    user = item.getComment_user();
                    holder.tv_do.setText("评论了");
                    holder.tv_what.setText("你的动态");
                    holder.tv_comment.setText(item.getComment_content());
                    holder.tv_comment.setVisibility(View.VISIBLE);

                    // Comment and like notices show the post's first image only when the post has
                    // one; otherwise the photo is hidden.
                    if (item.getPost() != null && item.getPost().getImgs() != null && !item.getPost().getImgs().isEmpty()) {
                        ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        holder.iv_photo.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                case 3://点赞
                    user = item.getLike_user();
                    holder.tv_do.setText("赞了");
                    holder.tv_what.setText("你的动态");
                    holder.tv_comment.setVisibility(View.GONE);

                    if (item.getPost() != null && item.getPost().getImgs() != null && !item.getPost().getImgs().isEmpty()) {
                        ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        holder.iv_photo.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return;
            }

            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            holder.tv_who.setText(user.getNickname());
            // created_at is scaled by 1000, the same seconds-to-milliseconds factor that is
            // applied to getCurrentMS below.
            holder.tv_time.setText(DateUtil.formatDate(item.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));

            // vip_util is an expiry in seconds: with vip_util 1700 and now 1699 the badge shows,
            // and at 1700 or later, or with 0, it is hidden. INVISIBLE rather than GONE keeps the
            // badge's space in the row.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {//有效期
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {//跳到动态详情
                @Override
                public void onClick(View v) {
                    // Follow rows don't navigate; comment and like rows pass their post id as the
                    // dynamic extra.
                    if (item.getType()!=1) {//如果不是是关注点击不跳转
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic",item.getPost().getId());
                        getContext().startActivity(intent);
                    }
                }

            });
        }
    }

    /**
     * Goes through mHandler, so headFinish or footFinish runs on the main looper whatever thread
     * the HTTP listener calls back on.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper. It reads currentMode when the message is handled, not when it was sent.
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
     * Each field is tagged with the view id it maps to in item_noticelist.
     */
    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_photo)
        public ImageView iv_photo;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_who)
        public TextView tv_who;
        @LibRecInject(R.id.tv_do)
        public TextView tv_do;
        @LibRecInject(R.id.tv_what)
        public TextView tv_what;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;


        public Holder(View itemView) {
            super(itemView);
        }
    }
}

package com.bratetix.iddzb.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.module.personal.mine.MyFriendListActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.notice.NoticeUnread;
import com.bratetix.iddzb.pojo.notice.SysNewsListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message center showing the unread notice count, the latest system notice and the locally stored
 * conversations. All three are reloaded in onResume each time the screen comes back.
 */
public class MessageActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_friend)
    private ImageView iv_friend;
    @Inject(R.id.noticeRL)
    private RelativeLayout noticeRL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.sysLL)
    private LinearLayout sysLL;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_sys)
    private TextView tv_sys;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private ArrayList<ConversationTable> mConversations;
    private ConversationAdapter mAdapter;
    private NoticeUnread mUnread;
    private SysNewsListResponse.Item mNews;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        noticeRL.setOnClickListener(this);
        sysLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.noticeRL:
                startActivity(NoticeListActivity.class);
                break;
            case R.id.iv_friend:
                startActivity(MyFriendListActivity.class);
                break;
            case R.id.sysLL:
                startActivity(SysNewsListActivity.class);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no conversation events reach this activity once
        // destruction starts.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Header, footer and auto-footer are all off. The list is neither paged nor
        // pull-refreshed; it reloads only in onResume and on conversation events.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        // onPostExecute and onConversationChanged use mConversations and mAdapter without null
        // checks, so this must run before either of them.
        initConversation();
    }

    /**
     * num=1 asks for a single item, and only the first entry is kept. A non-200 code, an empty
     * list or a parse error leaves mNews and the displayed notice unchanged.
     */
    private void getSysNews() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("num", "1");
        param.add("page", "0");
        param.add("start", "1");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/system/notice?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SysNewsListResponse>() {
                    }.getType();
                    SysNewsListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<SysNewsListResponse.Item> users = responseResult.getData();
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        mNews = users.get(0);
                        // Display is done by mHandler case 2, not inside this callback.
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showNews() {
        if (mNews != null) {
            // strdate is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown as month-day plus
            // hour.
            tv_time.setText(DateUtil.getFixedTime(DateUtil.formatDate(mNews.getStrdate(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH时"));
            tv_sys.setText(mNews.getTitle());
        }
    }

    private void initConversation() {
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(this, mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database query runs in doInBackground; the list is replaced only in onPostExecute.
        new QueryConversationListTask().execute();
        queryUnreadNotice();
        getSysNews();
    }

    /**
     * With an empty list it returns early, because trimming the trailing comma of an empty string
     * would call substring with a negative end. Ids 12 and 34 give "12,34".
     */
    private void queryUsers() {
        if (mConversations == null || mConversations.size() == 0) {
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.action("getuserinfos");
        String users = "";
        for (ConversationTable table : mConversations) {
            users += table.getRemoteid() + ",";
        }
        users = users.substring(0, users.length() - 1);
        param.add("userids", users);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<UserDetailResponse>>() {
                    }.getType();
                    ArrayList<UserDetailResponse> responseResult = gson.fromJson(string, type);
                    if (responseResult == null || responseResult.size() == 0) {
                        return;
                    }

                    // Conversations are matched to returned users by remote id, and every match is
                    // written back to the database.
                    for (ConversationTable table : mConversations) {
                        for (UserDetailResponse res : responseResult) {
                            if (table.getRemoteid().equals(res.getId())) {
                                table.setRemotename(res.getNickname());
                                table.setRemoteavatar(res.getAvatar());
                                ConversationTableManager.getInstance().update(table);
                            }
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void queryUnreadNotice() {
        // This request is sent without parameters.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/notice/num?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    // Gson may return null for an empty body, and handler case 1 checks for that
                    // before using mUnread.
                    mUnread = gson.fromJson(string, NoticeUnread.class);
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * With ThreadMode.MAIN, this runs on the main thread, like the list's other changes. An
     * existing entry with the same id is removed, and the table is inserted at index 0, so the
     * latest conversation goes to the top. An unknown id is only added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationTable table) {
        ConversationTable chaged = null;
        for (ConversationTable table2 : mConversations) {
            if (table2.getId() == table.getId()) {
                chaged = table2;
            }
        }
        if (chaged != null) {
            mConversations.remove(chaged);
        }
        mConversations.add(0, table);
        mAdapter.notifyDataSetChangedHandler();
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {


        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            // This reads the current user's id and so expects a logged-in user. The cast requires
            // findBySelf to return an ArrayList; any other List type throws ClassCastException.
            List<ConversationTable> list = ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return (ArrayList<ConversationTable>) list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> conversationTables) {
            // The list is cleared even when the query returns null or nothing, so rows from a
            // previous resume do not linger.
            mConversations.clear();
            if (conversationTables != null && conversationTables.size() != 0) {
                mConversations.addAll(conversationTables);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ConversationAdapter extends BaseAdapter<ConversationHolder, ConversationTable> {

        public ConversationAdapter(Context context, ArrayList<ConversationTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
        }

        @Override
        protected ConversationHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new ConversationHolder(view);
        }

        @Override
        protected void afterBindViewHolder(ConversationHolder holder, int position) {
            ConversationTable item = getItem(position);
            // With user details the full row is drawn. Without them it falls back to the stored
            // remote name and avatar and hides gender, level and VIP.
            UserDetailResponse user = item.getUserDetail();
            if (user != null) {
                holder.iv_gender.setVisibility(View.VISIBLE);
                holder.levelRL.setVisibility(View.VISIBLE);
                holder.tv_nick.setText(user.getNickname());
                // "1" shows the boy icon; any other value, including null, shows the girl icon.
                if (user.getGender() != null && user.getGender().equals("1")) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }

                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

                // vip_util is compared with the current time in seconds. VIP shows only while now
                // is before it, e.g. vip_util 1,000,000 is shown while the clock reads under
                // 1,000,000 s. Zero or negative hides it.
                long viptime = user.getVip_util();
                if (viptime <= 0) {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                } else {
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                }
                LevelTable levelTable = App.getApp().getLevel(user.getRank_id());

                // levelRL was made visible above and is hidden again when the rank has no level
                // entry.
                if (levelTable==null){
                    holder.levelRL.setVisibility(View.INVISIBLE);
                }else{
                    ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            } else {
                holder.tv_nick.setText(item.getRemotename());
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, item.getRemoteavatar());
                holder.iv_gender.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // 0: text, 1: image, 2: audio
            switch (item.getType()) {
                case 0:
                    holder.tv_message.setText(item.getText());
                    break;
                case 1:
                    holder.tv_message.setText("[图片]");
                    break;
                case 2:
                    holder.tv_message.setText("[语音]");
                    break;
            }
            long unRead = item.getUnreadcount();
            // Zero or a negative count hides the badge.
            if (unRead <= 0) {
                holder.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unRead);
                holder.tv_unread.setText(unReadStr);
            }
            holder.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conversation is read from mConversations at click time using the bound
                    // position. Its remote id is passed under the "userinfo" extra.
                    ConversationTable conversation = mConversations.get(position);
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("userinfo", conversation.getRemoteid());
                    intent.putExtra("title", conversation.getRemotename());
                    startActivity(intent);
                }
            });
        }
    }

    private class ConversationHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_message)
        public TextView tv_message;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_unread)
        public TextView tv_unread;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        public ConversationHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Case 1 updates the unread notice badge; case 2 shows the latest system notice.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mUnread == null) {
                        return;
                    }
                    try {
                        // A non-numeric value throws and hides the badge. A positive count shows
                        // the server's string as received.
                        int count = Integer.parseInt(mUnread.getData());
                        if (count <= 0) {
                            tv_count.setVisibility(View.INVISIBLE);
                        } else {
                            tv_count.setVisibility(View.VISIBLE);
                            tv_count.setText(mUnread.getData());
                        }
                    } catch (Exception e) {
                        tv_count.setVisibility(View.INVISIBLE);
                    }

                    break;
                case 2:
                    showNews();
                    break;
            }
        }
    };

}

/*
 * Builds the messages tab from three independent sources: the stored conversations loaded off the
 * main thread by QueryConversationListTask, the unread notice count from v2/notice/num, and the
 * newest system notice from v2/system/notice. reload starts all three and posts
 * CalculationUnreadEvent; it runs from onVisible and from resumes after the first while the tab is
 * not hidden. mConversations is the single list the adapter is built on; the task's onPostExecute
 * refills it, and onConversationChanged reorders it when a ConversationTable arrives on EventBus.
 * The EventBus registration lasts from onCreate to onDestroy, and every asynchronous callback here
 * returns early once isDestroy is set.
 */
package com.bratetix.iddzb.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.entity.event.CalculationUnreadEvent;
import com.bratetix.iddzb.module.personal.mine.MyFriendListActivity;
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
 * The messages tab of MainActivity: the unread notice count (opens NoticeListActivity), the latest
 * system notice (opens SysNewsListActivity), the friends button (MyFriendListActivity) and the
 * signed-in user's private conversations from db.chat, newest first, each with its unread count
 * (opens ChatActivity). All of it reloads whenever the tab comes into view; a conversation that
 * changes meanwhile (XmppService, ChatActivity) moves to the top at once.
 */
public class MessageFragment extends BaseFragment {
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

    /**
     * Shared by the adapter, the load task and the event handler; it is created in afterOnCreate,
     * so it is null before then, which onResume and onConversationChanged both check.
     */
    private ArrayList<ConversationTable> mConversations;
    private ConversationAdapter mAdapter;
    /**
     * The first resume follows the first onVisible at once; only later resumes reload.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_friend.setOnClickListener(this);
        noticeRL.setOnClickListener(this);
        sysLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        // Events can be delivered from here on, whether or not afterOnCreate has built the list
        // yet, which is why onConversationChanged tests mConversations for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Paired with the register in onCreate; without it the bus would keep delivering
        // conversations to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Neither paged nor pulled: the list holds every conversation and reloads on view.
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        pullView.setNeedAutoFooter(false);
        // The list is created before the adapter so that both the load task and the event handler
        // always have a list to work on.
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(getActivity(), mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * The tab was selected (it is shown through FragmentManager.hide/show).
     */
    @Override
    public void onVisible() {
        reload();
    }

    /**
     * Back from a chat or a notice list while this tab is the one shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // Later resumes reload only once the list exists and the tab is the one shown; a hidden
        // tab is brought up to date by onVisible when it is selected.
        if (mConversations != null && !isHidden()) {
            reload();
        }
    }

    private void reload() {
        // A new task is made each time because an AsyncTask can be executed only once; if reloads
        // overlap, each one clears and refills the list, so the last to finish decides what is
        // shown.
        new QueryConversationListTask().execute();
        // The three loads are independent and may finish in any order; each one updates only its
        // own views.
        queryUnreadNotice();
        getSysNews();
        // MainActivity recounts its tab badge from the same notices and conversations.
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }

    private void queryUnreadNotice() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/notice/num?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                if (isDestroy) {
                    return;
                }
                try {
                    NoticeUnread unread = new Gson().fromJson(string, NoticeUnread.class);
                    // A missing or non-numeric count hides the badge.
                    int count = Integer.parseInt(unread.getData());
                    // For example, data "5" shows the badge with 5, while "0" or "-3" hides it.
                    if (count <= 0) {
                        tv_count.setVisibility(View.INVISIBLE);
                    } else {
                        tv_count.setVisibility(View.VISIBLE);
                        // The server's string is shown, not the parsed number, so "05" would
                        // appear as 05.
                        tv_count.setText(unread.getData());
                    }
                } catch (Exception e) {
                    tv_count.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The newest system notice only (num=1); without one the row keeps what it shows.
     */
    private void getSysNews() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("num", "1");
        param.add("page", "0");
        param.add("start", "1");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/system/notice?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                if (isDestroy) {
                    return;
                }
                try {
                    Type type = new TypeToken<SysNewsListResponse>() {
                    }.getType();
                    SysNewsListResponse response = new Gson().fromJson(string, type);
                    // api_code is compared as a string; a null body or code throws into the empty
                    // catch, which leaves the row as it was.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<SysNewsListResponse.Item> items = response.getData();
                        if (items != null && items.size() != 0) {
                            SysNewsListResponse.Item news = items.get(0);
                            // strdate is parsed from its yyyy-MM-dd HH:mm:ss text and then passed
                            // to getFixedTime with the same MM-dd HH时 pattern that the
                            // conversation rows use.
                            tv_time.setText(DateUtil.getFixedTime(DateUtil.formatDate(news.getStrdate(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH时"));
                            tv_sys.setText(news.getTitle());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A conversation written elsewhere goes to the top, replacing its old row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationTable table) {
        if (mConversations == null || isDestroy) {
            return;
        }
        ConversationTable changed = null;
        // The loop does not stop at a match, so when ids repeat it is the last matching row that
        // gets removed.
        for (ConversationTable old : mConversations) {
            if (old.getId() == table.getId()) {
                changed = old;
            }
        }
        // With no match the conversation is new and is only inserted.
        if (changed != null) {
            mConversations.remove(changed);
        }
        // The row goes to the top whatever its time: a change to the third row moves it to
        // position 0 and pushes the first two down by one.
        mConversations.add(0, table);
        // A full refresh, because a removal and an insertion may both have happened.
        mAdapter.notifyDataSetChanged();
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, List<ConversationTable>> {

        @Override
        protected List<ConversationTable> doInBackground(Void... params) {
            // Runs on the background thread and reads the user id through App when it runs, so the
            // query follows whoever is signed in at that moment.
            return ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        }

        @Override
        protected void onPostExecute(List<ConversationTable> list) {
            if (isDestroy) {
                return;
            }
            // Clearing first means a null result leaves an empty list rather than the old rows; it
            // also drops any row that onConversationChanged added but the query did not return.
            mConversations.clear();
            if (list != null) {
                mConversations.addAll(list);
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
            final ConversationTable item = getItem(position);
            // The stored name and avatar URL are what the last message carried; gender, level and
            // VIP are not kept with a conversation.
            holder.tv_nick.setText(item.getRemotename());
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, item.getRemoteavatar());
            holder.iv_gender.setVisibility(View.INVISIBLE);
            holder.levelRL.setVisibility(View.INVISIBLE);
            holder.iv_vip.setVisibility(View.INVISIBLE);
            // 0: text, 1: picture, 2: voice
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
                // Any other type clears the text, so a reused holder does not keep the previous
                // row's message.
                default:
                    holder.tv_message.setText("");
                    break;
            }
            int unread = item.getUnreadcount();
            // Zero or less hides the badge; 3 shows "3".
            if (unread <= 0) {
                holder.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.VISIBLE);
                holder.tv_unread.setText(String.valueOf(unread));
            }
            // The stored time goes to getFixedTime with the same pattern as the system notice row.
            holder.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
            // A new listener on each bind captures this position's item, so a reused view opens
            // the conversation it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    // The remote id travels under the key "userinfo" and the name under "title".
                    intent.putExtra("userinfo", item.getRemoteid());
                    intent.putExtra("title", item.getRemotename());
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
}

/*
 * Keeps one list, mMessages, that is always rebuilt as a whole. loadMessages reads the latest
 * stored rows on the shared single-thread WORKER and marks the conversation read there. It then
 * posts the rows to the main-thread mHandler, which swaps the list and scrolls to the end. Reloads
 * come from onResume, from EventBus events for new or downloaded messages, and from a successful
 * send, which runs on the same worker and writes the rows before reloading. getUserInfo refines
 * only the title and mRemoteAvatar, which the adapter reads at bind time.
 */
package com.bratetix.iddzb.module.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.BBDBManager;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.db.chat.MessageTableManager;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.chat.UserInfoXML;
import com.bratetix.iddzb.entity.event.CalculationUnreadEvent;
import com.bratetix.iddzb.entity.event.FileReceiveEvent;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.LargePhotoActivity;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.database.DbManager;
import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.MediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;

/**
 * Private chat with the user whose id is the "userinfo" extra ("title" is the name to show until
 * the user's details arrive), opened from a conversation (MessageActivity, MessageFragment) or a
 * chat notification (MainActivity). It shows the messages stored in db.chat with that user, oldest
 * first, follows new ones as XmppService stores them, keeps the conversation read while open, and
 * sends text over the app's XMPP connection to {@code userid@service}: the message carries the
 * UserInfoXML extension (own nickname, own avatar time) that XmppService reads on the other side,
 * and is stored in the message and conversation tables as a sent one.
 */
public class ChatActivity extends BaseActivity {
    /**
     * At most this many of the latest messages are shown.
     */
    private static final int HISTORY = 200;
    /**
     * A time line is shown above a message that comes this long (ms) after the one before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;
    /**
     * Static and single-threaded, so reads, read-marks and sends from every ChatActivity run one
     * at a time in the order they were queued. The reload that a send queues therefore runs after
     * its save.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.iv_user)
    private ImageView iv_user;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    /**
     * Bound to the main looper, so work done on WORKER hands its results back to the UI thread
     * through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Item> mMessages = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Required: afterOnCreate finishes the activity when it is empty, and later code treats it as
     * non-null (onGetChatMessage calls equals on it).
     */
    private String mUserId;
    private String mUserName;
    /**
     * The other user's avatar URL: from the user's details once loaded, else as the conversation
     * stored it, else built from the id.
     */
    private String mRemoteAvatar;

    @Override
    protected void onGetIntent(Intent intent) {
        mUserId = intent.getStringExtra("userinfo");
        mUserName = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
        tv_title.setText(mUserName);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_user.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action sends just like the button, and returning true
                // consumes it. Other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user:
                Intent intent = new Intent(this, UserInfoDetailActivity.class);
                intent.putExtra("userinfo", mUserId);
                startActivity(intent);
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Returning before register means EventBus is never registered for a chat without a user
        // id, which is why onDestroy checks isRegistered first.
        if (TextUtils.isEmpty(mUserId)) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        mAdapter = new Adapter(this, mMessages);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mAdapter);
        // The details request is asynchronous; until it answers, rows use the avatar stored in the
        // conversation or the one built from the id.
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up messages stored while the screen was in the
        // background and marks the conversation read again.
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The other user's name and avatar; the chat works without them.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/detail/" + mUserId + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    UserDetailResponse response = new Gson().fromJson(string, UserDetailResponse.class);
                    // The answer can arrive after the activity has closed. isDestroy is checked so
                    // that the views are then left alone.
                    if (response.getApi_code().equals("200") && !isDestroy) {
                        mUserName = response.getNickname();
                        mRemoteAvatar = NetConfig.getAvatar(mUserId, response.getUpdate_avatar_time());
                        tv_title.setText(mUserName);
                        // A full rebind lets received rows pick up the new mRemoteAvatar.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * XmppService stores a received message, then posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChatMessage(MessageTable message) {
        // Events for other conversations are ignored. The whole list is reloaded rather than
        // appending one row, so order and time lines come from the database.
        if (message != null && mUserId.equals(message.getRemoteid())) {
            loadMessages();
        }
    }

    /**
     * A received picture or voice file has finished downloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        loadMessages();
    }

    private void loadMessages() {
        final UserInfo self = App.getApp().getUserInfo();
        if (TextUtils.isEmpty(mUserId) || self == null || TextUtils.isEmpty(self.getUserid())) {
            return;
        }
        // The ids are copied on the main thread before the task runs, so the worker never reads
        // the activity's fields.
        final String remoteid = mUserId;
        final String selfid = self.getUserid();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = queryMessages(selfid, remoteid);
                ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, selfid);
                final String avatar = conversation == null ? null : conversation.getRemoteavatar();
                markRead(conversation);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the activity was destroyed while the query ran.
                        if (isDestroy) {
                            return;
                        }
                        // The stored avatar only fills a gap; an avatar already set from the user
                        // details is kept.
                        if (TextUtils.isEmpty(mRemoteAvatar) && !TextUtils.isEmpty(avatar)) {
                            mRemoteAvatar = avatar;
                        }
                        mMessages.clear();
                        mMessages.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        if (!mMessages.isEmpty()) {
                            // Scrolling to the last index keeps the newest message in view after
                            // each reload.
                            rv_msg.scrollToPosition(mMessages.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * The latest messages with the user, oldest first.
     */
    private ArrayList<Item> queryMessages(String selfid, String remoteid) {
        ArrayList<Item> items = new ArrayList<>();
        DbManager db = BBDBManager.getInstance();
        if (db == null) {
            return items;
        }
        Cursor cursor = null;
        try {
            // Sorting newest first with LIMIT picks the latest HISTORY rows, and ties on _time are
            // broken by _id. With 250 stored messages, the 200 newest are read and the 50 oldest
            // are never shown.
            cursor = db.execQuery("SELECT _text, _type, _file, _interval, _time, _issend FROM message"
                            + " WHERE _selfid = ? AND _remoteid = ? ORDER BY _time DESC, _id DESC LIMIT " + HISTORY,
                    selfid, remoteid);
            while (cursor.moveToNext()) {
                Item item = new Item();
                item.text = cursor.getString(0);
                item.type = cursor.getInt(1);
                item.file = cursor.getString(2);
                item.interval = cursor.getLong(3);
                item.time = cursor.getLong(4);
                // _issend is stored as an integer, and any non-zero value counts as sent.
                item.issend = cursor.getInt(5) != 0;
                items.add(item);
            }
        } catch (Exception e) {
            // No message table yet: nothing was ever said.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reversing the newest-first rows puts the oldest at the top, which matches the scroll to
        // the last position.
        Collections.reverse(items);
        return items;
    }

    /**
     * The open chat has been seen: its unread count goes back to 0, and the lists and the tab
     * badge recount.
     */
    private void markRead(ConversationTable conversation) {
        // This check stops repeated reloads of an already-read chat from writing the row and
        // posting both events every time.
        if (conversation != null && conversation.getUnreadcount() > 0) {
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().update(conversation);
            EventBus.getDefault().post(conversation);
            EventBus.getDefault().post(new CalculationUnreadEvent());
        }
    }

    private void send() {
        final String text = et_msg.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Checked before the connection, so writing to oneself is refused even when offline.
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能给自己发私信");
            return;
        }
        final XMPPConnection connection = App.getApp().getXmppConnection();
        // Without a connected and authenticated connection, the text stays in the input and
        // nothing is queued.
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            showToastShort("聊天服务器未连接，请稍后再试");
            return;
        }
        final UserInfo self = App.getApp().getUserInfo();
        final String remoteid = mUserId;
        final String remotename = mUserName;
        // The avatar is captured now, falling back to one built from the id with an empty avatar
        // time. This way the stored rows get an avatar even before the user details arrive.
        final String remoteavatar = TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(remoteid, "") : mRemoteAvatar;
        // The input is cleared before the send finishes. On failure, the handler below puts the
        // text back unless something new has been typed meanwhile.
        et_msg.setText("");
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.setBody(text);
                    message.addExtension(new UserInfoXML(self.getNickName(), self.getUpdate_avatar_time()));
                    // A chat to userid@service is opened for each send and closed in the finally
                    // block, whether sendMessage succeeds or throws.
                    Chat chat = ChatManager.getInstanceFor(connection).createChat(remoteid + "@" + connection.getServiceName());
                    try {
                        chat.sendMessage(message);
                    } finally {
                        chat.close();
                    }
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToastShort("发送失败");
                            if (!isDestroy && et_msg.getText().length() == 0) {
                                et_msg.setText(text);
                            }
                        }
                    });
                    // On failure nothing is stored, so a message appears in the list only once it
                    // has been sent.
                    return;
                }
                // save and the reload run on WORKER after the send, so the new row exists when the
                // query that loadMessages queues runs.
                save(self, remoteid, remotename, remoteavatar, text);
                loadMessages();
            }
        });
    }

    /**
     * Stores a sent text as XmppService stores a received one: in the message table and in the
     * conversation, which is posted so the conversation lists move it to the top.
     */
    private void save(UserInfo self, String remoteid, String remotename, String remoteavatar, String text) {
        // One timestamp serves both rows, so the message and the conversation carry the same time.
        long now = DateUtil.getCurrentMS();
        MessageTable messageTable = new MessageTable();
        messageTable.setRemoteid(remoteid);
        messageTable.setRemotename(remotename == null ? "" : remotename);
        messageTable.setRemoteavatar(remoteavatar);
        messageTable.setSelfid(self.getUserid());
        messageTable.setSelfname(self.getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(self));
        messageTable.setTime(now);
        messageTable.setIssend(true);
        // A sent message is stored as already read.
        messageTable.setIsread(true);
        messageTable.setText(text);
        messageTable.setType(0);
        MessageTableManager.getInstance().insertWithId(messageTable);

        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, self.getUserid());
        // A conversation that does not exist yet is inserted with 0 unread, then filled in by the
        // same update that an existing one gets.
        if (conversation == null) {
            conversation = new ConversationTable();
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().insertWithId(conversation);
        }
        conversation.setSelfid(self.getUserid());
        conversation.setRemoteid(remoteid);
        // An empty name does not overwrite the name the conversation already holds.
        if (!TextUtils.isEmpty(remotename)) {
            conversation.setRemotename(remotename);
        }
        conversation.setRemoteavatar(remoteavatar);
        conversation.setText(text);
        conversation.setType(0);
        conversation.setTime(now);
        ConversationTableManager.getInstance().update(conversation);
        EventBus.getDefault().post(conversation);
    }

    private void toLargePhoto(String file) {
        LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
        imag.setLarge(file);
        Intent intent = new Intent(this, LargePhotoActivity.class);
        intent.putExtra("photo", imag);
        startActivity(intent);
    }

    /**
     * One stored message; type 0 text, 1 picture, 2 voice (file is its local path, interval the
     * voice length in seconds).
     */
    private static class Item {
        String text;
        int type;
        String file;
        long interval;
        long time;
        boolean issend;
    }

    private class Adapter extends BaseAdapter<Holder, Item> {

        public Adapter(Context context, ArrayList<Item> datas) {
            super(context, R.layout.view_chatmsg, datas);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final Item item = getItem(position);
            // With messages at 10:00, 10:03 and 10:09, the time line shows above the first and the
            // third. A message exactly 5 minutes after the previous one shows none, because the
            // gap must exceed TIME_GAP.
            long before = position == 0 ? 0 : getItem(position - 1).time;
            if (position == 0 || item.time - before > TIME_GAP) {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(DateUtil.getFixedTime(item.time, "MM-dd HH:mm"));
            } else {
                holder.tv_time.setVisibility(View.GONE);
            }
            TextView tv;
            ImageView iv_image;
            // Sent messages use the right bubble with one's own avatar, and received ones use the
            // left bubble. Both sides are set on every bind because the holder may have shown the
            // other side before.
            if (item.issend) {
                holder.leftLL.setVisibility(View.GONE);
                holder.rightLL.setVisibility(View.VISIBLE);
                ImageUtil.showCirUrl(getContext(), holder.iv_right_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
                tv = holder.tv_right;
                iv_image = holder.iv_right_image;
            } else {
                holder.rightLL.setVisibility(View.GONE);
                holder.leftLL.setVisibility(View.VISIBLE);
                String avatar = TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(mUserId, "") : mRemoteAvatar;
                ImageUtil.showCirUrl(getContext(), holder.iv_left_avatar, 100, 100, avatar);
                tv = holder.tv_left;
                iv_image = holder.iv_left_image;
            }
            // Listeners are cleared first; otherwise a recycled view could keep the click of a
            // picture or voice row it showed earlier.
            tv.setOnClickListener(null);
            iv_image.setOnClickListener(null);
            switch (item.type) {
                case 1:
                    tv.setVisibility(View.GONE);
                    iv_image.setVisibility(View.VISIBLE);
                    // A picture without a local path gets no click, since there is no file to open
                    // full size.
                    if (!TextUtils.isEmpty(item.file)) {
                        ImageUtil.showFile(getContext(), iv_image, 240, 240, item.file);
                        iv_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toLargePhoto(item.file);
                            }
                        });
                    }
                    break;
                case 2:
                    iv_image.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    // The length shown is at least 1, so an interval of 0 gives [语音] 1".
                    tv.setText("[语音] " + Math.max(1, item.interval) + "\"");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A voice row plays its file on tap only when a local path is stored.
                            if (!TextUtils.isEmpty(item.file)) {
                                MediaPlayerUtil.getInstance().play(item.file, 1f);
                            }
                        }
                    });
                    break;
                default:
                    iv_image.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(item.text);
                    break;
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.leftLL)
        public LinearLayout leftLL;
        @LibRecInject(R.id.iv_left_avatar)
        public ImageView iv_left_avatar;
        @LibRecInject(R.id.tv_left)
        public TextView tv_left;
        @LibRecInject(R.id.iv_left_image)
        public ImageView iv_left_image;
        @LibRecInject(R.id.rightLL)
        public LinearLayout rightLL;
        @LibRecInject(R.id.iv_right_avatar)
        public ImageView iv_right_avatar;
        @LibRecInject(R.id.tv_right)
        public TextView tv_right;
        @LibRecInject(R.id.iv_right_image)
        public ImageView iv_right_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}

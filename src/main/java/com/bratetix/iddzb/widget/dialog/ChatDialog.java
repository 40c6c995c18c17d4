/*
 * Shows the stored messages between the logged-in user and one other user, reading them on a
 * background thread and applying the result on the main thread through mHandler. loadMessages is
 * the single reload path. It runs on show, when seteUser switches users while the dialog is
 * showing, on each posted MessageTable for that user, on each FileReceiveEvent and after a
 * successful send. Each run re-reads up to HISTORY rows, picks up the stored avatar and zeroes the
 * unread count. send only builds, sends and stores; the new message appears once that reload has
 * read it back. Event delivery is tied to onStart and onStop.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.BBDBManager;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.db.chat.MessageTableManager;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.ConversationDialogNotifyEvent;
import com.bratetix.iddzb.entity.event.FileReceiveEvent;
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.database.DbManager;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.MediaPlayerUtil;

/**
 * Private chat with one user, opened from the room (the user card, the conversation list, a
 * RoomChatEvent). It shows the stored messages with that user, follows new ones as XmppService
 * stores them, marks the conversation read while open, and sends text over the XMPP connection
 * the app holds: the message carries a "userinfo" extension (name, avatar time) as XmppService
 * reads it, and is stored in the message and conversation tables like a received one.
 */
public class ChatDialog extends BaseDialog {
    /**
     * At most this many of the latest messages are shown.
     */
    private static final int HISTORY = 200;
    /**
     * A time line is shown above a message that comes this long (ms) after the one before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;
    /**
     * Static, so every ChatDialog shares this one thread: queries, sends and saves run strictly in
     * submission order, and a reload queued by a send runs after that send's save.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    /**
     * Worker results come back through this handler because views and mMessages are only touched
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and never
     * reassigned.
     */
    private final ArrayList<Item> mMessages = new ArrayList<>();
    private Adapter mAdapter;
    private String mUserId;
    private String mUserName;
    /**
     * The other user's avatar URL as last stored with a message; until then one built from the id.
     */
    private String mRemoteAvatar;
    /**
     * EventBus throws if the same subscriber registers twice, so this flag keeps onStart from
     * registering again.
     */
    private boolean isRegistered;

    public ChatDialog(Context context) {
        super(context);
    }

    public ChatDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_chat);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        // The input stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadMessages();
            }
        });
        // Unread counts may have changed while the chat was open.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new RoomCalculUnreadEvent());
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Half the height left below the status bar, e.g. a 1920 px screen with a 60 px bar gives
        // (1920 - 60) / 2 = 930 px.
        parentLL.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getActivity()).heightPixels
                - DisplayUtil.getStatusBarHeight(getActivity())) / 2;
        mAdapter = new Adapter(getActivity(), mMessages);
        rv_msg.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_msg.setAdapter(mAdapter);
        // seteUser may run before the views exist, so the title is set here from the stored name.
        tv_title.setText(mUserName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isRegistered) {
            EventBus.getDefault().register(this);
            isRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        if (isRegistered) {
            EventBus.getDefault().unregister(this);
            isRegistered = false;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    /**
     * The user to chat with; the dialog is reused, so a new user replaces the shown messages.
     */
    public void seteUser(String userid, String username) {
        // A null id always counts as a change. The same id keeps the current list and avatar until
        // the reload replaces them.
        boolean changed = userid == null || !userid.equals(mUserId);
        this.mUserId = userid;
        this.mUserName = username;
        if (changed) {
            mRemoteAvatar = null;
            mMessages.clear();
        }
        // A null title view means the views are not bound yet; only the fields are stored, and
        // afterOnCreate and the show listener pick them up later.
        if (tv_title != null) {
            tv_title.setText(mUserName);
            // The draft is cleared on every call, even for the same user.
            et_msg.setText("");
            if (changed) {
                mAdapter.notifyDataSetChanged();
            }
            if (isShowing()) {
                loadMessages();
            }
        }
    }

    /**
     * XmppService stores a received message, then posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChatMessage(MessageTable message) {
        // Messages for other users are ignored. A match reloads the whole list rather than
        // appending the one row.
        if (message != null && mUserId != null && mUserId.equals(message.getRemoteid())) {
            loadMessages();
        }
    }

    /**
     * A received picture or voice file has finished downloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        // The event's contents are not checked, so any finished file reloads this chat.
        loadMessages();
    }

    private void loadMessages() {
        // The id is captured on the main thread; the worker queries with it, and the result is
        // later checked against the id current at that time.
        final String remoteid = mUserId;
        final UserInfo self = App.getApp().getUserInfo();
        // Without either id nothing is queried and the list keeps what it held.
        if (TextUtils.isEmpty(remoteid) || self == null || TextUtils.isEmpty(self.getUserid())) {
            return;
        }
        final String selfid = self.getUserid();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = queryMessages(selfid, remoteid);
                final String avatar = queryRemoteAvatar(selfid, remoteid);
                // Read marking runs on every reload, so messages arriving while the chat is open
                // never leave an unread count.
                markRead(selfid, remoteid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have changed while the query ran.
                        if (!remoteid.equals(mUserId) || mAdapter == null) {
                            return;
                        }
                        // An empty stored avatar keeps the previous value instead of clearing it.
                        if (!TextUtils.isEmpty(avatar)) {
                            mRemoteAvatar = avatar;
                        }
                        mMessages.clear();
                        mMessages.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        scrollToEnd();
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
            // Newest first with LIMIT picks the latest HISTORY rows, and _id DESC orders rows with
            // equal _time; with 250 stored messages, the 50 oldest are not shown.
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
        // The query returns newest first; reversing gives oldest first, so the newest sits at the
        // bottom where scrollToEnd goes.
        Collections.reverse(items);
        return items;
    }

    private String queryRemoteAvatar(String selfid, String remoteid) {
        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, selfid);
        return conversation == null ? null : conversation.getRemoteavatar();
    }

    /**
     * Everything with this user has been seen: the conversation's unread count goes back to 0.
     */
    private void markRead(String selfid, String remoteid) {
        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, selfid);
        // Only a positive count is written and announced, so reloading an already read
        // conversation costs one lookup and posts nothing.
        if (conversation != null && conversation.getUnreadcount() > 0) {
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().update(conversation);
            EventBus.getDefault().post(new ConversationDialogNotifyEvent());
            EventBus.getDefault().post(new RoomCalculUnreadEvent());
        }
    }

    private void send() {
        // Trimmed, so input of only spaces sends nothing.
        final String text = et_msg.getText().toString().trim();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(mUserId)) {
            return;
        }
        final XMPPConnection connection = App.getApp().getXmppConnection();
        // The connection is checked before the input is cleared, so the text stays in the box when
        // there is no usable connection.
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            showToastShort("聊天服务器未连接，请稍后再试");
            return;
        }
        final UserInfo self = App.getApp().getUserInfo();
        final String remoteid = mUserId;
        final String remotename = mUserName;
        // Resolved on the main thread with the same fallback the adapter uses, and stored with the
        // message.
        final String remoteavatar = TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(remoteid, "") : mRemoteAvatar;
        // Cleared before the send completes; on failure the text is put back only if nothing new
        // has been typed since.
        et_msg.setText("");
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.setBody(text);
                    // Missing nickname or avatar time is sent as an empty string rather than left
                    // out.
                    DefaultExtensionElement userinfo = new DefaultExtensionElement("userinfo", "jabber:x:userinfo");
                    userinfo.setValue("name", self.getNickName() == null ? "" : self.getNickName());
                    userinfo.setValue("avatar", self.getUpdate_avatar_time() == null ? "" : self.getUpdate_avatar_time());
                    message.addExtension(userinfo);
                    // The address is the remote id at the connection's service name. The chat is
                    // closed in the finally block whether or not sendMessage throws.
                    Chat chat = ChatManager.getInstanceFor(connection).createChat(remoteid + "@" + connection.getServiceName());
                    try {
                        chat.sendMessage(message);
                    } finally {
                        chat.close();
                    }
                } catch (Exception e) {
                    // Any exception while building or sending returns before save, so a failed
                    // message is never stored.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToastShort("发送失败");
                            if (et_msg.getText().length() == 0) {
                                et_msg.setText(text);
                            }
                        }
                    });
                    return;
                }
                // save runs on the worker thread, and loadMessages queues its query behind it on
                // the same thread, so the reload sees the new row.
                save(self, remoteid, remotename, remoteavatar, text);
                loadMessages();
            }
        });
    }

    /**
     * Stores a sent text as XmppService stores a received one, in the message table and in the
     * conversation (which it moves to the top of the conversation list).
     */
    private void save(UserInfo self, String remoteid, String remotename, String remoteavatar, String text) {
        // One timestamp serves both rows, so the message and its conversation carry the same time.
        long now = DateUtil.getCurrentMS();
        MessageTable messageTable = new MessageTable();
        messageTable.setRemoteid(remoteid);
        messageTable.setRemotename(remotename == null ? "" : remotename);
        messageTable.setRemoteavatar(remoteavatar);
        messageTable.setSelfid(self.getUserid());
        messageTable.setSelfname(self.getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(self));
        messageTable.setTime(now);
        // issend puts the row on the right side of the list, and isread keeps it out of unread
        // counts.
        messageTable.setIssend(true);
        messageTable.setIsread(true);
        messageTable.setText(text);
        messageTable.setType(0);
        MessageTableManager.getInstance().insertWithId(messageTable);

        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, self.getUserid());
        // A new conversation is inserted first, then filled in and written by the update below.
        if (conversation == null) {
            conversation = new ConversationTable();
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().insertWithId(conversation);
        }
        conversation.setSelfid(self.getUserid());
        conversation.setRemoteid(remoteid);
        // An empty name keeps whatever name the conversation already has.
        if (!TextUtils.isEmpty(remotename)) {
            conversation.setRemotename(remotename);
        }
        // A stored avatar is kept; the built one only fills an empty field.
        if (TextUtils.isEmpty(conversation.getRemoteavatar())) {
            conversation.setRemoteavatar(remoteavatar);
        }
        conversation.setText(text);
        conversation.setType(0);
        conversation.setTime(now);
        ConversationTableManager.getInstance().update(conversation);
        // The conversation object itself is posted as the event.
        EventBus.getDefault().post(conversation);
    }

    private void scrollToEnd() {
        // With no messages the position would be -1.
        if (!mMessages.isEmpty()) {
            rv_msg.scrollToPosition(mMessages.size() - 1);
        }
    }

    /**
     * One stored message; type 0 text, 1 picture, 2 voice (file is its local path).
     */
    private static class Item {
        String text;
        int type;
        String file;
        /**
         * For voice rows this is shown as the length in the label, with a floor of 1.
         */
        long interval;
        long time;
        boolean issend;
    }

    private class Holder extends RecyclerView.ViewHolder {
        private final TextView tv_time;
        private final LinearLayout leftLL;
        private final ImageView iv_left_avatar;
        private final TextView tv_left;
        private final ImageView iv_left_image;
        private final LinearLayout rightLL;
        private final ImageView iv_right_avatar;
        private final TextView tv_right;
        private final ImageView iv_right_image;

        public Holder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            leftLL = (LinearLayout) itemView.findViewById(R.id.leftLL);
            iv_left_avatar = (ImageView) itemView.findViewById(R.id.iv_left_avatar);
            tv_left = (TextView) itemView.findViewById(R.id.tv_left);
            iv_left_image = (ImageView) itemView.findViewById(R.id.iv_left_image);
            rightLL = (LinearLayout) itemView.findViewById(R.id.rightLL);
            iv_right_avatar = (ImageView) itemView.findViewById(R.id.iv_right_avatar);
            tv_right = (TextView) itemView.findViewById(R.id.tv_right);
            iv_right_image = (ImageView) itemView.findViewById(R.id.iv_right_image);
        }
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
            // The first row always shows its time; a later row shows it only when the gap is
            // strictly greater than TIME_GAP, e.g. 10:00 then 10:04 hides it, while 10:06 shows
            // it.
            long before = position == 0 ? 0 : getItem(position - 1).time;
            if (position == 0 || item.time - before > TIME_GAP) {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(DateUtil.getFixedTime(item.time, "MM-dd HH:mm"));
            } else {
                holder.tv_time.setVisibility(View.GONE);
            }
            TextView tv;
            ImageView iv_image;
            if (item.issend) {
                holder.leftLL.setVisibility(View.GONE);
                holder.rightLL.setVisibility(View.VISIBLE);
                // The own avatar is rebuilt from the current user info on every bind.
                ImageUtil.showCirUrl(getContext(), holder.iv_right_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
                tv = holder.tv_right;
                iv_image = holder.iv_right_image;
            } else {
                holder.rightLL.setVisibility(View.GONE);
                holder.leftLL.setVisibility(View.VISIBLE);
                // Same fallback as send: the stored avatar if known, else one built from the id.
                String avatar = TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(mUserId, "") : mRemoteAvatar;
                ImageUtil.showCirUrl(getContext(), holder.iv_left_avatar, 100, 100, avatar);
                tv = holder.tv_left;
                iv_image = holder.iv_left_image;
            }
            // Holders are reused, so a voice click listener from an earlier row is removed before
            // binding.
            tv.setOnClickListener(null);
            // Any type other than 1 and 2 is shown as plain text.
            switch (item.type) {
                case 1:
                    tv.setVisibility(View.GONE);
                    iv_image.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.file)) {
                        ImageUtil.showFile(getContext(), iv_image, 240, 240, item.file);
                    } else {
                        // Clears a picture left in a reused holder when this row has no file.
                        iv_image.setImageDrawable(null);
                    }
                    break;
                case 2:
                    iv_image.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    // A stored length of 0 shows as 1.
                    tv.setText("[语音] " + Math.max(1, item.interval) + "\"");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
}

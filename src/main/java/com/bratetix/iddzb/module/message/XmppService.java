/*
 * Keeps the signed-in user connected to an XMPP chat server from a background Android service, and
 * turns incoming messages into stored records, app events and notifications. onCreate builds the
 * connection from the current user's id and token and starts a thread that retries connect and
 * login. It also registers a chat listener, and a reconnection manager that takes over after the
 * first login. Each incoming message is routed by the sender's local part: "admin" and "pubsub"
 * become system notices, and only when push is on. Any other sender is saved to the message and
 * conversation tables, announced on EventBus and notified while the app is in the background. The
 * connection, the managers and the isDestroyed flag are shared between the main thread, the login
 * thread and the message callbacks.
 */
package com.bratetix.iddzb.module.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.db.chat.MessageTableManager;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.chat.FileXML;
import com.bratetix.iddzb.entity.chat.UserInfoXML;
import com.bratetix.iddzb.entity.event.CalculationUnreadEvent;
import com.bratetix.iddzb.entity.event.FileReceiveEvent;
import com.bratetix.iddzb.entity.event.XmppEvent;
import com.bratetix.iddzb.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.PackageUtil;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppService extends Service {
    private static final String TAG = "XMPPConnection";
    /**
     * Delay in milliseconds between login attempts, so a failing server is retried every 10
     * seconds.
     */
    private static final long RETRY_DELAY = 10000;

    private XMPPTCPConnection conn;
    private ChatManager mChatManager;
    private ReconnectionManager mReconnectionManager;
    /**
     * Volatile because onDestroy writes it on the main thread while the login thread reads it in
     * its loop condition.
     */
    private volatile boolean isDestroyed;

    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // Only chats opened by the remote side get the message listener, so processMessage
            // sees incoming conversations and not ones this client starts.
            if (!createdLocally) {
                chat.addMessageListener(mChatMessageListener);
            }
        }
    };
    private ChatMessageListener mChatMessageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // The id is the part of the sender address before "@", e.g. "1024@server/android"
            // gives "1024"; that id picks the route below.
            String userid = message.getFrom().split("@")[0];
            Log.d(TAG, userid);
            if (userid.equals("admin")) {//系统消息
                // When push is off, admin and pubsub messages are dropped entirely: nothing is
                // stored or shown.
                if (App.getApp().getUserInfo().isPushOn()) {
                    onGetAdminMessage(message);
                }
            } else if (userid.equals("pubsub")) {//公众号推送
                if (App.getApp().getUserInfo().isPushOn()) {
                    onGetPubsubMessage(message);
                }
            } else {
                onGetChatMessage(userid, message);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectXmpp();
    }

    private void connectXmpp() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // TLS is required, so a server that does not offer it refuses the connection; host and
        // service name are the same server, on port 5222.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userInfo.getUserid(), userInfo.getToken())
                .setHost(NetConfig.CHAT_SERVER).setServiceName(NetConfig.CHAT_SERVER)
                .setResource("android").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .build();

        conn = new XMPPTCPConnection(config);
        // This listener only logs; reconnection after a drop is left to the reconnection manager
        // set up below.
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                Log.d(TAG, "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Log.d(TAG, "authenticated");
            }

            @Override
            public void connectionClosed() {
                Log.d(TAG, "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.d(TAG, "connectionClosedOnError");
            }

            @Override
            public void reconnectionSuccessful() {
                Log.d(TAG, "reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.d(TAG, "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.d(TAG, "reconnectionFailed");
            }
        });
        // Connect and login block on the network, so they run on their own thread rather than in
        // onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reconnection manager only takes over after a first sign-in, so until then a
                // connection that fails is tried again; a refusal from the server ends the tries.
                while (!isDestroyed) {
                    try {
                        // If an earlier try connected but failed to log in, only the login is
                        // repeated on the open socket.
                        if (!conn.isConnected()) {
                            conn.connect();
                        }
                        conn.login();
                        // The application is handed the connection only after a successful login.
                        App.getApp().initXmpp(conn);
                        return;
                    } catch (SmackException e) {
                        Log.e(TAG, e.toString(), e);
                    } catch (IOException e) {
                        Log.e(TAG, e.toString(), e);
                    } catch (XMPPException e) {
                        Log.e(TAG, e.toString(), e);
                        return;
                    }
                    // isDestroyed is checked only after this sleep, so a stopped service can keep
                    // this thread alive for up to 10 seconds.
                    SystemClock.sleep(RETRY_DELAY);
                }
            }
        }).start();

        // Both managers are attached right after the thread starts, possibly before login
        // finishes, so the chat listener is in place before any message can arrive.
        mChatManager = ChatManager.getInstanceFor(conn);
        mChatManager.addChatListener(mChatManagerListener);

        mReconnectionManager = ReconnectionManager.getInstanceFor(conn);
        mReconnectionManager.enableAutomaticReconnection();
    }

    @Override
    public void onDestroy() {
        // Set first so the login thread stops retrying even if disconnect or the cleanup below
        // fails.
        isDestroyed = true;
        if (conn != null && conn.isConnected()) {
            conn.disconnect();
        }
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
            mChatManager = null;
        }
        if (mReconnectionManager != null) {
            mReconnectionManager.disableAutomaticReconnection();
            mReconnectionManager = null;
        }
        super.onDestroy();
    }

    /**
     * Parses the body as JSON; roomnumber is read only when type is "1". If the JSON is malformed,
     * whatever was read stays, the rest remain "", and a notice is still shown. E.g.
     * {"title":"A","content":"B","type":"1","roomnumber":"12"} notifies with id 12.
     */
    private void onGetAdminMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        try {
            String body = message.getBody();
            JSONObject jsonObject = new JSONObject(body);
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            type = jsonObject.optString("type");
            if (type.equals("1")) {
                roomnumber = jsonObject.optString("roomnumber");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        showNotify(title, content, type, roomnumber);
    }

    private void onGetPubsubMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        // The fields are pulled from the whole message XML by regex, not from the body; each loop
        // keeps the last match, and a field with no match stays "".
        XmlStringBuilder xml = message.toXML();
        // Each pattern needs at least one character between the tag name and ">", such as an
        // attribute; type matches a single digit only.
        String regroommumber = "<roomnumber.+>([0-9]+)</roomnumber>";
        String regtype = "<type.+>([0-9])</type>";
        String regcontent = "<content.+>(.+)</content>";
        String regtitle = "<title.+>(.+)</title>";
        Pattern ptitle = Pattern.compile(regtitle);
        Matcher mtitle = ptitle.matcher(xml);
        while (mtitle.find()) {
            title = mtitle.group(1);
        }
        Pattern ptype = Pattern.compile(regtype);
        Matcher mtype = ptype.matcher(xml);
        while (mtype.find()) {
            type = mtype.group(1);
        }
        Pattern pcontent = Pattern.compile(regcontent);
        Matcher mcontent = pcontent.matcher(xml);
        while (mcontent.find()) {
            content = mcontent.group(1);
        }
        Pattern proomnumber = Pattern.compile(regroommumber);
        Matcher mroomnumber = proomnumber.matcher(xml);
        while (mroomnumber.find()) {
            roomnumber = mroomnumber.group(1);
        }
        showNotify(title, content, type, roomnumber);
    }

    private void showNotify(String title, String content, String type, String roomnumber) {
        // Shared by admin and pubsub notices; the caller's type decides whether tapping opens a
        // room.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("您有新的消息");
        builder.setContentTitle(title);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentText(content);
        int notifyid = (int) DateUtil.formatDate(DateUtil.formatDate(DateUtil.getCurrentMS(), "HH:mm:ss"), "HH:mm:ss");// 按当天时间生成的id
        Intent intent = new Intent("com.bratetix.iddzb.XmppReceiver_action");
        XmppEvent event = new XmppEvent();
        // For type "1" the room number becomes the notification id, so a newer notice for the same
        // room replaces the older one. If it does not parse as an int, the exception is swallowed:
        // the id stays time-based and the event gets neither room nor type.
        if (type.equals("1")) {
            try {
                notifyid = Integer.parseInt(roomnumber);
                event.setRoomnumber(roomnumber);
                event.setType(0);
            } catch (Exception e) {

            }
        } else {
            event.setType(1);
        }
        intent.putExtra("entity", event);
        // The request code equals the notification id, and FLAG_UPDATE_CURRENT makes a repeated id
        // reuse the pending broadcast with the new event extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyid, builder.build());
    }

    /**
     * Reads the sender's name and avatar and any attached file from the extensions, stores a
     * message, updates that sender's conversation, then posts events and a notification.
     */
    private void onGetChatMessage(String userid, Message message) {
        List<ExtensionElement> elementList = message.getExtensions();
        UserInfoXML userextension = null;
        FileXML fileextension = null;
        try {
            for (ExtensionElement element : elementList) {
                // Every extension is cast to DefaultExtensionElement; a failed cast or number
                // parse leaves the loop through the outer catch, and the message is still stored
                // with whatever was read.
                DefaultExtensionElement defaultele = (DefaultExtensionElement) element;
                if (defaultele.getElementName().equals("userinfo")) {
                    userextension = new UserInfoXML();
                    userextension.setAvatar(defaultele.getValue("avatar"));
                    userextension.setName(defaultele.getValue("name"));
                } else if (defaultele.getElementName().equals("fileinfo")) {
                    fileextension = new FileXML();
                    fileextension.setFilename(defaultele.getValue("filename"));
                    fileextension.setType(Integer.valueOf(defaultele.getValue("type")));
                    try {
                        // A missing or non-numeric time falls back to 0.
                        fileextension.setTime(Long.valueOf(defaultele.getValue("time")));
                    } catch (Exception e) {
                        fileextension.setTime(0L);
                    }
                    // The filename element carries the download URL. It is replaced by a local
                    // cache path named after the current milliseconds, and the download runs
                    // asynchronously. The record therefore points at the file before it exists,
                    // and FileReceiveEvent announces completion.
                    String url = fileextension.getFilename();
                    File file = new File(getCacheFilePath("" + DateUtil.getCurrentMS()));
                    fileextension.setFilename(file.getPath());
                    HttpUtils.getInstance().load(url, file.getAbsolutePath(), new HttpListener() {

                        @Override
                        public void onLoadFileDone(String data) {
                            super.onLoadFileDone(data);
                            EventBus.getDefault().post(new FileReceiveEvent());
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        // Without a userinfo element the remote name is "" and the avatar is built from the user
        // id with an empty avatar value.
        MessageTable messageTable = new MessageTable();
        if (userextension != null) {
            messageTable.setRemotename(userextension.getName());
        } else {
            messageTable.setRemotename("");
        }
        messageTable.setRemoteavatar(NetConfig.getAvatar(userid, userextension != null ? userextension.getAvatar() : ""));
        messageTable.setRemoteid(userid);
        messageTable.setTime(DateUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        // Marked as received and unread; the unread count is kept on the conversation below.
        messageTable.setIssend(false);
        messageTable.setIsread(false);
        // File messages take type, local path and interval from the extension; plain text is type
        // 0 with the message body.
        if (fileextension != null) {
            messageTable.setType(fileextension.getType());
            messageTable.setFile(fileextension.getFilename());
            messageTable.setInterval(fileextension.getTime());
        } else {
            messageTable.setText(message.getBody());
            messageTable.setType(0);
        }
        // The message row is written before the conversation is touched, so it exists even if the
        // conversation update fails.
        MessageTableManager.getInstance().insertWithId(messageTable);

        // One conversation per remote and self pair. A new one starts at 1 unread; an existing one
        // goes up by one, e.g. 3 becomes 4.
        ConversationTable conversationTable = ConversationTableManager.getInstance().findByRemoteAndSelf(userid, messageTable.getSelfid());
        if (conversationTable == null) {
            conversationTable = new ConversationTable();
            conversationTable.setUnreadcount(1);
            // Inserted before its fields are set; the update below writes the filled values to the
            // same row.
            ConversationTableManager.getInstance().insertWithId(conversationTable);
        } else {
            conversationTable.setUnreadcount(conversationTable.getUnreadcount() + 1);
        }
        conversationTable.setRemoteavatar(messageTable.getRemoteavatar());
        conversationTable.setRemoteid(messageTable.getRemoteid());
        conversationTable.setRemotename(messageTable.getRemotename());
        conversationTable.setSelfid(messageTable.getSelfid());
        conversationTable.setTime(messageTable.getTime());
        if (fileextension != null) {
            conversationTable.setType(fileextension.getType());
            conversationTable.setFile(fileextension.getFilename());
        } else {
            conversationTable.setText(messageTable.getText());
            conversationTable.setType(0);
        }
        ConversationTableManager.getInstance().update(conversationTable);
        // The unread recount is posted first, then the message, then the conversation. Subscribers
        // tell these apart by event type.
        EventBus.getDefault().post(new CalculationUnreadEvent());
        EventBus.getDefault().post(messageTable);
        EventBus.getDefault().post(conversationTable);
        showMessageNotify(conversationTable);
    }

    private void showMessageNotify(ConversationTable conversationTable) {
        // Chat notices are shown only while the app is not in the foreground; admin and pubsub
        // notices ignore this check.
        if (!PackageUtil.isForeground(getApplicationContext())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker("您有新的消息");
            builder.setContentTitle(conversationTable.getRemotename());
            builder.setDefaults(Notification.DEFAULT_SOUND);
            // Types 1 and 2 show placeholder labels instead of content; any other type leaves the
            // text unset.
            switch (conversationTable.getType()) {
                case 0:
                    builder.setContentText(conversationTable.getText());
                    break;
                case 1:
                    builder.setContentText("[图片]");
                    break;
                case 2:
                    builder.setContentText("[语音]");
                    break;

            }
            // The sender id is used as the notification id, so each sender has one notification
            // that newer messages replace. A non-numeric id throws NumberFormatException here,
            // after the message is already stored.
            int notifyid = Integer.valueOf(conversationTable.getRemoteid());
            Intent intent = new Intent("com.bratetix.iddzb.XmppReceiver_action");
            XmppEvent event = new XmppEvent();
            // Type 2 marks a chat notice; the user id and name are carried so the receiver can
            // open that conversation.
            event.setType(2);
            event.setUserid(conversationTable.getRemoteid());
            event.setUsername(conversationTable.getRemotename());
            intent.putExtra("entity", event);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyid, builder.build());
        }
    }

    private String getCacheFilePath(String file) {
        // No separator is inserted, so the name is appended directly to DIR.CHAT.
        return DIR.CHAT + file;
    }
}

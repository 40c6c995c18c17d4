/*
 * Runs a private chat inside a live room end to end. The anchor starts a show through a raw HTTP
 * call. Two fresh accounts are made, and B is connected as an outside XMPP client while A runs the
 * launcher, the main screen, the XMPP service and the room's WatchLiveActivity. A message from B
 * must raise the room's unread badge to one, appear in the conversation list with its own count,
 * and open in ChatDialog, and A's typed answer must reach B's listener queue. The finally block
 * releases whatever was created and ends the show.
 */
package com.bratetix.iddzb.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.chat.UserInfoXML;
import com.bratetix.iddzb.module.launcher.LauncherActivity;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.message.XmppService;
import com.bratetix.iddzb.module.room.WatchLiveActivity;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Private chat inside a live room: the room's unread badge, its conversation list and chat dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConversationDialogTest {

    @Test
    public void inARoomAPrivateMessageIsCountedListedAndAnswered() throws Exception {
        // Signing in as the anchor supplies the token for starting and ending the show; later
        // sign-ups replace the app's user.
        Host.signIn("13900000001", "123456");
        String anchorToken = App.getApp().getUserInfo().getToken();
        // The show is started by a direct call, and the token is kept so the show can be ended
        // after the app user changes.
        String room = call("iumobile/apis/index.php?action=startshow&title=chat", anchorToken).getString("roomnumber");
        // Declared outside the try so the finally block can release whichever of them was created.
        ServiceController<XmppService> xmpp = null;
        XMPPTCPConnection other = null;
        ActivityController<WatchLiveActivity> screen = null;
        try {
            // n has up to eight digits and is zero-padded below into two eleven-digit numbers that
            // differ only in the prefix: for n = 42, 155 and 154 each followed by 00000042.
            long n = System.nanoTime() % 100000000L;
            Host.signUp(String.format("155%08d", n), "123456");
            UserInfo b = App.getApp().getUserInfo();
            // The last sign-up is A, so A is the app's current user for the screens below; B's
            // info was saved just before.
            Host.signUp(String.format("154%08d", n), "123456");
            String a = App.getApp().getUserInfo().getUserid();
            other = Host.chatClient(b);
            final BlockingQueue<Message> got = new LinkedBlockingQueue<>();
            // Every chat B receives gets a listener that queues its messages, so A's answer can be
            // polled later.
            ChatManager.getInstanceFor(other).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m)));

            // A: the splash (config, levels), the main screen (own details, gifts, the chat service), then the show
            Host.grantAll();
            // Set up but not kept; the getLevel check in the wait below depends on what it loads.
            Robolectric.buildActivity(LauncherActivity.class).setup();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Robolectric does not run started services itself, so the service that the main
            // screen started is built from its intent and created here.
            xmpp = Robolectric.buildService(XmppService.class, shadowOf(main).getNextStartedService()).create();
            // Levels, gifts, the user's number and an authenticated chat connection must all be
            // ready before the room is opened.
            assertTrue(Host.until(() -> App.getApp().getLevel("1") != null && App.getApp().getGiftListFromPreference() != null
                    && App.getApp().getUserInfo().getUserNumber() != null && App.getApp().getXmppConnection() != null
                    && App.getApp().getXmppConnection().isAuthenticated(), 20000));
            screen = Robolectric.buildActivity(WatchLiveActivity.class, new Intent().putExtra("roomnumber", room)).setup();
            WatchLiveActivity watch = screen.get();
            // The room's EventBus registration is awaited so that B does not write before the room
            // can receive events.
            assertTrue(Host.until(() -> EventBus.getDefault().isRegistered(watch), 10000));

            // B writes: the room's badge counts it
            Message hello = new Message();
            hello.setBody("psst " + n);
            // The extension carries a display name for B and a second field of 0.
            hello.addExtension(new UserInfoXML("B" + n, "0"));
            // The chat is addressed to A's user id at NetConfig.CHAT_SERVER.
            ChatManager.getInstanceFor(other).createChat(a + "@" + NetConfig.CHAT_SERVER).sendMessage(hello);
            TextView unread = (TextView) watch.findViewById(R.id.tv_unread);
            // The badge must be visible and read exactly 1 for the single message.
            assertTrue(Host.until(() -> unread.getVisibility() == View.VISIBLE && "1".contentEquals(unread.getText()), 15000));

            // the private button lists the conversation; it opens the chat, which answers B
            watch.findViewById(R.id.privateRL).performClick();
            Dialog list = Host.dialog();
            assertTrue(list instanceof ConversationDialog);
            // tv_message is clicked before the rows are searched.
            list.findViewById(R.id.tv_message).performClick();
            View rows = list.findViewById(R.id.rv_list);
            assertTrue(Host.until(() -> Host.find(rows, "psst " + n) != null, 5000));
            View row = Host.find(rows, "psst " + n);
            // Host.find returns the matching view; climbing parents until reaching a direct child
            // of the list yields the whole row, which holds its own unread count and takes the
            // click.
            while (row.getParent() != rows) {
                row = (View) row.getParent();
            }
            assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
            row.performClick();
            Dialog chat = Host.dialog();
            assertTrue(chat instanceof ChatDialog);
            assertTrue(Host.until(() -> Host.find(chat.findViewById(R.id.rv_msg), "psst " + n) != null, 5000));
            ((EditText) chat.findViewById(R.id.et_msg)).setText("later " + n);
            chat.findViewById(R.id.tv_send).performClick();
            // Waits up to 15 seconds for B's listener to queue the answer; null means it never
            // arrived.
            Message answer = got.poll(15, TimeUnit.SECONDS);
            assertNotNull(answer);
            assertEquals("later " + n, answer.getBody());
            chat.dismiss();
            list.dismiss();
            // After the message was read in the chat, the badge must hide once both dialogs are
            // closed.
            assertTrue(Host.until(() -> unread.getVisibility() != View.VISIBLE, 5000));
        } finally {
            // Each resource is released only if it was created, so an early failure in the try is
            // not masked by a NullPointerException.
            if (other != null) {
                other.disconnect();
            }
            if (xmpp != null) {
                xmpp.destroy();
            }
            // The screen goes through pause and stop before destroy, in lifecycle order.
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            // Ends the show in every outcome, using the token saved before A and B replaced the
            // app user.
            call("iumobile/apis/index.php?action=endshow", anchorToken);
        }
    }

    /**
     * Sends a GET to NetConfig.HOST plus the path, then parses the reply body as a JSON object,
     * which throws if the body is not one.
     */
    private static JSONObject call(String path, String token) throws Exception {
        // The token is appended with an ampersand, so every path passed in must already carry a
        // query string, as both callers do.
        Request request = new Request.Builder().url(NetConfig.HOST + path + "&token=" + token).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}

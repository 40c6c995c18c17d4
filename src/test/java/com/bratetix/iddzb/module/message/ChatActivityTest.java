/*
 * Runs a chat between two accounts: B is a plain Smack XMPP connection from Host.chatClient, and A
 * is the app, signed in with the account registered last. A chat listener pushes each message B
 * receives into two queues. The test sends from A's chat screen and checks the body and the
 * UserInfoXML extension, then replies on the same Chat and follows the unread count through the
 * messages tab, the tab badge and MessageActivity until opening the chat clears it. A second test
 * covers writing to oneself and sending with no connection.
 */
package com.bratetix.iddzb.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.chat.UserInfoXML;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Private chat over the chat server (prosody), with the unread counts of the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void twoUsersExchangePrivateMessagesAndTheReplyCountsUnreadUntilOpened() throws Exception {
        // Called before any screen is built in this test.
        Host.freshEventBus();
        // n makes the numbers and texts unique per run; %08d pads it to eight digits, so n = 1234
        // gives 13700001234.
        long n = System.nanoTime() % 100000000L;
        // B: another phone, a plain XMPP client logged in with B's id and API token
        Host.signUp(String.format("137%08d", n), "123456");
        // B's info is kept before the second signUp makes A the signed-in user.
        UserInfo b = App.getApp().getUserInfo();
        Host.signUp(String.format("136%08d", n), "123456");
        XMPPTCPConnection other = Host.chatClient(b);
        final BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        final BlockingQueue<Chat> from = new LinkedBlockingQueue<>();
        // Every chat B takes part in gets a message listener, and both queues get one item per
        // message, so the Chat polled later is the one A's message came on.
        ChatManager.getInstanceFor(other).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> {
            from.add(c);
            got.add(m);
        }));

        // A: the app; MainActivity starts the chat service
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started service without running it, so the service is built from
        // this intent and created by hand.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(XmppService.class.getName(), service.getComponent().getClassName());
        ServiceController<XmppService> xmpp = Robolectric.buildService(XmppService.class, service).create();
        // Waits up to 20000 ms for an authenticated connection, since sending without one takes
        // the not-connected path.
        assertTrue(Host.until(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated(), 20000));

        // A writes to B from B's page
        UserInfoDetailActivity page = Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent().putExtra("userinfo", b.getUserid())).setup().get();
        // The userinfo extra is B's user id; tv_private starts the chat screen, whose intent is
        // caught and built with its own controller so it can be closed later.
        page.findViewById(R.id.tv_private).performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, Host.nextIntent(page, 5000)).setup();
        ((EditText) chat.get().findViewById(R.id.et_msg)).setText("hello " + n);
        chat.get().findViewById(R.id.tv_send).performClick();
        // poll gives null after 15 seconds, and assertNotNull then fails instead of the test
        // hanging.
        Message m = got.poll(15, TimeUnit.SECONDS);
        assertNotNull(m);
        assertEquals("hello " + n, m.getBody());
        assertNotNull(m.getExtension(UserInfoXML.ELEMENT, UserInfoXML.NAMESPACE));
        assertTrue(Host.until(() -> Host.find(chat.get().findViewById(R.id.rv_msg), "hello " + n) != null, 5000));
        // The chat screen is closed before the reply, so the reply arrives while no conversation
        // is open.
        chat.pause().stop().destroy();

        // B answers in the chat A's message came in; A's messages tab shows it with one unread,
        // as does the tab badge
        Message reply = new Message();
        reply.setBody("hi " + n);
        // The extension carries the nick B plus n that the row must show, with the second value
        // passed as given.
        reply.addExtension(new UserInfoXML("B" + n, "0"));
        // from holds the chat A's message came on, and it is non-null because got already yielded
        // a message.
        from.poll().sendMessage(reply);
        main.findViewById(R.id.msgLL).performClick();
        // The messages tab's fragment is attached only after the click, so tab(main) is polled.
        assertTrue(Host.until(() -> tab(main) != null, 5000));
        View list = tab(main).findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> Host.find(list, "hi " + n) != null, 15000));
        // rowOf climbs from the text view to the list's direct child, the row that holds tv_nick
        // and tv_unread.
        View row = rowOf(list, Host.find(list, "hi " + n));
        assertEquals("B" + n, ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
        assertTrue(Host.until(() -> "1".equals(badge(main).getText().toString()), 15000));
        // the live tab's message button shows the same conversation
        main.findViewById(R.id.liveLL).performClick();
        // messageRL sits on the live tab, so liveLL is clicked first to show it.
        main.findViewById(R.id.messageRL).performClick();
        MessageActivity messages = Host.next(main, MessageActivity.class, 5000);
        View all = messages.findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> Host.find(all, "hi " + n) != null, 5000));
        assertEquals("1", ((TextView) rowOf(all, Host.find(all, "hi " + n)).findViewById(R.id.tv_unread)).getText().toString());
        // Switches back to the messages tab before its row is clicked.
        main.findViewById(R.id.msgLL).performClick();

        // opening the conversation shows the reply and reads it
        row.performClick();
        ChatActivity open = Host.next(main, ChatActivity.class, 5000);
        assertTrue(Host.until(() -> Host.find(open.findViewById(R.id.rv_msg), "hi " + n) != null, 5000));
        // Opening the conversation marks it read, and the main tab badge must stop being visible.
        assertTrue(Host.until(() -> badge(main).getVisibility() != View.VISIBLE, 5000));
        // Both connections are closed so they do not carry into later tests.
        other.disconnect();
        xmpp.destroy();
    }

    @Test
    public void noMessageToOneselfNorWithoutTheChatServer() throws Exception {
        // The 159 prefix keeps this account apart from the 136 and 137 numbers of the other test.
        Host.signUp(String.format("159%08d", System.nanoTime() % 100000000L), "123456");
        String self = App.getApp().getUserInfo().getUserid();
        UserInfoDetailActivity own = Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent().putExtra("userinfo", self)).setup().get();
        own.findViewById(R.id.tv_private).performClick();
        Host.pass(200);
        assertEquals("您不能给自己发私信", ShadowToast.getTextOfLatestToast());
        // No activity starting within 500 ms shows that no chat screen opened.
        assertNull(Host.nextIntent(own, 500));

        // not connected to the chat server (no chat service): the text stays to send later
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userinfo", "10001").putExtra("title", "anchor")).setup().get();
        // No service was created in this test, so the chat screen has no connection to send over.
        EditText input = (EditText) chat.findViewById(R.id.et_msg);
        input.setText("later");
        chat.findViewById(R.id.tv_send).performClick();
        Host.pass(200);
        assertEquals("聊天服务器未连接，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The typed text stays in the box for a later send.
        assertEquals("later", input.getText().toString());
    }

    /** The messages tab's view, once shown. */
    private static View tab(MainActivity main) {
        // Returns null until a MessageFragment is attached, which callers poll on.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /** The main tab bar's unread badge: it sits on the 消息 tab (the messages tab has its own tv_count). */
    private static TextView badge(MainActivity main) {
        return (TextView) ((ViewGroup) main.findViewById(R.id.msgLL).getParent()).findViewById(R.id.tv_count);
    }

    /**
     * Walks up from child until its parent is list and returns that ancestor; child must lie
     * inside list, or the climb passes the root and ends in an exception.
     */
    private static View rowOf(View list, View child) {
        while (child.getParent() != list) {
            child = (View) child.getParent();
        }
        return child;
    }
}

/*
 * Checks four pieces the app's screens rely on, each in its own Robolectric test: the
 * application's activity stack and its exit, the conversation table manager's insert, update and
 * queries, HttpUtils delivering a server reply and a failed connection to a listener, and
 * NetConfig's URL builders. The HTTP test sends a real request to NetConfig.HOST, so that server
 * has to answer for it to pass.
 */
package com.bratetix.iddzb.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.module.login.LoginActivity;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lib.okhttp.simple.HttpListener;

/** The rules every job rests on: the activity stack, the chat tables, HttpUtils' answers and NetConfig's URLs. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void exitFinishesEveryActivityOnTheStack() {
        // Each activity built and set up here has to be added to App's activity stack, and the
        // stack has to start empty, for the size to be exactly 2.
        Activity first = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(2, App.getApp().getActivityStack().size());
        // exitApplication has two effects, finishing each stacked activity and clearing the stack,
        // and the two asserts below check them separately.
        App.getApp().exitApplication();
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(App.getApp().getActivityStack().isEmpty());
    }

    @Test
    public void conversationsRoundTripNewestFirst() {
        ConversationTableManager tables = ConversationTableManager.getInstance();
        // Both rows share self id "1" but differ in remote id and time, so the order can be seen:
        // the row with time 2000 (remote "8") has to come first.
        ConversationTable older = conversation("7", 1000);
        ConversationTable newer = conversation("8", 2000);
        assertTrue(tables.insertWithId(older) && tables.insertWithId(newer));
        // The unread count changes only after insertion, so reading 3 back by remote "7" and self
        // "1" shows that update wrote to the stored row.
        older.setUnreadcount(3);
        assertTrue(tables.update(older));
        List<ConversationTable> mine = tables.findBySelf("1");
        assertEquals("8", mine.get(0).getRemoteid());
        assertEquals(3, tables.findByRemoteAndSelf("7", "1").getUnreadcount());
        // A self id with no rows has to give an empty list, not null, or isEmpty would throw.
        assertTrue(tables.findBySelf("2").isEmpty());
    }

    /**
     * Builds an unsaved conversation owned by self id "1" with the given remote id and time; every
     * other field keeps its default.
     */
    private static ConversationTable conversation(String remote, long time) {
        ConversationTable c = new ConversationTable();
        c.setSelfid("1");
        c.setRemoteid(remote);
        c.setTime(time);
        return c;
    }

    @Test
    public void httpUtilsHandsTheServersRefusalToTheCallerAndAFailedCallToOnException() {
        // One-element arrays let the anonymous listeners store results that the test thread reads
        // once its wait ends.
        final String[] answer = new String[1];
        final boolean[] failed = new boolean[1];
        // Both flags start true, so the assert below fails only when a callback ran off the main
        // looper; a callback that never ran is caught by the wait instead.
        final boolean[] onMain = {true, true};
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        p.add("username", "13900000001");
        p.add("password", "wrong");
        // With a wrong password the server still replies, and that refusal has to arrive through
        // onHttpSuccess as raw text.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/login?", p, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                answer[0] = result;
            }
        });
        // Port 1 on localhost is expected to refuse the connection, so this request has to end in
        // onException rather than onHttpSuccess.
        HttpUtils.getInstance().get("http://localhost:1/", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                onMain[1] = Looper.myLooper() == Looper.getMainLooper();
                failed[0] = true;
            }
        });
        // Both callbacks have to run within 8000 ms before their results are checked.
        assertTrue(Host.until(() -> answer[0] != null && failed[0], 8000));
        assertFalse(HttpUtils.isSuccess(answer[0]));
        assertTrue(onMain[0] && onMain[1]);
    }

    @Test
    public void netConfigBuildsFileUrlsOnTheHost() {
        // A relative path gets HOST in front of it, and a full http URL comes back unchanged; the
        // avatar URL is uploads/avatar/<id>.png with the second argument as t.
        assertEquals(NetConfig.HOST + "uploads/gift/1.png", NetConfig.getImageUrl("uploads/gift/1.png"));
        assertEquals("http://elsewhere/a.png", NetConfig.getImageUrl("http://elsewhere/a.png"));
        assertEquals(NetConfig.HOST + "uploads/avatar/10001.png?t=5", NetConfig.getAvatar("10001", "5"));
        assertEquals(NetConfig.HOST + "uploads/cover/c.png", NetConfig.getCover("c.png"));
    }
}

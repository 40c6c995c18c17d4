package com.bratetix.iddzb.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6, a show: title, topic and password room on StartShowActivity, the show, its end and summary. */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startsPasswordShowWithTopicTakesGiftAndEndsWithSummary() throws Exception {
        Host.grantAll();
        Host.signIn("13900000001", "123456");
        String room = Room.enter().getUserNumber();

        StartShowActivity start = Robolectric.buildActivity(StartShowActivity.class).setup().get();
        String title = "show " + System.nanoTime() % 100000;
        ((EditText) start.findViewById(R.id.et_title)).setText(title);
        start.findViewById(R.id.tv_addtopic).performClick();
        Intent topicIntent = Host.nextIntent(start, 2000);
        TopicChooseActivity topics = (TopicChooseActivity) Host.start(topicIntent);
        RecyclerView list = (RecyclerView) topics.findViewById(R.id.rv_topic);
        assertTrue(Host.until(() -> list.getChildCount() > 1, 8000));
        list.getChildAt(1).performClick();
        shadowOf(start).receiveResult(topicIntent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("唱歌", text(start, R.id.tv_addtopic));
        start.findViewById(R.id.iv_pwd).performClick();
        start.findViewById(R.id.tv_beginlive).performClick();

        PlayLiveActivity show = Host.next(start, PlayLiveActivity.class, 3000);
        View pwdLL = show.findViewById(R.id.pwdLL);
        assertTrue(Host.until(() -> pwdLL.getVisibility() == View.VISIBLE, 10000));
        String pwd = text(show, R.id.tv_pwd);
        // the password opens this room (PasswordEntryActivity's call), the show is live with its title and topic
        assertEquals(room, Room.get("iumobile/apis/index.php?action=get_roomnumber&pwd=" + pwd).getString("roomnumber"));
        JSONObject info = Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room);
        assertEquals(title, info.getString("showtitle"));
        assertEquals("", info.getString("endtime"));

        assertTrue(Room.get("v2/live/list/anchor-tag/2").toString().contains("\"roomnumber\":\"" + room + "\""));

        // a viewer comes in and sends 3 beer (10 each): the anchor's screen counts the viewer, the summary the points
        Room.Client viewer = new Room.Client().into(room, Room.login("13900000002"));
        try {
            assertTrue(Host.until(() -> "1".equals(text(show, R.id.tv_count)), 8000));
            viewer.send(new JSONObject().put("action2", "sendGift").put("giftid", "9").put("giftnum", 3)
                    .put("touserid", info.getString("userid")).put("showid", info.getString("showid")));
            assertTrue(Host.until(() -> viewer.find("sendGiftResult", "SGG") != null, 8000));

            show.findViewById(R.id.iv_close_living).performClick();
            Host.dialog().findViewById(R.id.tv_close).performClick();
            PlayLiveFinishActivity summary = Host.next(show, PlayLiveFinishActivity.class, 3000);
            assertEquals("1", text(summary, R.id.tv_viewercount));
            assertTrue(Host.until(() -> "30".equals(text(summary, R.id.tv_newxingzuan)), 8000));
            assertTrue(Host.until(() -> !"".equals(Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room)
                    .getString("endtime")), 8000));
        } finally {
            viewer.closeBlocking();
        }
    }
}

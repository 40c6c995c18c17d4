package com.bratetix.iddzb.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 5, watching a live room of the anchor 13900000001 as the viewer 13900000002. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveActivityTest {

    static ActivityController<WatchLiveActivity> watch(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("roomnumber", room);
        return Robolectric.buildActivity(WatchLiveActivity.class, intent).setup();
    }

    @Test
    public void viewerJoinsChatsBothWaysAndGiftMovesBalanceToAnchor() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        String room = Room.startShow(anchorLogin, "").getString("roomnumber");
        Room.Client anchor = new Room.Client().into(room, anchorLogin);
        try {
            Host.signIn("13900000002", "123456");
            String nick = Room.enter().getNickName();
            long points = Long.parseLong(Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room).getString("totalpoint"));

            ActivityController<WatchLiveActivity> screen = watch(room);
            WatchLiveActivity watch = screen.get();
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));

            String line = "hi " + System.nanoTime() % 10000;
            watch.findViewById(R.id.iv_openchat).performClick();
            ((EditText) watch.findViewById(R.id.et_msg)).setText(line);
            watch.findViewById(R.id.tv_send).performClick();
            assertTrue(Host.until(() -> anchor.find("getMessage", line) != null, 8000));
            anchor.send(new JSONObject().put("action2", "sendMessage").put("to", "ALL").put("msg", "re " + line));
            RecyclerView msgs = (RecyclerView) watch.findViewById(R.id.rv_msg);
            assertTrue(Host.until(() -> Room.texts(msgs).contains("re " + line), 8000));

            TextView money = (TextView) watch.findViewById(R.id.tv_money);
            long balance = Long.parseLong(money.getText().toString());
            watch.findViewById(R.id.iv_room_gift).performClick();
            RecyclerView gifts = (RecyclerView) watch.findViewById(R.id.rv_gifts);
            assertTrue(Host.until(() -> Room.texts(gifts).contains("啤酒"), 5000));
            Room.clickItem(gifts, "啤酒");
            watch.findViewById(R.id.tv_sendgif).performClick();
            assertTrue(Host.until(() -> anchor.find("sendGiftResult", "啤酒") != null, 8000));
            assertTrue(Host.until(() -> String.valueOf(balance - 10).equals(money.getText().toString()), 8000));
            assertEquals(String.valueOf(points + 10),
                    Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room).getString("totalpoint"));
            screen.pause().stop().destroy();
        } finally {
            anchor.closeBlocking();
        }
    }
}

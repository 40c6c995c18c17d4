/*
 * Drives the anchor's screens (StartShowActivity, PlayLiveActivity and the sheets and screens they
 * open) under Robolectric against the live API and room server, with Room.Client sockets acting as
 * viewers' apps. Each test signs the anchor in and loads what the app needs through Room.enter,
 * whose user number serves as the room number. It then starts a show, either through show() or by
 * tapping through StartShowActivity. Viewer actions go over the socket, anchor actions through
 * taps, and the results are checked three ways: in what the viewer's socket receives, in the
 * anchor's views, and in the API's answers. Every socket opened here is closed in a finally block.
 */
package com.bratetix.iddzb.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.room.playgame.EditPlayActivity;
import com.bratetix.iddzb.module.room.playgame.PlayManageActivity;
import com.bratetix.iddzb.module.room.playgame.ReceivePlayConfirmDialog;
import com.bratetix.iddzb.widget.dialog.AdminListDialog;
import com.bratetix.iddzb.widget.dialog.BanAndKickListDialog;
import com.bratetix.iddzb.widget.dialog.GuanliDialog;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A show: title, topic and password room on StartShowActivity, the show, its end and summary. */
@RunWith(RobolectricTestRunner.class)
public class PlayLiveActivityTest {

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The anchor's fresh public show, started as StartShowActivity starts it; waits until the show is live. */
    static PlayLiveActivity show(String room) throws Exception {
        // Any show still running from an earlier test is ended first, so the muted and kicked
        // lists start empty.
        Room.endShow(App.getApp().getUserInfo().getToken());
        // "roompwd" of "0" starts a show without a password, and "tools" is the title that the
        // check below waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayLiveActivity.class).putExtra("roomnumber", room)
                .putExtra("title", "tools").putExtra("roompwd", "0").putExtra("cityname", "火星");
        PlayLiveActivity show = Robolectric.buildActivity(PlayLiveActivity.class, intent).setup().get();
        // The show counts as live only once the server's room info carries the new title, so
        // callers can at once send socket messages that refer to it.
        assertTrue(Host.until(() -> "tools".equals(Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room)
                .getString("showtitle")), 10000));
        return show;
    }

    /** Opens the user card of the first viewer in the anchor's viewer row, then its manage sheet. */
    private static GuanliDialog manage(PlayLiveActivity show) {
        // Exactly one viewer row must appear, so callers may have only one viewer in the room, and
        // row 0 is that viewer.
        RecyclerView viewers = (RecyclerView) show.findViewById(R.id.rv_viewers);
        assertTrue(Host.until(() -> viewers.getChildCount() == 1, 8000));
        viewers.getChildAt(0).performClick();
        UserInfoDialog card = (UserInfoDialog) Host.dialog();
        // On a viewer's card opened by the anchor, this button reads 管理, which opens the manage
        // sheet instead of a report.
        assertEquals("管理", ((TextView) card.findViewById(R.id.tv_guanli)).getText().toString());
        card.findViewById(R.id.tv_guanli).performClick();
        return (GuanliDialog) Host.dialog();
    }

    /** Opens the anchor's function sheet, then its manage sheet, and clicks one of the sheet's lists. */
    private static Dialog list(PlayLiveActivity show, int which) {
        // Each click opens a new dialog, and each following step reads the dialog that the
        // previous click opened.
        show.findViewById(R.id.iv_function).performClick();
        Host.dialog().findViewById(R.id.adminLL).performClick();
        Host.dialog().findViewById(which).performClick();
        return Host.dialog();
    }

    @Test
    public void anchorSetsAndRemovesAdminMutesKicksAndLetsBackIn() throws Exception {
        // Permissions are granted before any screen is built, so the show's start is not held up
        // by a permission request.
        Host.grantAll();
        Host.signIn("13900000001", "123456");
        String room = Room.enter().getUserNumber();
        PlayLiveActivity show = show(room);
        // A brand-new user has never been admin, muted or kicked, so every list checked below
        // holds only what this test does.
        JSONObject login = Room.fresh();
        String nick = login.getJSONObject("user").getString("nickname");
        Room.Client viewer = new Room.Client().into(room, login);
        try {
            // a viewer's chat line changes the anchor's chat list on the main thread only, as the list shows
            RecyclerView msgs = (RecyclerView) show.findViewById(R.id.rv_msg);
            // The item count is taken before the message is sent and checked again after a
            // one-second sleep with no polling in between. A list changed from the socket's thread
            // would already show a different count here.
            int shown = msgs.getAdapter().getItemCount();
            // The nanoTime suffix (for example "hi 4821") keeps this line apart from lines of
            // earlier runs.
            String line = "hi " + System.nanoTime() % 10000;
            viewer.send(new JSONObject().put("action2", "sendMessage").put("to", "ALL").put("msg", line));
            Thread.sleep(1000);
            assertEquals(shown, msgs.getAdapter().getItemCount());
            assertTrue(Host.until(() -> Room.texts(msgs).contains(line), 8000));

            // Making the viewer admin is checked on the viewer's side: the server sends it a
            // userInfoUpdate that holds "setadminadd".
            manage(show).findViewById(R.id.tv_setadmin).performClick();
            assertTrue(Host.until(() -> viewer.find("userInfoUpdate", "setadminadd") != null, 8000));
            AdminListDialog admins = (AdminListDialog) list(show, R.id.tv_adminlist);
            RecyclerView adminList = (RecyclerView) admins.findViewById(R.id.rv_list);
            assertTrue(Host.until(() -> Room.texts(adminList).contains(nick), 8000));
            // Row 0 is taken to be the viewer, since it is the only admin this fresh show has.
            adminList.getChildAt(0).findViewById(R.id.tv_remove).performClick();
            assertTrue(Host.until(() -> viewer.find("userInfoUpdate", "setadmindel") != null, 8000));
            admins.findViewById(R.id.tv_close).performClick();

            // manage() reopens the card from the viewer row each time, so the viewer must still be
            // in the room after each action.
            manage(show).findViewById(R.id.tv_switchchat).performClick();
            assertTrue(Host.until(() -> viewer.find("switchChat", "") != null, 8000));
            // Kicking comes last, because a kicked viewer leaves the room and manage() could no
            // longer find the viewer's row.
            manage(show).findViewById(R.id.tv_kick).performClick();
            assertTrue(Host.until(() -> viewer.find("kickOut", "") != null, 8000));

            // the muted and kicked viewer is listed in both tabs; taken off the kicked list, the viewer comes in again
            BanAndKickListDialog black = (BanAndKickListDialog) list(show, R.id.tv_blocklist);
            RecyclerView blackList = (RecyclerView) black.findViewById(R.id.rv_list);
            assertTrue(Host.until(() -> Room.texts(blackList).contains(nick), 8000));
            // Switching to the kicked tab must show the 移出名单 button next to the viewer, which
            // proves the viewer is on both lists.
            black.findViewById(R.id.tv_kick).performClick();
            assertTrue(Host.until(() -> Room.texts(blackList).contains("移出名单") && Room.texts(blackList).contains(nick), 3000));
            blackList.getChildAt(0).findViewById(R.id.tv_remove).performClick();
            // The list empties, which shows the server removed the viewer.
            assertTrue(Host.until(() -> blackList.getChildCount() == 0, 8000));
            // A new socket with the same login must be welcomed, so the removal really lets the
            // kicked user back in.
            Room.Client again = new Room.Client().into(room, login);
            try {
                assertTrue(Host.until(() -> again.find("welcome", nick) != null, 8000));
            } finally {
                again.closeBlocking();
            }
        } finally {
            viewer.closeBlocking();
        }
    }

    @Test
    public void anchorAddsPlayItemRefusesThenAcceptsViewersRequest() throws Exception {
        Host.grantAll();
        Host.signIn("13900000001", "123456");
        String room = Room.enter().getUserNumber();
        PlayLiveActivity show = show(room);
        // A unique title lets the item be found among the room's items left by earlier runs.
        String title = "play" + System.nanoTime() % 100000;
        show.findViewById(R.id.iv_play).performClick();
        PlayManageActivity plays = Host.next(show, PlayManageActivity.class, 3000);
        plays.findViewById(R.id.tv_add).performClick();
        EditPlayActivity edit = Host.next(plays, EditPlayActivity.class, 3000);
        ((EditText) edit.findViewById(R.id.et_name)).setText(title);
        ((EditText) edit.findViewById(R.id.et_balance)).setText("7");
        ((EditText) edit.findViewById(R.id.et_desc)).setText("a song");
        // Saving finishes EditPlayActivity only after the item is stored, which is why the test
        // waits for isFinishing before reading the list.
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(Host.until(edit::isFinishing, 8000));
        // the viewer's app lists the room's play items and asks for the new one
        String id = null;
        // The room's item list gives the new item's id. If several items share the title, the last
        // one wins.
        JSONArray items = Room.get("iumobile/apis/index.php?action=get_room_wan_room&roomnumber=" + room).getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            if (title.equals(items.getJSONObject(i).getString("title"))) {
                id = items.getJSONObject(i).getString("id");
            }
        }
        JSONObject login = Room.login("13900000002");
        String token = login.getString("token");
        // The viewer's balance before the request, read from the API, is the base for both balance
        // checks below.
        long balance = Room.get("v2/users?token=" + token).getLong("balance");
        Room.Client viewer = new Room.Client().into(room, login);
        try {
            // The same request object is sent twice: once to be refused and once to be accepted.
            JSONObject ask = new JSONObject().put("action2", "wan_fromuser").put("id", id);
            viewer.send(ask);
            // The request reaches the anchor's screen as a ReceivePlayConfirmDialog that shows the
            // item's title.
            assertTrue(Host.until(() -> Host.dialog() instanceof ReceivePlayConfirmDialog, 8000));
            assertEquals(title, ((TextView) Host.dialog().findViewById(R.id.tv_title)).getText().toString());
            Host.dialog().findViewById(R.id.tv_refuse).performClick();
            assertTrue(Host.until(() -> viewer.find("wan_jujue", title) != null, 8000));
            // A refusal sends wan_jujue to the viewer and leaves the balance unchanged.
            assertEquals(balance, Room.get("v2/users?token=" + token).getLong("balance"));
            viewer.send(ask);
            assertTrue(Host.until(() -> Host.dialog() instanceof ReceivePlayConfirmDialog, 8000));
            Host.dialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(Host.until(() -> viewer.find("infoAlert", title) != null, 8000));
            // Acceptance takes the price typed into et_balance: a balance of 500 becomes 493.
            assertEquals(balance - 7, Room.get("v2/users?token=" + token).getLong("balance"));
        } finally {
            viewer.closeBlocking();
            // The item is deleted with the anchor's token even if an assertion failed, so items
            // don't pile up in the room.
            Room.get("iumobile/apis/index.php?action=room_wan_del&id=" + id + "&token=" + App.getApp().getUserInfo().getToken());
        }
    }

    @Test
    public void startsPasswordShowWithTopicTakesGiftAndEndsWithSummary() throws Exception {
        Host.grantAll();
        Host.signIn("13900000001", "123456");
        String room = Room.enter().getUserNumber();
        // The show is ended by hand here because this test starts it through StartShowActivity
        // rather than show().
        Room.endShow(App.getApp().getUserInfo().getToken());

        StartShowActivity start = Robolectric.buildActivity(StartShowActivity.class).setup().get();
        String title = "show " + System.nanoTime() % 100000;
        ((EditText) start.findViewById(R.id.et_title)).setText(title);
        start.findViewById(R.id.tv_addtopic).performClick();
        // The topic screen is started by hand from the intent StartShowActivity sent, and its
        // result is handed back through receiveResult. Without that, the start screen would never
        // see the chosen topic.
        Intent topicIntent = Host.nextIntent(start, 2000);
        TopicChooseActivity topics = (TopicChooseActivity) Host.start(topicIntent);
        RecyclerView list = (RecyclerView) topics.findViewById(R.id.rv_topic);
        assertTrue(Host.until(() -> list.getChildCount() > 1, 8000));
        // Row 1 is the topic that the next assertion expects, 唱歌.
        list.getChildAt(1).performClick();
        shadowOf(start).receiveResult(topicIntent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("唱歌", text(start, R.id.tv_addtopic));
        // Tapping iv_pwd asks for a password room, and the password shows in pwdLL once the show
        // is live.
        start.findViewById(R.id.iv_pwd).performClick();
        start.findViewById(R.id.tv_beginlive).performClick();

        PlayLiveActivity show = Host.next(start, PlayLiveActivity.class, 3000);
        View pwdLL = show.findViewById(R.id.pwdLL);
        assertTrue(Host.until(() -> pwdLL.getVisibility() == View.VISIBLE, 10000));
        // live at once: no pre-live panel over the room
        assertFalse(show.findViewById(R.id.beforeliveRL).isShown());
        String pwd = text(show, R.id.tv_pwd);
        // the password opens this room (PasswordEntryActivity's call), the show is live with its title and topic
        assertEquals(room, Room.get("iumobile/apis/index.php?action=get_roomnumber&pwd=" + pwd).getString("roomnumber"));
        JSONObject info = Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room);
        assertEquals(title, info.getString("showtitle"));
        // An empty endtime means the show is still running. The last check waits for endtime to be
        // filled in once the show ends.
        assertEquals("", info.getString("endtime"));

        // A plain text match on the JSON, so it depends on the list writing "roomnumber":"<room>"
        // with no spaces.
        assertTrue(Room.get("v2/live/list/anchor-tag/2").toString().contains("\"roomnumber\":\"" + room + "\""));

        // a viewer comes in and sends 3 beer (10 each): the anchor's screen counts the viewer, the summary the points
        Room.Client viewer = new Room.Client().into(room, Room.login("13900000002"));
        try {
            // The viewer count on the anchor's screen goes to 1 once the socket joins.
            assertTrue(Host.until(() -> "1".equals(text(show, R.id.tv_count)), 8000));
            viewer.send(new JSONObject().put("action2", "sendGift").put("giftid", "9").put("giftnum", 3)
                    .put("touserid", info.getString("userid")).put("showid", info.getString("showid")));
            // The gift is confirmed by a sendGiftResult that holds "SGG".
            assertTrue(Host.until(() -> viewer.find("sendGiftResult", "SGG") != null, 8000));

            show.findViewById(R.id.iv_close_living).performClick();
            // Closing asks for confirmation; tv_close in that dialog ends the show and opens the
            // summary.
            Host.dialog().findViewById(R.id.tv_close).performClick();
            PlayLiveFinishActivity summary = Host.next(show, PlayLiveFinishActivity.class, 3000);
            assertEquals("1", text(summary, R.id.tv_viewercount));
            // 3 gifts at 10 points each give the summary's 30.
            assertTrue(Host.until(() -> "30".equals(text(summary, R.id.tv_newxingzuan)), 8000));
            assertTrue(Host.until(() -> !"".equals(Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room)
                    .getString("endtime")), 8000));
        } finally {
            viewer.closeBlocking();
        }
    }
}

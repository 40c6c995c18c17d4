/*
 * Tests the viewer's side: WatchLiveActivity and the dialogs and screens it opens, run under
 * Robolectric against the live API and room server. The anchor's show is started straight through
 * the API with Room.startShow, which ends any earlier show. In most tests, a Room.Client joined as
 * the anchor records what the room server broadcasts. A viewer is then signed in, either a fixed
 * account or a new user from Room.fresh, and Room.enter loads the app state before watch() opens
 * the room. A "welcome" naming the viewer on the anchor's socket confirms the viewer is in. Money
 * effects are checked against the balance shown in tv_money or the one the API reports. finally
 * blocks close the anchor socket and disconnect the screen, so nothing from one test stays
 * connected into the next.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.UserInfoDialog;

import com.bratetix.iddzb.pojo.room.GiftListResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Watching a live room of the anchor 13900000001 as the viewer 13900000002. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveActivityTest {

    /**
     * Opens the room with only its room number as an intent extra. The controller is returned so
     * tests can drive pause, stop and destroy themselves.
     */
    static ActivityController<WatchLiveActivity> watch(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("roomnumber", room);
        // setup() runs create, start and resume, so the screen begins to connect to the room as
        // soon as this returns.
        return Robolectric.buildActivity(WatchLiveActivity.class, intent).setup();
    }

    @Test
    public void viewerJoinsChatsBothWaysAndGiftMovesBalanceToAnchor() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        // An empty extra starts a plain show without a password.
        String room = Room.startShow(anchorLogin, "").getString("roomnumber");
        Room.Client anchor = new Room.Client().into(room, anchorLogin);
        try {
            Host.signIn("13900000002", "123456");
            String nick = Room.enter().getNickName();
            // The room's total points are read before the gift, so the check below compares
            // relative to this base rather than a fixed value.
            long points = Long.parseLong(Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room).getString("totalpoint"));

            ActivityController<WatchLiveActivity> screen = watch(room);
            WatchLiveActivity watch = screen.get();
            // Nothing is sent until the anchor has seen the viewer come in. Earlier, the room
            // server might not yet route messages to this viewer.
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));

            String line = "hi " + System.nanoTime() % 10000;
            watch.findViewById(R.id.iv_openchat).performClick();
            ((EditText) watch.findViewById(R.id.et_msg)).setText(line);
            watch.findViewById(R.id.tv_send).performClick();
            assertTrue(Host.until(() -> anchor.find("getMessage", line) != null, 8000));
            RecyclerView msgs = (RecyclerView) watch.findViewById(R.id.rv_msg);
            int shown = msgs.getAdapter().getItemCount();
            anchor.send(new JSONObject().put("action2", "sendMessage").put("to", "ALL").put("msg", "re " + line));
            // the chat list changes on the main thread only, as the list shows
            Thread.sleep(1000);
            assertEquals(shown, msgs.getAdapter().getItemCount());
            assertTrue(Host.until(() -> Room.texts(msgs).contains("re " + line), 8000));

            TextView money = (TextView) watch.findViewById(R.id.tv_money);
            // tv_money is taken as a plain whole number, so the expected value after the gift can
            // be computed as text.
            long balance = Long.parseLong(money.getText().toString());
            watch.findViewById(R.id.iv_room_gift).performClick();
            RecyclerView gifts = (RecyclerView) watch.findViewById(R.id.rv_gifts);
            // The gift panel fills its list after opening, so the test waits for 啤酒 before
            // clicking it.
            assertTrue(Host.until(() -> Room.texts(gifts).contains("啤酒"), 5000));
            Room.clickItem(gifts, "啤酒");
            watch.findViewById(R.id.tv_sendgif).performClick();
            assertTrue(Host.until(() -> anchor.find("sendGiftResult", "啤酒") != null, 8000));
            // A 10-coin gift moves the shown balance from, say, 120 to "110", and the room's total
            // points go up by the same 10.
            assertTrue(Host.until(() -> String.valueOf(balance - 10).equals(money.getText().toString()), 8000));
            assertEquals(String.valueOf(points + 10),
                    Room.get("iumobile/apis/index.php?action=get_room_info&roomnumber=" + room).getString("totalpoint"));
            // the anchor's contribution list now holds the viewer (the first tap closes the chat box)
            watch.findViewById(R.id.totalpointLL).performClick();
            // The second tap opens the contribution view, because the first one only closes the
            // chat box left open above.
            watch.findViewById(R.id.totalpointLL).performClick();
            View contribution = watch.findViewById(R.id.contributionView);
            assertTrue(Host.until(() -> contribution.getVisibility() == View.VISIBLE && Host.shows(contribution, nick), 8000));
            // The full lifecycle is run down so the screen leaves the room before the anchor's
            // socket closes.
            screen.pause().stop().destroy();
        } finally {
            anchor.closeBlocking();
        }
    }

    @Test
    public void flyMessageAndRedPacketCostTheViewerAndThePacketIsTaken() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        String room = Room.startShow(anchorLogin, "").getString("roomnumber");
        Room.Client anchor = new Room.Client().into(room, anchorLogin);
        ActivityController<WatchLiveActivity> screen = null;
        try {
            Host.signIn("13900000002", "123456");
            String nick = Room.enter().getNickName();
            String me = "v2/users?token=" + App.getApp().getUserInfo().getToken();
            screen = watch(room);
            WatchLiveActivity watch = screen.get();
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));
            TextView money = (TextView) watch.findViewById(R.id.tv_money);
            long balance = Long.parseLong(money.getText().toString());

            // a fly message takes a fly card of the bag, else the config's 10 coins, and flies on the anchor's screen too
            String token = App.getApp().getUserInfo().getToken();
            // Bag item "3" is the fly card that the comment above refers to; its count decides
            // which cost applies.
            int cards = Room.bagCount(token, "3");
            // For example, with 0 cards and a balance of 50, 40 is expected; with 1 card, the
            // balance stays at 50.
            long after = cards > 0 ? balance : balance - 10;
            String line = "fly " + System.nanoTime() % 10000;
            watch.findViewById(R.id.iv_openchat).performClick();
            // iv_flymsg switches the chat box to fly messages before the text is sent.
            watch.findViewById(R.id.iv_flymsg).performClick();
            ((EditText) watch.findViewById(R.id.et_msg)).setText(line);
            watch.findViewById(R.id.tv_send).performClick();
            // The broadcast joins its fields with ",|", so the expected text is "SFM", the room
            // number, then ",|" and the line.
            assertTrue(Host.until(() -> anchor.find("sendGiftResult", "SFM" + room + ",|" + line) != null, 8000));
            assertTrue(Host.until(() -> String.valueOf(after).equals(money.getText().toString()), 8000));
            // One card is used when there is one: 2 cards leave 1, and 0 stays 0.
            assertEquals(Math.max(0, cards - 1), Room.bagCount(token, "3"));

            // a red packet of 20 coins in 2 from the gift panel's 红包 cell; the viewer opens it too
            watch.findViewById(R.id.iv_room_gift).performClick();
            RecyclerView gifts = (RecyclerView) watch.findViewById(R.id.rv_gifts);
            // mAllGifts is the screen's private list behind the gift panel; positions in it match
            // adapter positions.
            List<GiftListResponse.Gift> cells = ReflectionHelpers.getField(watch, "mAllGifts");
            int cell = 0;
            // The search skips null cells. If no cell is named 红包, it runs past the end and throws
            // IndexOutOfBoundsException.
            while (cells.get(cell) == null || !"红包".equals(cells.get(cell).getName())) {
                cell++;
            }
            final int at = cell;
            // The 红包 cell may lie off screen, and it has no view holder until the list scrolls to
            // it.
            gifts.scrollToPosition(at);
            assertTrue(Host.until(() -> gifts.findViewHolderForAdapterPosition(at) != null, 5000));
            gifts.findViewHolderForAdapterPosition(at).itemView.performClick();
            Dialog fhb = Host.dialog();
            ((EditText) fhb.findViewById(R.id.et_count)).setText("2");
            ((EditText) fhb.findViewById(R.id.et_total)).setText("20");
            ((EditText) fhb.findViewById(R.id.et_msg)).setText("抢");
            fhb.findViewById(R.id.tv_confirm).performClick();
            // Sending the packet broadcasts a userInfoUpdate with "HBF", and the 20 coins leave
            // the balance at once.
            assertTrue(Host.until(() -> anchor.find("userInfoUpdate", "HBF") != null, 8000));
            assertEquals(after - 20, Room.get(me).getLong("balance"));
            ViewGroup packs = (ViewGroup) watch.findViewById(R.id.redpackFL);
            // Exactly one packet view appears in redpackFL, the one just sent.
            assertTrue(Host.until(() -> packs.getChildCount() == 1, 8000));
            packs.getChildAt(0).findViewById(R.id.tv_open).performClick();
            assertTrue(Host.until(() -> anchor.find("userInfoUpdate", "HBQ") != null, 8000));
            // Field 1 of the ",|"-split HBQ data is read as the amount the viewer got. If it is
            // 12, the balance must be after − 20 + 12.
            String got = anchor.find("userInfoUpdate", "HBQ").getString("data").split(",\\|")[1];
            assertEquals(after - 20 + Long.parseLong(got), Room.get(me).getLong("balance"));
            // the anchor takes the other one: nothing is left to go back to the viewer later
            String uuid = new JSONObject(anchor.find("userInfoUpdate", "HBF").getString("data").split(",\\|", 2)[1]).getString("uuid");
            anchor.send(new JSONObject().put("action2", "hongbao").put("action", "qiang").put("par1", uuid));
            String anchorId = anchorLogin.getJSONObject("user").getString("id");
            // Any HBQ whose data ends with the anchor's id counts; find() can't be used because it
            // would return the viewer's earlier HBQ.
            assertTrue(Host.until(() -> anchor.got.stream().anyMatch(o -> "HBQ".equals(o.optString("action"))
                    && o.optString("data").endsWith(",|" + anchorId)), 8000));
        } finally {
            // screen stays null if something failed before watch() returned, so there is nothing
            // to disconnect then.
            if (screen != null) {
                screen.get().disconnectFromService();
            }
            anchor.closeBlocking();
        }
    }

    @Test
    public void viewerBecomesGuardOfTheAnchorForCoins() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        String room = Room.startShow(anchorLogin, "").getString("roomnumber");
        ActivityController<WatchLiveActivity> screen = null;
        try {
            Host.signIn("13900000002", "123456");
            String nick = Room.enter().getNickName();
            String me = "v2/users?token=" + App.getApp().getUserInfo().getToken();
            // The balance comes from the API because this test never reads tv_money.
            long balance = Room.get(me).getLong("balance");
            screen = watch(room);
            WatchLiveActivity watch = screen.get();
            // Waits for the guard button to exist, which also gives the room time to load before
            // the sheet opens.
            assertTrue(Host.until(() -> watch.findViewById(R.id.iv_shouhu) != null, 10000));
            watch.findViewById(R.id.iv_shouhu).performClick();
            Dialog sheet = Host.dialog();
            // tv_kaitong on the sheet opens KaiShouHuActivity, where another tv_kaitong buys the
            // plan shown.
            sheet.findViewById(R.id.tv_kaitong).performClick();
            KaiShouHuActivity buy = Host.next(watch, KaiShouHuActivity.class, 3000);
            RecyclerView plans = (RecyclerView) buy.findViewById(R.id.rv_list);
            assertTrue(Host.until(() -> Room.texts(plans).contains("月守护"), 8000));
            buy.findViewById(R.id.tv_kaitong).performClick();
            assertTrue(Host.until(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
            // Buying the month plan (月守护) costs 300 coins, checked against the API's balance.
            assertEquals(balance - 300, Room.get(me).getLong("balance"));
            // back in the room, the room's guard list shows the viewer
            sheet.onBackPressed();
            watch.findViewById(R.id.iv_shouhu).performClick();
            RecyclerView guards = (RecyclerView) Host.dialog().findViewById(R.id.rv_list);
            assertTrue(Host.until(() -> Host.shows(guards, nick), 8000));
        } finally {
            if (screen != null) {
                screen.get().disconnectFromService();
            }
        }
    }

    /** Types the digits on the password screen's keypad and presses ok. */
    private static void type(PasswordEntryActivity entry, String digits) {
        entry.findViewById(R.id.backRL).performClick();
        int[] keys = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (char c : digits.toCharArray()) {
            // Each character is turned into a key index, so '7' - '0' = 7 presses tv_7. Characters
            // other than 0–9 either press the wrong key or throw.
            entry.findViewById(keys[c - '0']).performClick();
        }
        entry.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void passwordRoomOpensOnlyWithItsPassword() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        // "&setpwd=1" starts a password show, and the API's answer carries the password.
        JSONObject started = Room.startShow(anchorLogin, "&setpwd=1");
        String room = started.getString("roomnumber");
        String pwd = started.getString("pwd");
        // Only the first digit changes, and 9 wraps to 0: "4821" becomes "5821" and "9310" becomes
        // "0310". The password must be non-empty and start with a digit.
        String wrong = pwd.charAt(0) == '9' ? "0" + pwd.substring(1) : (char) (pwd.charAt(0) + 1) + pwd.substring(1);
        Room.Client anchor = new Room.Client().into(room, anchorLogin);
        try {
            Host.signIn("13900000002", "123456");
            String nick = Room.enter().getNickName();

            // opening the room asks for its password
            ActivityController<WatchLiveActivity> screen = watch(room);
            // The password screen is started from the intent WatchLiveActivity sent, and its
            // result is handed back by hand through receiveResult.
            Intent ask = Host.nextIntent(screen.get(), 8000);
            PasswordEntryActivity verify = (PasswordEntryActivity) Host.start(ask);
            type(verify, wrong);
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            // A wrong password only shows a toast and leaves the screen open, so the same screen
            // takes the right password next.
            assertFalse(verify.isFinishing());
            type(verify, pwd);
            assertTrue(verify.isFinishing());
            shadowOf(screen.get()).receiveResult(ask, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));
            screen.pause().stop().destroy();

            // the password alone finds the room (the game list's entry)
            anchor.got.clear();
            // Built with no extras, the screen looks a room up by password alone.
            PasswordEntryActivity request = Robolectric.buildActivity(PasswordEntryActivity.class).setup().get();
            type(request, wrong);
            assertTrue(Host.until(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()), 8000));
            type(request, pwd);
            // it opens the room without asking again: the viewer comes in
            WatchLiveActivity inside = Host.next(request, WatchLiveActivity.class, 8000);
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));
            inside.disconnectFromService();
        } finally {
            anchor.closeBlocking();
        }
    }

    /** Clicks the anchor's avatar: the anchor's user card. */
    private static UserInfoDialog anchorCard(WatchLiveActivity watch, String anchorNick) {
        watch.findViewById(R.id.iv_avatar).performClick();
        UserInfoDialog card = (UserInfoDialog) Host.dialog();
        // The card fills in after it opens, so the test waits for the anchor's name before
        // returning it.
        assertTrue(Host.until(() -> anchorNick.equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()), 8000));
        return card;
    }

    @Test
    public void anchorCardFollowsReportsAndGivesImpression() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        String anchorNick = anchorLogin.getJSONObject("user").getString("nickname");
        String room = Room.startShow(anchorLogin, "").getString("roomnumber");
        Room.Client anchor = new Room.Client().into(room, anchorLogin);
        ActivityController<WatchLiveActivity> screen = null;
        try {
            // A new user starts out not following the anchor and with no impression given, so the
            // first follow and the tag check hold on every run.
            JSONObject login = Room.fresh();
            Room.signIn(login);
            String nick = Room.enter().getNickName();
            screen = watch(room);
            WatchLiveActivity watch = screen.get();
            assertTrue(Host.until(() -> anchor.find("welcome", nick) != null, 10000));
            // The viewer's token is added so that isfav answers for this viewer.
            String info = "iumobile/apis/index.php?action=get_room_info&roomnumber=" + room + "&token=" + login.getString("token");

            UserInfoDialog card = anchorCard(watch, anchorNick);
            TextView follow = (TextView) card.findViewById(R.id.tv_follow);
            assertEquals("关注", follow.getText().toString());
            follow.performClick();
            // The label switches before the server answers, and isfav confirms the server side
            // afterwards.
            assertEquals("已关注", follow.getText().toString());
            assertTrue(Host.until(() -> "1".equals(Room.get(info).getString("isfav")), 8000));
            // Following also broadcasts to the room a sendGiftResult that holds the viewer's name
            // followed by 关注了主播.
            assertTrue(Host.until(() -> anchor.find("sendGiftResult", nick + " 关注了主播") != null, 8000));
            follow.performClick();
            assertTrue(Host.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
            assertEquals("0", Room.get(info).getString("isfav"));

            // On the anchor's card as a viewer sees it, tv_guanli reads 举报, and tapping it reports
            // the anchor.
            assertEquals("举报", ((TextView) card.findViewById(R.id.tv_guanli)).getText().toString());
            card.findViewById(R.id.tv_guanli).performClick();
            assertTrue(Host.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

            // an impression for the anchor: the card shows it next time
            card.findViewById(R.id.iv_addtag).performClick();
            // iv_addtag opens AddZhuboTagActivity, where the tag is picked from the loaded tags by
            // its exact text.
            AddZhuboTagActivity tags = Host.next(watch, AddZhuboTagActivity.class, 3000);
            View tagsLL = tags.findViewById(R.id.tagsLL);
            assertTrue(Host.until(() -> Room.texts(tagsLL).contains("声音好听"), 8000));
            clickText(tagsLL, "声音好听");
            tags.findViewById(R.id.tv_ok).performClick();
            assertTrue(Host.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
            card.findViewById(R.id.iv_close).performClick();
            // A new card is opened so the tag list is loaded again from the server.
            UserInfoDialog again = anchorCard(watch, anchorNick);
            assertTrue(Host.until(() -> Room.texts(again.findViewById(R.id.tagsLL)).contains("声音好听"), 8000));
        } finally {
            if (screen != null) {
                screen.get().disconnectFromService();
            }
            anchor.closeBlocking();
        }
    }

    @Test
    public void topBarFollowsTheShareNamesTheAnchorAndAGameTakesTheBottom() throws Exception {
        Host.grantAll();
        JSONObject anchorLogin = Room.login("13900000001");
        String anchorNick = anchorLogin.getJSONObject("user").getString("nickname");
        // "&title=dice" sets the show title that the share text must end with.
        String room = Room.startShow(anchorLogin, "&title=dice").getString("roomnumber");
        JSONObject login = Room.fresh();
        Room.signIn(login);
        Room.enter();
        // No anchor socket joins in this test, so the checks rely on the screen and the API alone.
        WatchLiveActivity watch = watch(room).get();
        try {
            // the top bar's 关注 beside the anchor's name follows and hides
            View follow = watch.findViewById(R.id.tv_follow);
            assertTrue(Host.until(() -> Host.shows(watch.findViewById(R.id.zhuboinfoLL), anchorNick), 8000));
            // A short pause lets the top bar settle before the follow button's state is read.
            Host.pass(1000);
            assertTrue(follow.isShown() && "关注".contentEquals(((TextView) follow).getText()));
            follow.performClick();
            String info = "iumobile/apis/index.php?action=get_room_info&roomnumber=" + room + "&token=" + login.getString("token");
            assertTrue(Host.until(() -> "1".equals(Room.get(info).getString("isfav")), 8000));
            // The button hides (GONE) instead of switching to a followed label.
            assertTrue(Host.until(() -> follow.getVisibility() == View.GONE, 3000));

            // the share names the anchor and the show, with the room's link
            watch.findViewById(R.id.iv_share).performClick();
            Dialog share = Host.dialog();
            assertTrue(share instanceof ShareOptionDialog);
            // The share dialog's private title, text and target fields are read by reflection.
            assertEquals(anchorNick + "的直播间", ReflectionHelpers.getField(share, "title"));
            assertEquals(anchorNick + "正在直播：dice", ReflectionHelpers.getField(share, "text"));
            assertTrue(((String) ReflectionHelpers.getField(share, "target")).endsWith("/share/live/" + room));
            share.dismiss();

            // 猜大小 from the function sheet: its page lies under the room, whose buttons stay on screen
            watch.findViewById(R.id.iv_function).performClick();
            Host.dialog().findViewById(R.id.gameLL).performClick();
            RecyclerView games = (RecyclerView) Host.dialog().findViewById(R.id.rv_gamelist);
            assertTrue(Host.until(() -> Host.find(games, "猜大小") != null, 8000));
            // Picking 猜大小 opens the game in gameFL.
            Host.click(Host.find(games, "猜大小"));
            View game = watch.findViewById(R.id.gameFL);
            assertTrue(Host.until(() -> game.isShown() && game.getHeight() > 0, 5000));
            Host.pass(500);
            int[] at = new int[2];
            watch.findViewById(R.id.iv_room_gift).getLocationOnScreen(at);
            int screenHeight = watch.getWindow().getDecorView().getHeight();
            // The game must take less than half the window's height.
            assertTrue(game.getHeight() < screenHeight / 2);
            // The gift button's top must lie above the game's area. With a 1920-pixel window and
            // an 800-pixel game, it must be under 1120.
            assertTrue(at[1] >= 0 && at[1] < screenHeight - game.getHeight());
        } finally {
            watch.disconnectFromService();
        }
    }

    /** Clicks the view in the tree whose text is exactly `text`. */
    private static void clickText(View root, String text) {
        // The text must match exactly, so a longer label that only contains the text is not
        // clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The loop keeps going after a match, so every view in the tree with exactly this
                // text is clicked, not only the first.
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}

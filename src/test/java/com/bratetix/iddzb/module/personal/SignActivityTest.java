/*
 * The first test checks a sign-in made from the personal tab: today's cell is marked, the button
 * becomes disabled, the day count rises, the reward reaches the stored balance, and the state
 * still shows on a new screen. The second test checks that a sign-in already made through the API
 * makes the screen's attempt be refused, and that the reward is paid only once.
 */
package com.bratetix.iddzb.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Daily sign-in: once a day, marked in the month, the run of days counted, the reward in the balance. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * This returns the text of the TextView with that id in the activity. The cast fails if the id
     * names another kind of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signingFromThePersonalTabMarksTodayClosesTheButtonAndPaysTheReward() throws Exception {
        Host.signUp(Host.newMobile(), "abc123");
        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Host.item finds the row in the function list whose tv_name is "我的签到".
        Host.item((RecyclerView) Host.personal(main).findViewById(R.id.rv_function), R.id.tv_name, "我的签到").performClick();
        SignActivity sign = Host.next(main, SignActivity.class, 5000);

        // The rule link becoming visible is used as the sign that the sign-in data has loaded.
        assertTrue(Host.until(() -> sign.findViewById(R.id.tv_rule).getVisibility() == View.VISIBLE, 8000));
        assertEquals("已连续签到0天", text(sign, R.id.tv_continue));
        assertEquals("签到", text(sign, R.id.tv_sign));
        sign.findViewById(R.id.tv_sign).performClick();
        // The toast text holds the reward of 10 coins that the balance check below expects.
        assertTrue(Host.until(() -> "签到成功，获得10金币".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("今日已签到", text(sign, R.id.tv_sign));
        // After signing in, the button is disabled as well as relabelled.
        assertFalse(sign.findViewById(R.id.tv_sign).isEnabled());
        assertEquals("已连续签到1天", text(sign, R.id.tv_continue));
        // The day of the month as plain text, for example "7" on the seventh, matches that day's
        // cell label.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        View cell = Host.item((RecyclerView) sign.findViewById(R.id.rv_days), R.id.tv_day, today);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_signed).getVisibility());
        // the reward reaches the stored user
        assertTrue(Host.until(() -> "10".equals(App.getApp().getUserInfo().getBalance()), 8000));

        // opened again, today stays signed
        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        // A new screen reads the state from the server, so today must still show as signed.
        assertTrue(Host.until(() -> "今日已签到".equals(text(again, R.id.tv_sign)), 8000));

        sign.findViewById(R.id.tv_rule).performClick();
        Intent rules = Host.nextIntent(sign, 3000);
        // The rules page is checked only by how its URL ends, since the host comes from the
        // config.
        assertTrue(rules.getStringExtra("url").endsWith("v2/usersign/rule"));
    }

    @Test
    public void aSecondSignTheSameDayIsRefusedAndShown() throws Exception {
        // The UserInfo returned by signUp supplies the token for the direct API calls.
        UserInfo user = Host.signUp(Host.newMobile(), "abc123");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(Host.until(() -> sign.findViewById(R.id.tv_rule).getVisibility() == View.VISIBLE, 8000));
        // signed meanwhile on another device
        Host.api("v2/usersign?token=" + user.getToken());
        // The screen still offers the button, but the server has already recorded today's sign-in.
        sign.findViewById(R.id.tv_sign).performClick();
        assertTrue(Host.until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The balance read from the server stays at 10, so the refused second sign-in paid
        // nothing.
        assertTrue(Host.until(() -> "10".equals(Host.api("v2/users?token=" + user.getToken()).getString("balance")), 8000));
    }
}

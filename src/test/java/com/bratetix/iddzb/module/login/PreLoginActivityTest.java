/*
 * Runs third-party sign-in from PreLoginActivity, with the account's uid and name taken from the
 * umeng.* system properties. The first test signs in through the WeChat button, checks the stored
 * login type and waits for the personal page to show the nick. The second leaves the properties
 * unset and expects nothing to start and no user to be stored.
 */
package com.bratetix.iddzb.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Third-party sign-in through the Umeng stand-in and v2/users/oauth. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginActivityTest {

    /**
     * Clears the properties after each test so a test run later, such as the no-account one, does
     * not pick up earlier values.
     */
    @After
    public void clearAccount() {
        System.clearProperty("umeng.uid");
        System.clearProperty("umeng.name");
    }

    @Test
    public void weChatSignInMakesTheAccountAndReachesMain() throws Exception {
        // nanoTime makes the nick and uid differ between runs, so each run creates a new account;
        // the modulo keeps the nick short.
        String nick = "微信" + (System.nanoTime() % 100000);
        System.setProperty("umeng.uid", "wx" + System.nanoTime());
        System.setProperty("umeng.name", nick);
        Host.grantAll();
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_weichat).performClick();
        MainActivity main = Host.next(pre, MainActivity.class, 8000);
        // getLoginType returns a string code, and this sign-in path must leave it at "4".
        assertEquals("4", App.getApp().getLoginType());
        // the personal centre shows the account the server made from the sign-in's name
        View personal = Host.personal(main);
        // A short pause lets the personal page bind its views before tv_nick is read.
        Host.pass(100);
        TextView shown = (TextView) personal.findViewById(R.id.tv_nick);
        assertTrue(Host.until(() -> nick.equals(shown.getText().toString()), 8000));
    }

    @Test
    public void signInWithNoAccountIsCancelled() throws Exception {
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_qq).performClick();
        // nextIntent returns null when nothing is started within 2000 ms.
        assertNull(Host.nextIntent(pre, 2000));
        assertNull(App.getApp().getUserInfo());
    }
}

/*
 * Drives the settings screens under Robolectric with accounts and SMS codes obtained through Host.
 * The first test signs in by the WeChat button, binds a fresh mobile and logs out. The second
 * opens the about page and its update check. The third tries to bind a number that already belongs
 * to another account. Each test reaches its screens by clicks and follows each transition with
 * Host.next, so the steps run in the order a user would take them. The uid system property set by
 * the first test is cleared after every test.
 */
package com.bratetix.iddzb.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.UpDateTip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, bind mobile, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Runs after every test, including tests that never set the property; clearing an absent
     * property does nothing.
     */
    @After
    public void clearAccount() {
        System.clearProperty("umeng.uid");
    }

    /**
     * Reads a TextView's text as a String; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the EditText's content as if typed, ahead of the click that reads it.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void weChatUserBindsAMobileThenLogsOut() throws Exception {
        // A per-run uid made of the wx prefix plus the nano clock gives a sign-in with no number
        // bound yet, which the unbound check below depends on.
        System.setProperty("umeng.uid", "wx" + System.nanoTime());
        Host.grantAll();
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_weichat).performClick();
        // Host.next takes the screen that fired the click and the activity expected next, so these
        // steps must keep their order.
        MainActivity main = Host.next(pre, MainActivity.class, 8000);
        Host.personal(main).findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = Host.next(main, SettingActivity.class, 5000);
        // A fresh account shows the unbound label in the mobile row.
        assertEquals("未绑定", text(setting, R.id.tv_bindmobile));

        // A new number each run keeps the bind from being refused as another account's number, the
        // case the last test covers.
        String mobile = Host.newMobile();
        setting.findViewById(R.id.bindmobileLL).performClick();
        BindMobileActivity bind = Host.next(setting, BindMobileActivity.class, 5000);
        type(bind, R.id.et_mobile, mobile);
        bind.findViewById(R.id.tv_sendcode).performClick();
        // The send button disabling itself is taken as the sign that the code request went out,
        // and only then is the code fetched.
        assertTrue(Host.until(() -> !bind.findViewById(R.id.tv_sendcode).isEnabled(), 8000));
        type(bind, R.id.et_code, Host.smsCode(mobile));
        bind.findViewById(R.id.tv_bind).performClick();
        // The bind screen finishing is the success signal, so the toast and the settings row are
        // checked only after it.
        assertTrue(Host.until(bind::isFinishing, 8000));
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        // The settings screen, not rebuilt, now shows the bound number in place of the unbound
        // label.
        assertEquals(mobile, text(setting, R.id.tv_bindmobile));
        // A second tap on the now-bound row is answered with a toast.
        setting.findViewById(R.id.bindmobileLL).performClick();
        assertEquals("已绑定手机号", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.tv_logout).performClick();
        // Log-out goes through a ConfirmDialog and happens only on its confirm button.
        Dialog confirm = Host.dialog();
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Logging out opens the pre-login screen, finishes the main screen behind it and clears
        // the stored user.
        PreLoginActivity back = Host.next(setting, PreLoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertNull(App.getApp().getUserInfo());
        // The pre-login screen must start no further activity within the limit.
        assertNull(Host.nextIntent(back, 1000));
    }

    @Test
    public void aboutListsThePagesAndChecksForAnUpdate() throws Exception {
        // Signs up a fresh account so the settings screen is built with a current user.
        Host.signUp(Host.newMobile(), "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.aboutLL).performClick();
        AboutActivity about = Host.next(setting, AboutActivity.class, 5000);
        LinearLayout pages = (LinearLayout) about.findViewById(R.id.detailLL);
        // The about page fills detailLL with its rows; any row at all passes.
        assertTrue(Host.until(() -> pages.getChildCount() > 0, 8000));
        about.findViewById(R.id.check).performClick();
        // the stand-in offers a newer version than the app's
        assertTrue(Host.until(() -> Host.dialog() instanceof UpDateTip, 8000));
    }

    @Test
    public void aNumberOfAnotherAccountIsNotBound() throws Exception {
        // The number is first taken by its own account, and the second sign-up makes a different
        // account the current user, which then tries to bind it.
        String taken = Host.newMobile();
        Host.signUp(taken, "abc123");
        Host.signUp(Host.newMobile(), "abc123");
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        type(bind, R.id.et_mobile, taken);
        bind.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(Host.until(() -> !bind.findViewById(R.id.tv_sendcode).isEnabled(), 8000));
        type(bind, R.id.et_code, Host.smsCode(taken));
        bind.findViewById(R.id.tv_bind).performClick();
        // The refusal shows only as a toast, so the toast text is compared on each check rather
        // than read once.
        assertTrue(Host.until(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // A refused bind leaves the screen open for another number.
        assertFalse(bind.isFinishing());
    }
}

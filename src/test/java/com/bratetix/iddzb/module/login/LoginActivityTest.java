/*
 * Covers phone sign-in from LoginActivity. The success path types a number and a password, waits
 * for MainActivity, checks that neither sign-in screen stays open and that no recorded URL carries
 * the password, then creates the chat service that main started and expects main to survive it.
 * The failure path expects a toast, an open screen and no stored user.
 */
package com.bratetix.iddzb.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.message.XmppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneAndPasswordSignInReachesMain() throws Exception {
        Host.grantAll();
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_phone).performClick();
        LoginActivity login = Host.next(pre, LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13900000002");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        // The URL list is fetched before the click and read after sign-in, so the check depends on
        // it holding the requests made in between.
        List<String> urls = Host.urls();
        login.findViewById(R.id.tv_login).performClick();
        // MainActivity is started from pre's context, so Host.next watches pre rather than login.
        MainActivity main = Host.next(pre, MainActivity.class, 8000);
        // the password goes in the request's body, never in a URL
        assertFalse(urls.toString(), urls.toString().contains("password="));
        assertTrue(login.isFinishing());
        assertTrue(pre.isFinishing());
        // the chat service that MainActivity starts
        Intent chat = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(XmppService.class.getName(), chat.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is built from the
        // caught intent and created by hand; the 3000 ms pause lets it connect or fail while main
        // must stay open.
        Robolectric.buildService(XmppService.class, chat).create();
        Host.pass(3000);
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndShown() throws Exception {
        // Built directly, with no grantAll and no PreLoginActivity: the refusal path needs
        // neither.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13900000002");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("654321");
        login.findViewById(R.id.tv_login).performClick();
        // The server's refusal reaches the user only as the latest toast, polled for up to 8000
        // ms.
        assertTrue(Host.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(login.isFinishing());
        // No user may be stored after a refused sign-in.
        assertNull(App.getApp().getUserInfo());
    }
}

/*
 * Resets a password through PwdActivity and then proves the change by signing in. A fresh number
 * is registered with old123 and signed out, the flow goes from pre-login through login to the
 * reset screen, and the SMS code sent for the number is typed with new456. The same login screen
 * then refuses the old password and accepts the new one.
 */
package com.bratetix.iddzb.module.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reset the password with an SMS code, then sign in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PwdActivityTest {

    /**
     * Sets an EditText's text by view id; a view of another type fails the test with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        String mobile = Host.newMobile();
        Host.signUp(mobile, "old123");
        // signUp leaves the new account signed in, so it is cleared to start the app signed out.
        App.getApp().setUserInfo(null);
        Host.grantAll();
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_phone).performClick();
        LoginActivity login = Host.next(pre, LoginActivity.class, 5000);
        login.findViewById(R.id.tv_forget).performClick();
        PwdActivity pwd = Host.next(login, PwdActivity.class, 5000);
        type(pwd, R.id.et_mobile, mobile);
        pwd.findViewById(R.id.tv_sendcode).performClick();
        // The send button turns disabled once the code is sent, and only then is the code read.
        assertTrue(Host.until(() -> !pwd.findViewById(R.id.tv_sendcode).isEnabled(), 8000));
        type(pwd, R.id.et_code, Host.smsCode(mobile));
        type(pwd, R.id.et_pwd, "new456");
        // Fetched before submit and checked after the screen closes, so it covers the reset
        // request.
        List<String> urls = Host.urls();
        pwd.findViewById(R.id.tv_submit).performClick();
        // Polls the screen's isFinishing through a method reference for up to 8000 ms.
        assertTrue(Host.until(pwd::isFinishing, 8000));
        // the new password and the SMS code go in the request's body, never in a URL
        assertFalse(urls.toString(), urls.stream().anyMatch(u -> u.contains("password=") || u.contains("code=")));
        assertTrue("密码重置成功".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, "old123");
        login.findViewById(R.id.tv_login).performClick();
        // The old password must now be refused, leaving the login screen open.
        assertTrue(Host.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(login.isFinishing());
        type(login, R.id.et_pwd, "new456");
        login.findViewById(R.id.tv_login).performClick();
        // MainActivity is started from pre's context, as in the plain sign-in test.
        Host.next(pre, MainActivity.class, 8000);
        assertTrue(login.isFinishing());
    }
}

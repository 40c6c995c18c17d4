/*
 * Covers registration with an SMS code. The success path goes from pre-login to login, catches the
 * intent for the register screen and starts it by hand, sends and types the code, and registers.
 * It then checks the URLs, the OK result, and that login closes once that result is fed back to
 * it. The failure path tries a code that cannot match, then a number that is already registered,
 * and expects a toast and no stored user each time.
 */
package com.bratetix.iddzb.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/** Register with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * Sets an EditText's text by view id; a view of another type fails the test with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithSmsCodeSignsIn() throws Exception {
        String mobile = Host.newMobile();
        Host.grantAll();
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        pre.findViewById(R.id.login_iv_phone).performClick();
        LoginActivity login = Host.next(pre, LoginActivity.class, 5000);
        login.findViewById(R.id.tv_regist).performClick();
        // The register intent is caught instead of followed, so it can be started with Host.start
        // and reused as the request when the result is handed to login.
        Intent toRegist = Host.nextIntent(login, 5000);
        RegistActivity regist = (RegistActivity) Host.start(toRegist);
        type(regist, R.id.et_mobile, mobile);
        regist.findViewById(R.id.tv_sendcode).performClick();
        // the send button counts down once the code is sent
        TextView send = (TextView) regist.findViewById(R.id.tv_sendcode);
        // A disabled send button means the code went out, and only then is it read.
        assertTrue(Host.until(() -> !send.isEnabled(), 8000));
        String code = Host.smsCode(mobile);
        assertNotNull(code);
        type(regist, R.id.et_code, code);
        type(regist, R.id.et_pwd, "abc123");
        List<String> urls = Host.urls();
        regist.findViewById(R.id.tv_regist).performClick();
        Host.next(pre, MainActivity.class, 8000);
        // the password and the SMS code go in the request's body, never in a URL
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains("v2/users/oauth")));
        // && binds tighter than ||, so a URL fails the check if it has password= anywhere, or has
        // both v2/users/oauth and token=.
        assertFalse(urls.toString(), urls.stream().anyMatch(u -> u.contains("password=") || u.contains("v2/users/oauth") && u.contains("token=")));
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
        // Robolectric does not pass results between activities by itself, so the OK result is
        // given to login by hand, and that is what closes it.
        shadowOf(login).receiveResult(toRegist, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertNotNull(App.getApp().getUserInfo().getToken());
    }

    @Test
    public void wrongCodeAndRegisteredNumberAreRefused() throws Exception {
        String mobile = Host.newMobile();
        // Built directly, outside the login flow: refusals need no parent screen.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.et_mobile, mobile);
        regist.findViewById(R.id.tv_sendcode).performClick();
        // Waits for a code to exist rather than for the button, since the code is read on the next
        // line.
        assertTrue(Host.until(() -> Host.smsCode(mobile) != null, 8000));
        // Picks a code sure to differ from the real one: if the sent code is 000000 the test types
        // 000001, and otherwise 000000.
        String wrong = Host.smsCode(mobile).equals("000000") ? "000001" : "000000";
        type(regist, R.id.et_code, wrong);
        type(regist, R.id.et_pwd, "abc123");
        regist.findViewById(R.id.tv_regist).performClick();
        assertTrue(Host.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(regist.isFinishing());
        assertNull(App.getApp().getUserInfo());

        // the number registered already: no second code, no second account
        Host.signUp(mobile, "abc123");
        App.getApp().setUserInfo(null);
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(again, R.id.et_mobile, mobile);
        again.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(Host.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Even with a code typed for this number, a second registration must be refused.
        type(again, R.id.et_code, Host.smsCode(mobile));
        type(again, R.id.et_pwd, "abc123");
        // Resetting drops the earlier toast with the same text, so the wait below only passes on a
        // new toast from the register click.
        ShadowToast.reset();
        again.findViewById(R.id.tv_regist).performClick();
        assertTrue(Host.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertNull(App.getApp().getUserInfo());
    }
}

/*
 * A second new user names the first as referrer by saving the first's unique id through the user
 * save API, and then the first user signs in. The promotion screen must show the first user's id
 * as its code. On the earnings screen, the commission record button in XingtanPointFragment opens
 * MyYongjinRecordActivity, which must list the referred user alone. Among the recorded request
 * URLs, one for v2/tuiguang_shouyi must carry the first user's id as userid.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.personal.exchange.WithDraw3Activity;
import com.bratetix.iddzb.module.personal.exchange.XingtanPointFragment;
import com.bratetix.iddzb.pojo.login.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Promotion: the promotion code, and the users one brought in with their commission records. */
@RunWith(RobolectricTestRunner.class)
public class MyTuiGuangActivityTest {


    @Test
    public void aUserWhoNamedMeAsReferrerShowsInMyPromotionRecords() throws Exception {
        String myMobile = Host.newMobile();
        LoginResponse.User me = Host.register(myMobile, "123456");
        String mobile = Host.newMobile();
        LoginResponse.User brought = Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        // The token is the referred user's, so this call saves the referrer on that user's
        // profile.
        Host.api("v2/users/save?tuijianren=" + me.getUnique_id() + "&token=" + App.getApp().getUserInfo().getToken());
        Host.signIn(myMobile, "123456");

        MyTuiGuangActivity promotion = Robolectric.buildActivity(MyTuiGuangActivity.class).setup().get();
        // The code is the id, not the unique id that named the referrer above.
        assertEquals(me.getId(), ((TextView) promotion.findViewById(R.id.tv_code)).getText().toString());

        // the records: from the earnings' commission page
        WithDraw3Activity earnings = Robolectric.buildActivity(WithDraw3Activity.class).setup().get();
        View commission = null;
        // The fragment is found by type; if none matches, commission stays null and the assertion
        // below fails.
        for (Fragment f : earnings.getSupportFragmentManager().getFragments()) {
            if (f instanceof XingtanPointFragment) {
                commission = f.getView();
            }
        }
        assertNotNull(commission);
        // The list is read again inside the later wait, so requests made after the click can still
        // be found. The match there needs & after the id, so that userid=12 does not also accept
        // userid=123.
        List<String> urls = Host.urls();
        commission.findViewById(R.id.iv_yonjinrecord).performClick();
        MyYongjinRecordActivity records = Host.next(earnings, MyYongjinRecordActivity.class, 5000);
        RecyclerView users = (RecyclerView) records.findViewById(R.id.rv_users);
        assertTrue(Host.until(() -> users.getAdapter().getItemCount() == 1, 8000));
        assertNotNull(Host.item(users, R.id.tv_nick, brought.getNickname()));
        // the commission records are asked for as mine
        assertTrue(urls.toString(), Host.until(() -> urls.stream().anyMatch(u -> u.contains("v2/tuiguang_shouyi") && u.contains("userid=" + me.getId() + "&")), 8000));
    }
}

/*
 * Checks that a member's star-sign search narrows the results. A fresh account is made a member by
 * a purchase call that a fixed account sends with the new user's id, and two more users are given
 * birthdays in different signs. The member then picks one sign on StarMatchActivity and submits
 * the search. Host.result hands the star screen's result back to the search screen before the
 * submit.
 */
package com.bratetix.iddzb.module.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's search by star sign (StarMatchActivity). */
@RunWith(RobolectricTestRunner.class)
public class StarMatchActivityTest {

    @Test
    public void memberFindsUsersOfTheChosenSign() throws Exception {
        String member = Host.newMobile();
        String memberId = Host.register(member, "123456", "会员" + System.nanoTime() % 100000);
        // The purchase call is sent as the fixed account, with bb_id set to the new member's id.
        Host.api("13900000002", "123456", "v2/vip/buy/1?bb_id=" + memberId);
        String aries = Host.newMobile();
        String nick = "白羊" + System.nanoTime() % 100000;
        Host.register(aries, "123456", nick);
        // 1 April lies in Aries and 1 August in Leo, so only this user should match the chosen
        // sign.
        Host.api(aries, "123456", "v2/users/save?birthday=1995-04-01");
        String leo = Host.newMobile();
        String other = "狮子" + System.nanoTime() % 100000;
        Host.register(leo, "123456", other);
        Host.api(leo, "123456", "v2/users/save?birthday=1995-08-01");

        Host.grantAll();
        Host.signIn(member, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen must first load a user whose vip field is above zero; without it the
        // star filter takes the non-member path that SearchActivityTest covers.
        assertTrue(Host.until(() -> App.getApp().getUserInfo().getVip_util() > 0, 30000));
        main.findViewById(R.id.searchRL).performClick();
        SearchActivity search = Host.next(main, SearchActivity.class, 5000);
        search.findViewById(R.id.tv_star).performClick();
        StarMatchActivity stars = Host.next(search, StarMatchActivity.class, 5000);
        Host.click(Host.find(stars.getWindow().getDecorView(), "白羊座"));
        // Passes the star screen's result back to the search screen, which the submit then uses.
        Host.result(search, stars);
        search.findViewById(R.id.tv_submit).performClick();
        SearchResultActivity found = Host.next(search, SearchResultActivity.class, 5000);
        assertTrue(Host.until(() -> Host.shows(found.findViewById(R.id.framelayout), nick), 30000));
        // Once the match has shown, the user of the other sign must be absent.
        assertFalse(Host.shows(found.findViewById(R.id.framelayout), other));
    }
}

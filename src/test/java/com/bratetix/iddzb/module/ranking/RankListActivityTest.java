/*
 * Has a viewer account send one gift into a show that the fixed anchor account starts through the
 * API, then signs that viewer in and builds RankListActivity. It finds the view of the
 * WeekListFragment among the activity's fragments and checks that the giver's name is listed.
 * After a tap on the receive tab, the anchor's name must replace it.
 */
package com.bratetix.iddzb.module.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The week's lists of RankListActivity (no screen starts it): top givers and top receivers. */
@RunWith(RobolectricTestRunner.class)
public class RankListActivityTest {

    @Test
    public void weekListsRankTheGiftsSent() throws Exception {
        String room = Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow").get("roomnumber").getAsString();
        assertEquals("sendGiftResult", Host.gift("13900000002", "123456", room, "2", 1));
        Host.signIn("13900000002", "123456");
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        View week = null;
        // Keeps the view of the last WeekListFragment found; week stays null if the manager holds
        // none.
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            week = f instanceof WeekListFragment ? f.getView() : week;
        }
        // The lambdas below need an effectively final copy of week.
        View weekList = week;
        assertTrue(Host.until(() -> Host.shows(weekList, "观众小王"), 30000));
        weekList.findViewById(R.id.tv_receive).performClick();
        assertTrue(Host.until(() -> Host.shows(weekList, "主播小美") && !Host.shows(weekList, "观众小王"), 30000));
    }
}

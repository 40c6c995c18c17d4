/*
 * Checks the contribution list opened from the personal tab. A fixed anchor account starts a show,
 * and a fixed viewer account sends gifts into that room. The anchor then signs in, opens the list
 * and must find its own header, with the viewer among the givers.
 */
package com.bratetix.iddzb.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contribution list of the personal tab: who gave the signed-in anchor most. */
@RunWith(RobolectricTestRunner.class)
public class ContributionListActivityTest {

    @Test
    public void anchorSeesWhoGaveGifts() throws Exception {
        Host.grantAll();
        // Starting the show returns the room number that the gift call needs.
        String room = Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow").get("roomnumber").getAsString();
        // Host.gift returns the reply's type, which must be sendGiftResult before the list is
        // checked.
        assertEquals("sendGiftResult", Host.gift("13900000002", "123456", room, "1", 2));
        Host.signIn("13900000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list opens from the personal view of a main screen built for the signed-in anchor.
        Host.personal(main).findViewById(R.id.contributionLL).performClick();
        ContributionListActivity list = Host.next(main, ContributionListActivity.class, 5000);
        View screen = list.getWindow().getDecorView();
        // the anchor's own header, and the viewer in the month's list
        assertTrue(Host.until(() -> Host.find(screen, "主播小美") != null, 30000));
        // The viewer's name is searched only inside cb_banner.
        assertTrue(Host.until(() -> Host.shows(list.findViewById(R.id.cb_banner), "观众小王"), 30000));
    }
}

/*
 * The anchor starts a show, the viewer sends gift 1 three times into its room, and the viewer then
 * opens the rankings from the main screen. The receivers' list must name the anchor, the spenders'
 * list must name the viewer, and the gift list must show 鲜花 along with the viewer. Each check
 * waits, because the rankings come back from the server.
 */
package com.bratetix.iddzb.module.ranking;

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

/** The rankings from the live tab, computed from the gifts really sent. */
@RunWith(RobolectricTestRunner.class)
public class NewRankListActivityTest {

    @Test
    public void giftSentRanksItsReceiverAndSender() throws Exception {
        Host.grantAll();
        // The room number comes from the startshow reply and is where the gift is sent.
        String room = Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow").get("roomnumber").getAsString();
        // The gift call must answer sendGiftResult for the three sends of gift 1 to count.
        assertEquals("sendGiftResult", Host.gift("13900000002", "123456", room, "1", 3));
        Host.signIn("13900000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rankRL).performClick();
        NewRankListActivity rank = Host.next(main, NewRankListActivity.class, 5000);
        View screen = rank.getWindow().getDecorView();
        // receivers of the day
        assertTrue(Host.until(() -> Host.shows(screen, "主播小美"), 30000));
        // spenders
        rank.findViewById(R.id.tuhaoRL).performClick();
        // The spenders tab must show the viewer who sent the gifts.
        assertTrue(Host.until(() -> Host.shows(screen, "观众小王"), 30000));
        // the senders of the first gift, 鲜花
        rank.findViewById(R.id.giftRL).performClick();
        // Both texts must show together, so the sender is matched on the gift page itself.
        assertTrue(Host.until(() -> Host.shows(screen, "鲜花") && Host.shows(screen, "观众小王"), 30000));
    }
}

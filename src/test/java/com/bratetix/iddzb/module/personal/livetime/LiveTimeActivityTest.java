/*
 * Signs in as the anchor account and uses the show API to make two shows: one ended, and one left
 * live. It then opens the live statistics screen from the personal tab's function list and checks
 * the first two rows. The live show must come first, with a period that is still open. The ended
 * one must come second, with a closed period and a zero-minute duration. The finally block ends
 * the live show even when an assertion fails, so the next test does not find a show still running.
 */
package com.bratetix.iddzb.module.personal.livetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** Live statistics: the anchor's own shows, newest first, an ended one with its times, a live one counting. */
@RunWith(RobolectricTestRunner.class)
public class LiveTimeActivityTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theAnchorsEndedAndLiveShowsAreListedNewestFirst() throws Exception {
        Host.signIn("13900000001", "123456");
        // Every show API call appends only its action and parameters to this prefix, which carries
        // the token of the session just signed in.
        String show = "iumobile/apis/index.php?token=" + App.getApp().getUserInfo().getToken() + "&action=";
        // The nanoTime remainder, below 100000, makes the title differ from run to run, so the
        // rows matched are this run's. The live title extends it with 续 so the two rows can be
        // told apart.
        String ended = "统计" + System.nanoTime() % 100000;
        String live = ended + "续";
        // Any AssertionError from this call is ignored, so the test goes on whether or not a show
        // was left live.
        try {
            Host.api(show + "endshow"); // a show another test left live
        } catch (AssertionError notLive) {
        }
        Host.api(show + "startshow&title=" + URLEncoder.encode(ended, "UTF-8"));
        Host.api(show + "endshow");
        Host.api(show + "startshow&title=" + URLEncoder.encode(live, "UTF-8"));
        try {
            Host.grantAll();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.item((RecyclerView) Host.personal(main).findViewById(R.id.rv_function), R.id.tv_name, "直播统计").performClick();
            LiveTimeActivity stats = Host.next(main, LiveTimeActivity.class, 5000);

            RecyclerView list = (RecyclerView) stats.findViewById(R.id.rv_record);
            assertTrue(Host.until(() -> list.getAdapter().getItemCount() >= 2, 8000));
            View first = Host.item(list, 0);
            assertEquals(live, text(first, R.id.tv_title));
            // A live show has no end yet, so its period pairs the start time with 直播中 instead of a
            // second HH:mm.
            assertTrue(text(first, R.id.tv_period).matches("\\d\\d:\\d\\d - 直播中"));
            View second = Host.item(list, 1);
            assertEquals(ended, text(second, R.id.tv_title));
            assertTrue(text(second, R.id.tv_period).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
            // The ended show lasted only the moment between startshow and endshow, which the
            // screen shows as 0分钟.
            assertEquals("0分钟", text(second, R.id.tv_duration));
        } finally {
            Host.api(show + "endshow");
        }
    }
}

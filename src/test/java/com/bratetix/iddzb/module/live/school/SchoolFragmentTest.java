/*
 * Hosts SchoolFragment directly in MainActivity's framelayout and checks that its rv_newlist shows
 * a room started through the API, waiting up to 30000 ms for the network answer.
 */
package com.bratetix.iddzb.module.live.school;

import static org.junit.Assert.assertTrue;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school tab (no screen shows it: LiveFragment has no page for it), hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest {

    @Test
    public void listsTheNewestLiveRooms() throws Exception {
        Host.grantAll();
        Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow");
        Host.signIn("13900000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SchoolFragment school = new SchoolFragment();
        // commitNow runs the transaction at once, so school.getView() is non-null by the time
        // polling starts.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, school).commitNow();
        assertTrue(Host.until(() -> Host.shows(school.getView().findViewById(R.id.rv_newlist), "主播小美"), 30000));
    }
}

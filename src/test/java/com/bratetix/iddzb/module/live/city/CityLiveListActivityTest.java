/*
 * Feeds a location to the nearby list through four system properties, then opens
 * CityLiveListActivity and checks that it shows the anchor's room and the city name. The @After
 * method clears the properties so later tests in the same JVM see none of them.
 */
package com.bratetix.iddzb.module.live.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nearby: the live rooms of the city the map locates. */
@RunWith(RobolectricTestRunner.class)
public class CityLiveListActivityTest {

    /**
     * Runs after each test whether it passed or failed, so the location values do not leak into
     * other tests.
     */
    @After
    public void noLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
        System.clearProperty("location.citycode");
    }

    @Test
    public void listsTheLiveRoomsOfTheLocatedCity() throws Exception {
        // The properties are set before the activity is built, so they are in place from its first
        // lifecycle call.
        System.setProperty("location.latitude", "22.54");
        System.setProperty("location.longitude", "114.06");
        System.setProperty("location.city", "深圳市");
        System.setProperty("location.citycode", "0755");
        Host.grantAll();
        // The room is started in the same city as location.city, so the located city's list can
        // hold it.
        Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow&city=深圳市");
        Host.signIn("13900000002", "123456");
        CityLiveListActivity nearby = Robolectric.buildActivity(CityLiveListActivity.class).setup().get();
        assertTrue(Host.until(() -> Host.shows(nearby.findViewById(R.id.rv_livelist), "主播小美"), 30000));
        // tv_city must show the city name exactly as given in location.city.
        assertEquals("深圳市", ((TextView) nearby.findViewById(R.id.tv_city)).getText().toString());
    }
}

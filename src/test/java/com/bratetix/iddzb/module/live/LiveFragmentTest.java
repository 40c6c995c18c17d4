/*
 * Exercises the live tab of MainActivity against the server. One account starts a show through the
 * API, a second account follows it and signs into the app, and the test checks that the room shows
 * in the hot, followed, city and tag lists and then drops out of the hot list once the show ends.
 * The other two tests pick a city by search and pick one with location refused. The fragment
 * helper looks each page up among a FragmentManager's attached fragments, so every check reads the
 * instances that the tab clicks switch between.
 */
package com.bratetix.iddzb.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.db.city.CityAllTableManager;
import com.bratetix.iddzb.module.live.attention.AttentionFragment;
import com.bratetix.iddzb.module.live.city.CityLiveFragment;
import com.bratetix.iddzb.module.live.city.CitySelectedActivity;
import com.bratetix.iddzb.module.live.hot.HotFragment;
import com.bratetix.iddzb.module.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home lists of MainActivity's live tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    /**
     * ANCHOR starts and ends shows through the API, and VIEWER signs into the app; every call here
     * uses the password 123456, and NICK is the name each list must show for the anchor's room.
     */
    static final String ANCHOR = "13900000001";
    static final String VIEWER = "13900000002";
    static final String NICK = "主播小美";

    @Test
    public void liveRoomShowsInHotFollowedCityAndTagListsUntilItEnds() throws Exception {
        Host.grantAll();
        // The answer's roomnumber field is read on the next line; the city and cateid query
        // parameters are what the later city and tag checks depend on.
        JsonObject show = Host.api(ANCHOR, "123456", "iumobile/apis/index.php?action=startshow&city=深圳市&cateid=2");
        // The follow is made through the API before the app starts, so the followed list can have
        // the room on its first load.
        Host.api(VIEWER, "123456", "v2/follow/" + show.get("roomnumber").getAsString());
        Host.signIn(VIEWER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveFragment live = fragment(main.getSupportFragmentManager(), LiveFragment.class);
        // The tab pages are children of LiveFragment, so they are looked up in its child manager
        // and not in the activity's.
        FragmentManager tabs = live.getChildFragmentManager();

        HotFragment hot = fragment(tabs, HotFragment.class);
        // The limit is 30000 ms because the list fills from a network answer.
        assertTrue(Host.until(() -> Host.shows(hot.getView().findViewById(R.id.rv_livelist), NICK), 30000));
        assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.advLL).getVisibility());

        live.getView().findViewById(R.id.focusRL).performClick();
        // The page is looked up after the click, since it may only be attached once its tab is
        // chosen.
        AttentionFragment followed = fragment(tabs, AttentionFragment.class);
        assertTrue(Host.until(() -> Host.shows(followed.getView().findViewById(R.id.rv_livelist), NICK), 30000));

        live.getView().findViewById(R.id.newRL).performClick();
        CityLiveFragment city = fragment(tabs, CityLiveFragment.class);
        city.getView().findViewById(R.id.cityLL).performClick();
        // The city chooser is started from main's context, so Host.next watches main.
        CitySelectedActivity choice = Host.next(main, CitySelectedActivity.class, 5000);
        assertTrue(Host.until(() -> Host.find(choice.getWindow().getDecorView(), "深圳") != null, 30000));
        Host.click(Host.find(choice.getWindow().getDecorView(), "深圳"));
        // The city list is checked only after the chooser's result has been passed back to main.
        Host.result(main, choice);
        assertTrue(Host.until(() -> Host.shows(city.getView().findViewById(R.id.rv_livelist), NICK), 30000));

        live.getView().findViewById(R.id.hotRL).performClick();
        Host.click(Host.find(hot.getView().findViewById(R.id.rv_tags), "唱歌"));
        // The tag row in the hot page opens RoomListActivity from main, which must list the
        // anchor's room too.
        RoomListActivity tag = Host.next(main, RoomListActivity.class, 5000);
        assertTrue(Host.until(() -> Host.shows(tag.getWindow().getDecorView(), NICK), 30000));

        // the show ends: pulled down, the hot list drops the room
        Host.api(ANCHOR, "123456", "iumobile/apis/index.php?action=endshow");
        // The drag comes after endshow, so the refresh it triggers reads the ended show.
        Host.drag(hot.getView().findViewById(R.id.pullView), 600);
        assertTrue(Host.until(() -> !Host.shows(hot.getView().findViewById(R.id.rv_livelist), NICK), 30000));
    }

    @Test
    public void cityFoundBySearchListsItsLiveRooms() throws Exception {
        Host.grantAll();
        // Only the city parameter is sent here: the search test needs no tag.
        Host.api(ANCHOR, "123456", "iumobile/apis/index.php?action=startshow&city=深圳市");
        Host.signIn(VIEWER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveFragment live = fragment(main.getSupportFragmentManager(), LiveFragment.class);
        live.getView().findViewById(R.id.newRL).performClick();
        CityLiveFragment city = fragment(live.getChildFragmentManager(), CityLiveFragment.class);
        city.getView().findViewById(R.id.cityLL).performClick();
        CitySelectedActivity choice = Host.next(main, CitySelectedActivity.class, 5000);
        // Waiting for 北京市 shows the full city list has loaded before the search text is typed.
        assertTrue(Host.until(() -> Host.find(choice.getWindow().getDecorView(), "北京市") != null, 30000));
        ((EditText) choice.findViewById(R.id.et_search)).setText("shenzhen");
        // A 500 ms pause gives the search time to fill rv_search before a row is clicked.
        Host.pass(500);
        Host.click(Host.find(choice.findViewById(R.id.rv_search), "深圳市"));
        // The chooser's result intent carries the chosen city's id as a string under cityid.
        assertEquals("32", shadowOf(choice).getResultIntent().getStringExtra("cityid"));
        Host.result(main, choice);
        assertTrue(Host.until(() -> Host.shows(city.getView().findViewById(R.id.rv_livelist), NICK), 30000));
    }

    @Test
    public void citiesAreListedWhenLocationIsRefused() throws Exception {
        // No grantAll here, so the location request is still open and Host.deny can refuse it.
        Host.signIn(VIEWER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveFragment live = fragment(main.getSupportFragmentManager(), LiveFragment.class);
        live.getView().findViewById(R.id.newRL).performClick();
        Host.deny(main);
        // The city table must fill even without a location; isExit is polled for up to 30000 ms.
        assertTrue(Host.until(() -> CityAllTableManager.getInstance().isExit(), 30000));
        fragment(live.getChildFragmentManager(), CityLiveFragment.class).getView().findViewById(R.id.cityLL).performClick();
        CitySelectedActivity choice = Host.next(main, CitySelectedActivity.class, 5000);
        // The chooser asks again, is refused again, and must still list 北京市.
        Host.deny(choice);
        assertTrue(Host.until(() -> Host.find(choice.getWindow().getDecorView(), "北京市") != null, 30000));
    }

    /**
     * Returns the first fragment in fm's list that is an instance of cls; the cast holds because
     * isInstance was checked, and when none is attached, for example before its tab was first
     * clicked, an AssertionError fails the test.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}

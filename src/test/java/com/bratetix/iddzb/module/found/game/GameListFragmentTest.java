/*
 * Starts a live show for account 13900000001 with game id 1 directly through the HTTP API. Then,
 * as a new viewer, it opens the found tab's game list and taps play on the first of three cards.
 * The expected result is an intent to the watch screen carrying that show's room number. The show
 * is ended in the finally block, so a failed assert does not leave it running.
 */
package com.bratetix.iddzb.module.found.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.room.WatchLiveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The found tab's games: a game card leads to the room playing the game. */
@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {

    @Test
    public void gameCardOpensTheRoomPlayingIt() throws Exception {
        // the seeded anchor goes live playing game 1 (猜大小)
        Host.signIn("13900000001", "123456");
        // The token is read right after sign-in, while that account is current, because the
        // sign-up below replaces the current user.
        String anchorToken = App.getApp().getUserInfo().getToken();
        // The reply has to carry roomnumber, the value the play button is expected to pass on.
        JSONObject show = call("iumobile/apis/index.php?action=startshow&gameid=1&title=dice", anchorToken);
        try {
            String room = show.getString("roomnumber");
            Host.signUp(String.format("131%08d", System.nanoTime() % 100000000L), "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.foundLL).performClick();
            assertTrue(Host.until(() -> found(main) != null, 5000));
            found(main).getView().findViewById(R.id.tv_game).performClick();
            assertTrue(Host.until(() -> games(main) != null, 5000));
            RecyclerView cards = (RecyclerView) games(main).getView().findViewById(R.id.rv_games);
            // Exactly three cards have to load, and the first is expected to be game 1, the game
            // now being played.
            assertTrue(Host.until(() -> cards.getChildCount() == 3, 8000));
            // The tap is checked through the next started intent, by its target class and its
            // roomnumber extra.
            cards.getChildAt(0).findViewById(R.id.tv_play).performClick();
            Intent watch = Host.nextIntent(main, 5000);
            assertEquals(WatchLiveActivity.class.getName(), watch.getComponent().getClassName());
            assertEquals(room, watch.getStringExtra("roomnumber"));
        } finally {
            call("iumobile/apis/index.php?action=endshow", anchorToken);
        }
    }

    /**
     * Makes a blocking GET with a new OkHttpClient and parses the body as JSON; the path has to
     * already contain a query string, because the token is added with "&".
     */
    private static JSONObject call(String path, String token) throws Exception {
        Request request = new Request.Builder().url(NetConfig.HOST + path + "&token=" + token).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static Fragment found(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.bratetix.iddzb.module.found.FoundFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Searches the found fragment's child fragments, so found(main) has to be non-null first; a
     * game list with no view yet counts as absent.
     */
    private static Fragment games(MainActivity main) {
        for (Fragment f : found(main).getChildFragmentManager().getFragments()) {
            if (f instanceof GameListFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}

/*
 * Starts a show for 13900000001 with game id 1, then signs in as 13900000002 and opens the room
 * list twice. The list for game 1 has to show "主播小美", and the list for game 2 must not.
 */
package com.bratetix.iddzb.module.found.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratetix.iddzb.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game room list: the live rooms played with one game. */
@RunWith(RobolectricTestRunner.class)
public class RoomListActivityTest {

    @Test
    public void listsTheLiveRoomsOfItsGameOnly() throws Exception {
        Host.api("13900000001", "123456", "iumobile/apis/index.php?action=startshow&gameid=1");
        Host.signIn("13900000002", "123456");
        RoomListActivity dice = open("1");
        assertTrue(Host.until(() -> Host.shows(dice.getWindow().getDecorView(), "主播小美"), 30000));
        RoomListActivity wheel = open("2");
        // The game 2 list is checked only once no dialog is showing, so an empty result cannot
        // come from a load that has not finished yet.
        assertTrue(Host.until(() -> Host.dialog() == null, 30000));
        assertFalse(Host.shows(wheel.getWindow().getDecorView(), "主播小美"));
    }

    private static RoomListActivity open(String gameid) {
        // Both lists get the same title, so gameid is the only thing that differs between them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomListActivity.class)
                .putExtra("title", "游戏房").putExtra("gameid", gameid);
        return Robolectric.buildActivity(RoomListActivity.class, intent).setup().get();
    }
}

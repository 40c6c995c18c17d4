/*
 * Runs the launcher first and waits until level 1 can be looked up in App. It then registers a new
 * user and opens 我的等级 from the personal tab. MyLevel2Activity and a directly built MyLevelActivity
 * must both show 新人 and 0/100 experience for this user. MyLevel2Activity must also show LV 1.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.launcher.LauncherActivity;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My level: the level of the user's experience, from the levels the start loaded. */
@RunWith(RobolectricTestRunner.class)
public class MyLevel2ActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theLevelOfANewUserShowsItsNameAndTheExperienceToTheNext() throws Exception {
        Host.grantAll();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // getLevel has an answer only after the launcher's loading has run, which is why this wait
        // follows the launcher start.
        assertTrue(Host.until(() -> App.getApp().getLevel("1") != null, 8000));
        // The mobile is 130 plus eight zero-padded digits from nanoTime, so each run registers a
        // new user with no experience yet.
        String mobile = "130" + String.format("%08d", System.nanoTime() % 100000000L);
        Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.item((RecyclerView) Host.personal(main).findViewById(R.id.rv_function), R.id.tv_name, "我的等级").performClick();
        MyLevel2Activity level = Host.next(main, MyLevel2Activity.class, 5000);
        // the seed's first rich level: 新人, 0 to 100
        assertEquals("LV 1", text(level.getWindow().getDecorView(), R.id.tv_level));
        assertEquals("新人", text(level.getWindow().getDecorView(), R.id.tv_levelname));
        // 0/100 reads as the user's experience over the amount that closes level 1.
        assertEquals("0/100", text(level.getWindow().getDecorView(), R.id.tv_exp));
        // MyLevelActivity is built directly rather than through the personal tab, and it must read
        // the same level data.
        MyLevelActivity level1 = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
        assertEquals("新人", text(level1.getWindow().getDecorView(), R.id.tv_levelname));
        assertEquals("0/100", text(level1.getWindow().getDecorView(), R.id.tv_exp));
    }
}

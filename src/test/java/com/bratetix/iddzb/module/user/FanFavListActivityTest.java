/*
 * Checks the personal centre's fan and follow lists end to end. One fresh account follows another
 * through Host.api, then the followed account opens the main screen and must see one fan. It opens
 * that fan's list row and detail page, follows back, and then finds the fan in its own follows
 * list. The personal view is taken once from the main screen, and its counters are read again
 * after the detail page has changed them.
 */
package com.bratetix.iddzb.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fans and follows lists from the personal centre, and the user detail page. */
@RunWith(RobolectricTestRunner.class)
public class FanFavListActivityTest {

    /**
     * Same lookup as the Activity overload, for rows and the personal view, which are plain Views.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rv_list);
    }

    @Test
    public void aFanIsListedOpensTheDetailPageAndIsFollowedBack() throws Exception {
        String fanMobile = Host.newMobile();
        UserInfo fan = Host.signUp(fanMobile, "abc123");
        // The default nickname is expected to be the fixed prefix plus the mobile's characters
        // from index 7, so an 11-digit number ending 5678 gives the prefix plus 5678.
        String fanNick = "手机用户" + fanMobile.substring(7);
        UserInfo me = Host.signUp(Host.newMobile(), "abc123");
        // The fan follows me through the API with the fan's own token before any screen exists, so
        // my fan count starts at one.
        Host.api("v2/follow/" + me.getUserid() + "?token=" + fan.getToken());
        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View personal = Host.personal(main);
        Host.pass(100);
        assertTrue(Host.until(() -> "1".equals(text(personal, R.id.tv_fannum)), 8000));

        personal.findViewById(R.id.fansLL).performClick();
        FanFavListActivity fans = Host.next(main, FanFavListActivity.class, 5000);
        assertEquals("我的粉丝", text(fans, R.id.tv_title));
        // Exactly one row is expected, since both accounts are new and only the fan follows me.
        assertTrue(Host.until(() -> list(fans).getChildCount() == 1, 8000));
        assertEquals(fanNick, ((TextView) list(fans).getChildAt(0).findViewById(R.id.tv_nick)).getText().toString());
        // Clicking the list row opens the detail page for that user.
        list(fans).getChildAt(0).performClick();

        UserInfoDetailActivity detail = Host.next(fans, UserInfoDetailActivity.class, 5000);
        assertTrue(Host.until(() -> fanNick.equals(text(detail, R.id.tv_name)), 8000));
        assertEquals("关注", text(detail, R.id.tv_follow));
        // The fan has no fans of its own yet, so the detail page shows zero before the
        // follow-back.
        assertEquals("0", text(detail, R.id.tv_fannum));
        detail.findViewById(R.id.tv_follow).performClick();
        // Following back changes the button label and raises the fan's count to one on the same
        // page.
        assertTrue(Host.until(() -> "已关注".equals(text(detail, R.id.tv_follow)), 8000));
        assertEquals("1", text(detail, R.id.tv_fannum));

        // the follows list of the personal centre now holds the fan
        personal.findViewById(R.id.focusLL).performClick();
        // The same FanFavListActivity class serves both lists, and its title tells which one
        // opened.
        FanFavListActivity follows = Host.next(main, FanFavListActivity.class, 5000);
        assertEquals("我的关注", text(follows, R.id.tv_title));
        assertTrue(Host.until(() -> list(follows).getChildCount() == 1, 8000));
        assertEquals(fanNick, ((TextView) list(follows).getChildAt(0).findViewById(R.id.tv_nick)).getText().toString());
        // The personal view's follows counter has updated without the main screen being rebuilt.
        assertEquals("1", text(personal, R.id.tv_favnum));
    }
}

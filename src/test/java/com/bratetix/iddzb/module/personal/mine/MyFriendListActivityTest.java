package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.user.FanFavListFragment;
import com.bratetix.iddzb.pojo.login.LoginResponse;

import lib.viewpager.banner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My friends: my fans and those I follow, each on its page. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendListActivityTest {


    @Test
    public void myFanAndTheUserIFollowShowOnTheirPages() throws Exception {
        // The anchor sign-in is needed only for its user id, which is the one followed later.
        LoginResponse.User anchor = Host.signIn("13900000001", "123456");
        String myMobile = Host.newMobile();
        LoginResponse.User me = Host.register(myMobile, "123456");
        String fanMobile = Host.newMobile();
        LoginResponse.User fan = Host.register(fanMobile, "123456");
        Host.signIn(fanMobile, "123456");
        Host.api("v2/follow/" + me.getId() + "?token=" + App.getApp().getUserInfo().getToken());
        Host.signIn(myMobile, "123456");
        Host.api("v2/follow/" + anchor.getId() + "?token=" + App.getApp().getUserInfo().getToken());

        MyFriendListActivity friends = Robolectric.buildActivity(MyFriendListActivity.class).setup().get();
        List<RecyclerView> pages = new ArrayList<>(); // fans, then follows
        // The pages come in the fragment manager's order, which the test takes as fans before
        // follows. Their views exist only after setup, so this loop must come after it.
        for (Fragment f : friends.getSupportFragmentManager().getFragments()) {
            if (f instanceof FanFavListFragment) {
                pages.add((RecyclerView) f.getView().findViewById(R.id.rv_list));
            }
        }
        // Both lists must reach one row each; a higher count would mean the fresh users picked up
        // other relations.
        assertTrue(Host.until(() -> pages.get(0).getAdapter().getItemCount() == 1 && pages.get(1).getAdapter().getItemCount() == 1, 8000));
        assertNotNull(Host.item(pages.get(0), R.id.tv_nick, fan.getNickname()));
        // the underline marks the page that shows: 粉丝 first, then 关注
        assertEquals(x(friends, R.id.tv_fan), x(friends, R.id.underline));
        // a swipe to the next page
        ViewPager pager = ((ConvenientBanner) friends.findViewById(R.id.cb_banner)).getViewPager();
        pager.beginFakeDrag();
        // A drag by minus the full pager width moves the content one page left, which shows the
        // next page.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        assertEquals(x(friends, R.id.tv_fav), x(friends, R.id.underline));
        // Clicking 关注 after the swipe keeps the follows page showing while its row is searched.
        friends.findViewById(R.id.tv_fav).performClick();
        assertNotNull(Host.item(pages.get(1), R.id.tv_nick, anchor.getNickname()));
    }

    /**
     * Returns the left edge in screen pixels of the view with this id, so a label and the
     * underline beneath it compare equal.
     */
    private static int x(MyFriendListActivity friends, int id) {
        int[] at = new int[2];
        friends.findViewById(id).getLocationOnScreen(at);
        return at[0];
    }
}

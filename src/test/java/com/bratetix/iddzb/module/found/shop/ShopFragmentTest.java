/*
 * Bets through the API as 13900000002 until a win is followed by a loss, then opens the found
 * tab's market. It checks the first goods item and the first entry on the prize podium. That entry
 * has to name this viewer with a 20-coin win in game 1 and open the viewer's detail page by id.
 * The find helper searches nested fragment managers, so fragments inside the found tab's pages are
 * reached.
 */
package com.bratetix.iddzb.module.found.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.found.shop.lingqiangtai.LingJiangListFragment;
import com.bratetix.iddzb.module.found.shop.shiwu.ShiWuListFragment;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.login.LoginResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The found tab's market: the goods of the shop, and the prize podium of the games' wins. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The fragment of that class among the fragments (and their children) of the manager, or null. */
    private static Fragment find(FragmentManager fm, Class<? extends Fragment> cls) {
        // getFragments may return null or hold null entries, and both are skipped, not treated as
        // errors.
        for (Fragment f : fm.getFragments() == null ? new java.util.ArrayList<Fragment>() : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return f;
            }
            // The search is depth-first: an added fragment's children are searched before its
            // later siblings, and fragments that are not added are not searched inside.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> page) {
        assertTrue(Host.until(() -> find(main.getSupportFragmentManager(), page) != null, 8000));
        // find is called again instead of reusing the waited result, so the fragment used is the
        // one attached now.
        RecyclerView list = (RecyclerView) find(main.getSupportFragmentManager(), page).getView().findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() > 0, 8000));
        return list;
    }

    @Test
    public void theMarketShowsTheGoodsAndTheLatestGameWinOnThePodium() throws Exception {
        LoginResponse.User viewer = Host.signIn("13900000002", "123456");
        // Each bet stakes 10 coins on "big" in game 1 with the current token.
        String bet = "v2/game/bet?gameid=1&amount=10&choice=big&token=" + App.getApp().getUserInfo().getToken();
        // plays until a win, then until a loss, which the podium leaves out
        boolean won = false;
        // A win means a payout above the stake of 10, and after it the loop stops at the first
        // payout of 0; payouts 0, 20, 20, 0 stop after the fourth bet, and 100 bets with no win
        // fail the assert below.
        for (int i = 0; i < 100; i++) {
            JSONObject r = Host.api(bet);
            if (!won) {
                won = r.getLong("win") > 10;
            } else if (r.getLong("win") == 0) {
                break;
            }
        }
        assertTrue(won);

        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.foundLL).performClick();
        // The 100 ms pass lets the found tab show before its market control is clicked.
        Host.pass(100);
        main.findViewById(R.id.tv_market).performClick();

        View goods = Host.item(list(main, ShiWuListFragment.class), 0);
        assertEquals("毛绒公仔", text(goods, R.id.tv_name));
        assertEquals("5000", text(goods, R.id.tv_price));

        // In the market the shop's tv_zuojia and tv_lianghao labels read "实物" and "领奖台" instead.
        assertEquals("实物", text(main.getWindow().getDecorView(), R.id.tv_zuojia));
        assertEquals("领奖台", text(main.getWindow().getDecorView(), R.id.tv_lianghao));
        main.findViewById(R.id.tv_lianghao).performClick();
        View prize = Host.item(list(main, LingJiangListFragment.class), 0);
        assertEquals("观众小王", text(prize, R.id.tv_nick));
        // The first podium row has to be a 20-coin win in "猜大小", a payout above the 10 staked.
        assertEquals("获得 猜大小 20金币", text(prize, R.id.tv_name));
        prize.performClick();
        Intent detail = Host.nextIntent(main, 3000);
        assertEquals(UserInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The podium row has to pass the winner's id as the "userinfo" extra.
        assertEquals(viewer.getId(), detail.getStringExtra("userinfo"));
    }
}

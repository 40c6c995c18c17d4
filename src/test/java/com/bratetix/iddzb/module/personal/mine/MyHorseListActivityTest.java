/*
 * A fresh user first sees the empty-state panel, and clicking it leads to the prop shop. The
 * viewer account then buys horse 101 for that user through the horse API. A second list screen
 * must show one 自行车 row with 29 days left and its in-use mark. Clicking that row reports it as
 * already active. Renewing through the plus button and its ConfirmDialog is refused with a
 * shortfall of 50 coins.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.module.found.shop.DaoJuShopActivity;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My horses: none leads to the shop; an owned one is listed, activated, and renewing needs coins. */
@RunWith(RobolectricTestRunner.class)
public class MyHorseListActivityTest {

    @Test
    public void anOwnedHorseIsListedInUseCanBeActivatedAndRenewingNeedsCoins() throws Exception {
        // The mobile is 132 plus eight zero-padded digits from nanoTime, so each run registers a
        // user that owns nothing yet.
        String mobile = "132" + String.format("%08d", System.nanoTime() % 100000000L);
        LoginResponse.User me = Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        // This screen is built before the user owns anything, so it can only show the empty state.
        MyHorseListActivity none = Robolectric.buildActivity(MyHorseListActivity.class).setup().get();
        assertTrue(Host.until(() -> none.findViewById(R.id.noHorseRL).getVisibility() == View.VISIBLE, 8000));
        none.findViewById(R.id.noHorseRL).performClick();
        assertNotNull(Host.next(none, DaoJuShopActivity.class, 5000));

        // the viewer, who has coins, gives this user a bike
        Host.signIn("13900000002", "123456");
        // bb_id names the receiver by its unique id, while the token is the viewer's, so the
        // viewer pays and this user becomes the owner.
        Host.api("v2/horse/buy/101?bb_id=" + me.getUnique_id() + "&token=" + App.getApp().getUserInfo().getToken());
        Host.signIn(mobile, "123456");

        // A new screen is built because the first one loaded its list before the purchase.
        MyHorseListActivity horses = Robolectric.buildActivity(MyHorseListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) horses.findViewById(R.id.rv_horselist);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 1, 8000));
        View bike = Host.item(list, R.id.tv_name, "自行车");
        // 30 days, of which a moment has passed
        assertEquals("29", ((android.widget.TextView) bike.findViewById(R.id.tv_day)).getText().toString());
        assertEquals(View.VISIBLE, bike.findViewById(R.id.iv_valid).getVisibility());
        // The only horse is already the one in use, so activating it just reports that it is.
        bike.performClick();
        assertTrue(Host.until(() -> "该座驾已被激活".equals(ShadowToast.getTextOfLatestToast()), 8000));

        horses.findViewById(R.id.tv_plus).performClick();
        assertTrue(Host.dialog() instanceof ConfirmDialog);
        Host.dialog().findViewById(R.id.tv_confirm).performClick();
        // The expected toast names the shortfall of 50 coins for this fresh user.
        assertTrue(Host.until(() -> "金币不足，还差50".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }
}

/*
 * The viewer account buys the cheapest number on sale for a fresh user. The number screen must
 * then list two numbers: the user's own unique id, shown as 永久, and the bought number, selected as
 * the one in use. Activating the own number moves the selection and hides the renew button, and a
 * newly built screen still shows the own number selected. Selecting the bought number brings the
 * renew button back. Confirming in the ConfirmDialog is then refused, with a shortfall equal to
 * that number's price.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.pojo.shop.lianghao.LianghaoListResponse;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My numbers: the own number and a bought one, switching between them, renewing. */
@RunWith(RobolectricTestRunner.class)
public class MyLiangHaoListActivityTest {

    @Test
    public void aBoughtNumberIsUsedUntilTheOwnOneIsActivatedAgainAndRenewingNeedsCoins() throws Exception {
        String mobile = "133" + String.format("%08d", System.nanoTime() % 100000000L);
        LoginResponse.User me = Host.register(mobile, "123456");
        // the viewer, who has coins, buys the cheapest number left for this user
        Host.signIn("13900000002", "123456");
        LianghaoListResponse.LianghaoItem cheapest = null;
        // Prices are parsed as long so that, for example, 800 ranks below 1200, which plain string
        // order would reverse.
        for (LianghaoListResponse.LianghaoItem n : new Gson().fromJson(Host.api("v2/haoma/list?num=0").toString(), LianghaoListResponse.class).getData()) {
            // The first item seeds cheapest. Only a strictly lower price replaces it, so on a tie
            // the earlier item is kept.
            if (cheapest == null || Long.parseLong(n.getPrice()) < Long.parseLong(cheapest.getPrice())) {
                cheapest = n;
            }
        }
        // The price is kept as the server's string so that the final toast can be matched against
        // it exactly.
        String price = cheapest.getPrice();
        // bb_id is the receiver's unique id and the token is the viewer's, so the viewer pays and
        // the fresh user owns the number.
        Host.api("v2/haoma/buy/" + cheapest.getHaoma() + "?bb_id=" + me.getUnique_id() + "&token=" + App.getApp().getUserInfo().getToken());
        Host.signIn(mobile, "123456");

        MyLiangHaoListActivity numbers = Robolectric.buildActivity(MyLiangHaoListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) numbers.findViewById(R.id.rv_lianghaolist);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 2, 8000));
        // The user's own number is its unique id, so its row is found by that text.
        View own = Host.item(list, R.id.tv_haoma, me.getUnique_id());
        View bought = Host.item(list, R.id.tv_haoma, cheapest.getHaoma());
        assertEquals("永久", ((TextView) own.findViewById(R.id.tv_day)).getText().toString());
        assertFalse(own.isSelected());
        // Right after purchase, the bought number is the one in use.
        assertTrue(bought.isSelected());
        // only a bought number in use can be renewed
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.tv_plus).getVisibility());

        own.performClick();
        assertTrue(Host.until(() -> "该靓号已被激活".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(Host.until(() -> numbers.findViewById(R.id.tv_plus).getVisibility() != View.VISIBLE, 8000));
        // A second screen reloads from the server, which shows the switch was stored and not only
        // redrawn.
        MyLiangHaoListActivity again = Robolectric.buildActivity(MyLiangHaoListActivity.class).setup().get();
        RecyclerView list2 = (RecyclerView) again.findViewById(R.id.rv_lianghaolist);
        assertTrue(Host.until(() -> list2.getAdapter().getItemCount() == 2, 8000));
        assertTrue(Host.item(list2, R.id.tv_haoma, me.getUnique_id()).isSelected());

        Host.item(list2, R.id.tv_haoma, cheapest.getHaoma()).performClick();
        // Selecting the bought number is what brings the renew button back.
        assertTrue(Host.until(() -> again.findViewById(R.id.tv_plus).getVisibility() == View.VISIBLE, 8000));
        again.findViewById(R.id.tv_plus).performClick();
        assertTrue(Host.dialog() instanceof ConfirmDialog);
        Host.dialog().findViewById(R.id.tv_confirm).performClick();
        // The expected shortfall is the price read from the list; for example, a price of 800
        // expects 金币不足，还差800.
        assertTrue(Host.until(() -> ("金币不足，还差" + price).equals(ShadowToast.getTextOfLatestToast()), 8000));
    }
}

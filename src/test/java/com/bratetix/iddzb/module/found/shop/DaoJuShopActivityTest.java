/*
 * Buys items from the shop's VIP, zuojia and lianghao pages through each page's buy screen, and
 * judges each outcome by the latest toast and whether the buy screen finished. The first test
 * signs in 13900000002 and buys one item of each kind for a newly registered user, addressed by
 * unique id. It then confirms that the user's detail page and API record show those items. The
 * second uses a fresh account and expects refusal toasts with exact amounts, then the prompt for
 * buying for another user with no number typed. The helpers find a page's list once it has items
 * and drive one purchase.
 */
package com.bratetix.iddzb.module.found.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.found.shop.lianghao.LianghaoBuyActivity;
import com.bratetix.iddzb.module.found.shop.lianghao.LianghaoListFragment;
import com.bratetix.iddzb.module.found.shop.vip.VipBuyActivity;
import com.bratetix.iddzb.module.found.shop.vip.VipListFragment;
import com.bratetix.iddzb.module.found.shop.zuojia.ZuojiaBuyActivity;
import com.bratetix.iddzb.module.found.shop.zuojia.ZuojiaListFragment;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.login.LoginResponse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop: VIP, horses and numbers bought with coins, refused without. */
@RunWith(RobolectricTestRunner.class)
public class DaoJuShopActivityTest {


    /** The list of the shop's page that fragment class shows, once it holds items. */
    private static RecyclerView list(DaoJuShopActivity shop, Class<? extends Fragment> page, int id) {
        // The matching fragment is assumed to have a view; when no fragment of that class is
        // attached, an AssertionError names the page instead of returning null.
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(id);
                assertTrue(Host.until(() -> list.getAdapter().getItemCount() > 0, 8000));
                return list;
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the item, buys it for the user number in the buy screen and returns that screen once it answered. */
    private static <T extends Activity> T buy(DaoJuShopActivity shop, View item, Class<T> screen, String forNumber) throws Exception {
        // Clearing toasts first means the wait below can end only on a toast raised by this
        // purchase.
        ShadowToast.reset();
        item.performClick();
        T buy = Host.next(shop, screen, 5000);
        // A null number buys for the signed-in user; otherwise the other-user option is chosen and
        // the number typed before submitting.
        if (forNumber != null) {
            buy.findViewById(R.id.otherLL).performClick();
            ((EditText) buy.findViewById(R.id.et_usernumber)).setText(forNumber);
        }
        buy.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
        // The screen is returned whether it finished or not, because callers expect success in one
        // test and refusal in the other.
        return buy;
    }

    @Test
    public void viewerBuysVipHorseAndNumberForAnotherUserWhoseDetailShowsThem() throws Exception {
        // The other user is only registered, never signed in, so 13900000002 pays and each item
        // goes to the other user's unique id.
        LoginResponse.User other = Host.register(Host.newMobile(), "123456");
        Host.signIn("13900000002", "123456");
        DaoJuShopActivity shop = Robolectric.buildActivity(DaoJuShopActivity.class).setup().get();

        shop.findViewById(R.id.tv_vip).performClick();
        View vip = Host.item(list(shop, VipListFragment.class, R.id.rv_viplist), R.id.tv_vip, "体验VIP");
        // A finished buy screen together with "购买成功" is taken as a completed purchase.
        assertTrue(buy(shop, vip, VipBuyActivity.class, other.getUnique_id()).isFinishing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.tv_zuojia).performClick();
        View bike = Host.item(list(shop, ZuojiaListFragment.class, R.id.rv_list), R.id.tv_name, "自行车");
        assertTrue(buy(shop, bike, ZuojiaBuyActivity.class, other.getUnique_id()).isFinishing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

        // the cheapest number left
        shop.findViewById(R.id.tv_lianghao).performClick();
        RecyclerView numbers = list(shop, LianghaoListFragment.class, R.id.rv_list);
        View number = null;
        // Keeps the row with the lowest tv_price compared as a number, and only a strictly lower
        // price replaces the current choice; for prices 800, 500, 500 the second row is kept.
        for (int p = 0; p < numbers.getAdapter().getItemCount(); p++) {
            View v = Host.item(numbers, p);
            if (number == null || Long.parseLong(text(v, R.id.tv_price)) < Long.parseLong(text(number, R.id.tv_price))) {
                number = v;
            }
        }
        // The number's text is saved before buying, because the sold row leaves the list and could
        // not be read afterwards.
        String haoma = text(number, R.id.tv_haoma);
        assertTrue(buy(shop, number, LianghaoBuyActivity.class, other.getUnique_id()).isFinishing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // sold: the list reloads without it
        assertTrue(Host.until(() -> Host.item(numbers, R.id.tv_haoma, haoma) == null, 8000));

        // The detail page is opened by the user's id, not by the unique id used for buying.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("userinfo", other.getId());
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class, intent).setup().get();
        assertTrue(Host.until(() -> haoma.equals(text(detail.getWindow().getDecorView(), R.id.tv_haoma)), 8000));
        assertEquals("靓号:", text(detail.getWindow().getDecorView(), R.id.tv_numbertype));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_isvip).getVisibility());
        // The zuojia item is checked through the API reply, by its name appearing anywhere in the
        // JSON text.
        assertTrue(Host.api("v2/users/detail/" + other.getId()).toString().contains("自行车"));
    }

    @Test
    public void withoutCoinsOrExperienceAPurchaseIsRefusedAndShown() throws Exception {
        // A fresh mobile gives an account the refusals below are written for, one that cannot
        // afford the VIP or the number and lacks the experience for the item.
        String mobile = Host.newMobile();
        Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        // to the shop as a user goes: the personal page (which loads the user's detail), then 道具商城
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The function row is found by its tv_name text, so renaming "道具商城" would break this
        // lookup.
        Host.item((RecyclerView) Host.personal(main).findViewById(R.id.rv_function), R.id.tv_name, "道具商城").performClick();
        DaoJuShopActivity shop = Host.next(main, DaoJuShopActivity.class, 5000);

        shop.findViewById(R.id.tv_vip).performClick();
        View vip = Host.item(list(shop, VipListFragment.class, R.id.rv_viplist), R.id.tv_vip, "体验VIP");
        assertFalse(buy(shop, vip, VipBuyActivity.class, null).isFinishing());
        assertEquals("金币不足，还差30", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.tv_zuojia).performClick();
        View moto = Host.item(list(shop, ZuojiaListFragment.class, R.id.rv_list), R.id.tv_name, "摩托车");
        assertFalse(buy(shop, moto, ZuojiaBuyActivity.class, null).isFinishing());
        assertEquals("您的经验不足100，还不能使用摩托车", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.tv_lianghao).performClick();
        // Any number serves here, so the first row is taken; its listed price is read for the
        // expected toast.
        View number = Host.item(list(shop, LianghaoListFragment.class, R.id.rv_list), 0);
        String price = text(number, R.id.tv_price);
        LianghaoBuyActivity buy = buy(shop, number, LianghaoBuyActivity.class, null);
        assertFalse(buy.isFinishing());
        // The amount in the refusal has to equal the number's listed price exactly as tv_price
        // shows it.
        assertEquals("金币不足，还差" + price, ShadowToast.getTextOfLatestToast());
        // for another user, but no number typed
        buy.findViewById(R.id.otherLL).performClick();
        buy.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入用户豆豆号", ShadowToast.getTextOfLatestToast());
    }
}

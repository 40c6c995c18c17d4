/*
 * The first test signs in as an anchor who holds points, exchanges 100 of them for coins, and
 * checks that the point count drops and that the newest exchange record holds both amounts. The
 * second test uses a new user with no points. For that user, withdrawing through a share ends in a
 * refusal dialog, and an exchange is refused with a toast. The withdrawal record screen then
 * closes its progress dialog with no toast and no rows. The helpers read a view's text, find a
 * fragment's page, and make a new signed-in user.
 */
package com.bratetix.iddzb.module.personal.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The earnings (我的收益): points exchanged for coins, withdrawing, and their records. */
@RunWith(RobolectricTestRunner.class)
public class WithDraw3ActivityTest {

    /**
     * This returns the text of the TextView with that id under root. The cast fails if the id
     * names another kind of view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the activity's page of that fragment class. */
    static View page(FragmentActivity a, Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        // Without a match, the method throws an error naming the fragment class, so the test fails
        // at once instead of getting a null view.
        throw new AssertionError("no " + page.getSimpleName());
    }

    /**
     * The user is registered and then signed in as two separate steps. The number is "135"
     * followed by the clock modulo 100,000,000, padded to eight digits.
     */
    private static String freshUser() throws Exception {
        String mobile = "135" + String.format("%08d", System.nanoTime() % 100000000L);
        Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        return mobile;
    }

    @Test
    public void pointsAreExchangedForCoinsAndTheExchangeIsRecorded() throws Exception {
        Host.signIn("13900000001", "123456"); // the anchor, who has points from gifts
        WithDraw3Activity earnings = Robolectric.buildActivity(WithDraw3Activity.class).setup().get();
        View points = page(earnings, ZhiboPointFragment.class);
        // Waiting for digits only tells a loaded count apart from a placeholder.
        assertTrue(Host.until(() -> text(points, R.id.tv_point).matches("\\d+"), 8000));
        // The starting count is saved so the drop can be checked after the exchange.
        long before = Long.parseLong(text(points, R.id.tv_point));
        points.findViewById(R.id.tv_dhhb).performClick();
        ExchangeActivity exchange = Host.next(earnings, ExchangeActivity.class, 5000);
        View screen = exchange.getWindow().getDecorView();
        // The exchange screen must show the same count as the earnings page.
        assertTrue(Host.until(() -> text(screen, R.id.tv_point).equals(String.valueOf(before)), 8000));
        // 100 points at the config's JF_XNB 0.1
        RecyclerView rows = (RecyclerView) exchange.findViewById(R.id.rv_list);
        // The row for 100 points shows 10 coins, because 100 × 0.1 = 10.
        assertTrue(Host.until(() -> "10".equals(text(Host.item(rows, R.id.tv_point, "100"), R.id.tv_shell)), 8000));
        Host.item(rows, R.id.tv_point, "100").performClick();
        assertTrue(Host.until(() -> "兑换申请成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The screen count drops by exactly the 100 points exchanged.
        assertTrue(Host.until(() -> text(screen, R.id.tv_point).equals(String.valueOf(before - 100)), 8000));

        exchange.findViewById(R.id.tv_exchangerecord).performClick();
        ExchangeRecordActivity records = Host.next(exchange, ExchangeRecordActivity.class, 5000);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_record);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() > 0, 8000));
        // Index 0 is taken as the newest record, which must be the exchange just made.
        View newest = Host.item(list, 0);
        assertEquals("100", text(newest, R.id.tv_rmb));
        assertEquals("10", text(newest, R.id.tv_shell));
    }

    @Test
    public void withoutPointsExchangeAndWithdrawAreRefusedAndNoWithdrawalIsRecorded() throws Exception {
        freshUser();
        WithDraw3Activity earnings = Robolectric.buildActivity(WithDraw3Activity.class).setup().get();
        View points = page(earnings, ZhiboPointFragment.class);
        // A new user has 0 points, and tv_remain shows "3".
        assertTrue(Host.until(() -> "0".equals(text(points, R.id.tv_point)) && "3".equals(text(points, R.id.tv_remain)), 8000));

        // withdrawing is the share reward: the share goes out, the withdrawal of 0 yuan is refused
        points.findViewById(R.id.tv_lqhb).performClick();
        // The withdraw button opens the share dialog first, and the withdrawal follows the share.
        Dialog share = Host.dialog();
        assertTrue(share instanceof ShareOptionDialog);
        share.findViewById(R.id.wxLL).performClick();
        assertTrue(Host.until(() -> Host.dialog() instanceof TipDialog, 8000));
        // The text is read from the dialog's decor view through the View-based helper.
        assertEquals("可提现金额不足", text(Host.dialog().getWindow().getDecorView(), R.id.tv_content));
        // The tip dialog is confirmed so it is closed before the next step.
        Host.dialog().findViewById(R.id.tv_confirm).performClick();

        points.findViewById(R.id.tv_dhhb).performClick();
        ExchangeActivity exchange = Host.next(earnings, ExchangeActivity.class, 5000);
        Host.item((RecyclerView) exchange.findViewById(R.id.rv_list), R.id.tv_point, "100").performClick();
        // The refusal toast names the count the user has now, which is 0.
        assertTrue(Host.until(() -> "积分不足，现有0".equals(ShadowToast.getTextOfLatestToast()), 8000));

        // Clearing the toasts lets assertNull below prove that the record screen raised none.
        ShadowToast.reset();
        earnings.findViewById(R.id.tv_withdrawrecord).performClick();
        WithDrawRecordActivity records = Host.next(earnings, WithDrawRecordActivity.class, 5000);
        // the list is asked for under a progress dialog, gone once it is answered
        assertTrue(Host.until(() -> Host.dialog() == null, 8000));
        // A null latest toast means the list loaded without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        // No withdrawal was ever accepted, so the record list is empty.
        assertEquals(0, ((RecyclerView) records.findViewById(R.id.rv_record)).getAdapter().getItemCount());
    }
}

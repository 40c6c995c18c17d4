/*
 * Registers a new user and waits for a balance of 0. It then picks the ￥ 6 charge on the wallet
 * screen and confirms it once each with WeChat, AliPay and LLPay, none of which completes a
 * payment. The bill record screen must then list exactly three rows of 6.00 for 60 shells, each
 * marked 充值失败. The balance, read again after a pause and resume, must still be 0. The AliPay and
 * LLPay outcomes are checked through their toasts, while the WeChat step shows only as one of the
 * bill rows.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.alipay.AliPayActivity;
import com.bratetix.iddzb.module.personal.record.BillRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wallet: charging makes an order; the pay stand-ins answer unpaid, so the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chargesThroughEachPayServiceMakeUnpaidOrdersInTheBillsAndTheBalanceStays() throws Exception {
        // The mobile is 136 plus eight digits from nanoTime, zero-padded by %08d, so each run
        // registers a new user. For example, a remainder of 4521 gives 13600004521.
        String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000L);
        Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        ActivityController<MyBalanceActivity> controller = Robolectric.buildActivity(MyBalanceActivity.class).setup();
        MyBalanceActivity balance = controller.get();
        View screen = balance.getWindow().getDecorView();
        // Waiting for 0 makes sure the balance has come back from the server, so the final check
        // compares against a value the server really sent.
        assertTrue(Host.until(() -> "0".equals(text(screen, R.id.tv_balance)), 8000));
        // The charge chosen here stays selected for all three confirms below, which is why every
        // bill row shows the same amount.
        Host.item((RecyclerView) balance.findViewById(R.id.rv_list), R.id.tv_rmb, "￥ 6").performClick();

        // WeChat (the default): the order is handed over, WeChat takes no payment
        balance.findViewById(R.id.tv_confirm).performClick();
        // AliPay: its pay screen, where the payer leaves unpaid
        balance.findViewById(R.id.alipayLL).performClick();
        // The service row clicked just before this confirm decides which pay service it uses.
        balance.findViewById(R.id.tv_confirm).performClick();
        AliPayActivity ali = Host.next(balance, AliPayActivity.class, 8000);
        assertEquals("￥6.00", text(ali.getWindow().getDecorView(), R.id.tv_price));
        ali.findViewById(R.id.tv_pay).performClick();
        // The wait is needed because the cancel toast follows the pay click only after the order
        // round trip.
        assertTrue(Host.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The AliPay screen is closed before LLPay is chosen, so it is not left open over the
        // wallet.
        ali.finish();
        // LLPay: answers that the payer left
        balance.findViewById(R.id.llpayLL).performClick();
        balance.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(() -> "用户中途取消支付操作交易状态码：1006".equals(ShadowToast.getTextOfLatestToast()), 8000));

        balance.findViewById(R.id.tv_bill).performClick();
        BillRecordActivity bills = Host.next(balance, BillRecordActivity.class, 5000);
        RecyclerView charges = (RecyclerView) bills.findViewById(R.id.rv_record);
        // Exactly three rows means one order per confirm, with none merged and none dropped.
        assertTrue(Host.until(() -> charges.getAdapter().getItemCount() == 3, 8000));
        for (int p = 0; p < 3; p++) {
            View row = Host.item(charges, p);
            assertEquals("6.00", text(row, R.id.tv_rmb));
            // 60 shells for 6.00 is ten shells per yuan at this charge.
            assertEquals("60", text(row, R.id.tv_shell));
            assertEquals("充值失败", text(row, R.id.tv_status));
        }

        // back on the balance screen, which asks for the balance again: nothing was paid
        bills.finish();
        controller.pause().resume();
        // Host.pass leaves time for a late balance reply before the check below, which does not
        // wait.
        Host.pass(2000);
        assertEquals("0", text(screen, R.id.tv_balance));
    }
}

/*
 * Stand-in for the AliPay SDK's com.alipay.sdk.app.PayTask (a payment SDK that no registry
 * serves; a billing service, not rebuilt). No payment is made: it always answers unpaid. The
 * answer has the SDK's form, resultStatus={..};memo={..};result={..}: an order without its
 * partner, out_trade_no, total_fee or sign is answered 4000 (the order failed), any other order
 * 6001 (the payer left without paying). Never 9000 (paid) or 8000 (being processed).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";
    private static final String STATUS_FAILED = "4000";
    private static final String MEMO_FAILED = "订单支付失败";
    private static final String STATUS_NOT_PAID = "6001";
    private static final String MEMO_NOT_PAID = "用户中途取消";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers at once (the SDK blocks while its pay page is shown; callers call it off the main
     * thread all the same).
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status;
        String memo;
        if (activity == null || orderInfo == null || !has(orderInfo, "partner") || !has(orderInfo, "out_trade_no")
                || !has(orderInfo, "total_fee") || !has(orderInfo, "sign")) {
            status = STATUS_FAILED;
            memo = MEMO_FAILED;
        } else {
            status = STATUS_NOT_PAID;
            memo = MEMO_NOT_PAID;
        }
        String result = "resultStatus={" + status + "};memo={" + memo + "};result={}";
        Log.d(TAG, "pay: " + result);
        return result;
    }

    /**
     * True when the order string holds key="value" (or key=value) with a value that is not empty.
     */
    private static boolean has(String orderInfo, String key) {
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0 || !pair.substring(0, eq).equals(key)) {
                continue;
            }
            String value = pair.substring(eq + 1).replace("\"", "");
            return !value.isEmpty();
        }
        return false;
    }
}

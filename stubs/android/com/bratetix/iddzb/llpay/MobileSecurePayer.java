/*
 * Stand-in for LianLian Pay's MobileSecurePayer (the payment SDK class the app's files name in
 * its own llpay package; a billing service that is not rebuilt). No payment is made: every order
 * is answered unpaid, the way a real refusal comes back: a message "what" with the result JSON
 * string as obj, sent to the caller's handler, whose ret_code is neither success ("0000") nor
 * processing ("2008").
 */
package com.bratetix.iddzb.llpay;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    private static final String TAG = "MobileSecurePayer";
    /** The payer left without paying. */
    private static final String RET_CODE_NOT_PAID = "1006";
    private static final String RET_MSG_NOT_PAID = "用户中途取消支付操作";
    private static final String RET_CODE_BAD_ORDER = "1004";
    private static final String RET_MSG_BAD_ORDER = "商户请求参数校验错误";

    /**
     * Answers through the handler, later on its thread. Returns false, with no message, when
     * there is nothing to answer to.
     */
    public boolean pay(String content4Pay, Handler handler, int what, Activity activity, boolean isTestServer) {
        if (handler == null || activity == null) {
            return false;
        }
        JSONObject result = new JSONObject();
        try {
            JSONObject order = null;
            try {
                order = new JSONObject(content4Pay);
            } catch (Exception e) {
                // Not an order: answered as a bad request below.
            }
            if (order == null || order.optString("no_order").isEmpty() || order.optString("oid_partner").isEmpty()) {
                result.put("ret_code", RET_CODE_BAD_ORDER);
                result.put("ret_msg", RET_MSG_BAD_ORDER);
            } else {
                result.put("ret_code", RET_CODE_NOT_PAID);
                result.put("ret_msg", RET_MSG_NOT_PAID);
                result.put("oid_partner", order.optString("oid_partner"));
                result.put("no_order", order.optString("no_order"));
                result.put("money_order", order.optString("money_order"));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
        Log.d(TAG, "pay: " + result);
        handler.sendMessage(handler.obtainMessage(what, result.toString()));
        return true;
    }
}

/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (a billing service that is not rebuilt). Its
 * IWXAPI takes a registration and a payment request but no payment is ever made: the stand-in
 * WeChat refuses it. A real refusal comes back only to an IWXAPIEventHandler in the app's
 * <package>.wxapi.WXPayEntryActivity, which this app doesn't have; so a PayReq is answered
 * unpaid by sendReq returning false (nothing handed over, nothing charged), as it does when
 * the app isn't registered or the order is incomplete.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static class Api implements IWXAPI {
        private String appId;
        private boolean registered;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            if (!registered || req == null || !complete(req)) {
                Log.d(TAG, "sendReq: not registered or incomplete order");
                return false;
            }
            Log.d(TAG, "sendReq: order " + req.prepayId + " for " + appId + " not paid (no WeChat payment)");
            return false;
        }

        /** Whether every field a payment needs is filled in. */
        private static boolean complete(PayReq req) {
            return notEmpty(req.appId) && notEmpty(req.partnerId) && notEmpty(req.prepayId)
                    && notEmpty(req.nonceStr) && notEmpty(req.timeStamp) && notEmpty(req.packageValue)
                    && notEmpty(req.sign);
        }

        private static boolean notEmpty(String s) {
            return s != null && !s.isEmpty();
        }
    }
}

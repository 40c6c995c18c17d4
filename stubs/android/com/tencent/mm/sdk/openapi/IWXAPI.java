/*
 * Stand-in for the WeChat open SDK's IWXAPI, with the calls the app makes (see WXAPIFactory for
 * how the stand-in answers).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True when the request was handed to WeChat. */
    boolean sendReq(PayReq req);
}

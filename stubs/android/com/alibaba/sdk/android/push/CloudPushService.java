/*
 * Stand-in for Alibaba Cloud push SDK's CloudPushService, with the calls the app makes. The
 * service (PushServiceFactory's) reaches no push server: see there.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Registers this device for push; success answers the device id. */
    void register(Context context, CommonCallback callback);

    /** Ties the account to this device; success answers the account. */
    void bindAccount(String account, CommonCallback callback);
}

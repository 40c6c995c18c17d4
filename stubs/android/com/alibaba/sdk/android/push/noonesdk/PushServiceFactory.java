/*
 * Stand-in for Alibaba Cloud push SDK's PushServiceFactory (a push service that is not rebuilt).
 * Its CloudPushService reaches no server and delivers no pushes: register reports success with
 * this install's device id (a random id kept in the app's preferences), and bindAccount succeeds
 * once registered for a non-empty account. Callbacks arrive on the main thread.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final String TAG = "PushServiceFactory";
    private static final String PREFS = "cloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final Service SERVICE = new Service();

    public static void init(Context context) {
        SERVICE.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class Service implements CloudPushService {
        private Context context;
        private String deviceId;
        private String account;

        synchronized void init(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context context, final CommonCallback callback) {
            final String id;
            synchronized (this) {
                if (this.context == null) {
                    this.context = context;
                }
                if (deviceId == null) {
                    SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    deviceId = prefs.getString(KEY_DEVICE_ID, null);
                    if (deviceId == null) {
                        deviceId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
                    }
                }
                id = deviceId;
            }
            Log.d(TAG, "registered device " + id + " (no push server)");
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(id);
                    }
                }
            });
        }

        @Override
        public void bindAccount(final String account, final CommonCallback callback) {
            final boolean registered;
            synchronized (this) {
                registered = deviceId != null;
                if (registered && !TextUtils.isEmpty(account)) {
                    this.account = account;
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    if (!registered) {
                        callback.onFailed("NOT_REGISTERED", "bindAccount before register");
                    } else if (TextUtils.isEmpty(account)) {
                        callback.onFailed("EMPTY_ACCOUNT", "the account is empty");
                    } else {
                        callback.onSuccess(account);
                    }
                }
            });
        }

        private void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}

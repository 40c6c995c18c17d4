package com.bratetix.iddzb.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratetix.iddzb.entity.event.NetWorkChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MainActivity for "android.net.conn.CONNECTIVITY_CHANGE" (below Android N; later
 * versions use a NetworkCallback there). Each broadcast posts a NetWorkChangeEvent saying whether a
 * connection is up now.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean available = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            available = info != null && info.isConnected();
        }
        EventBus.getDefault().post(new NetWorkChangeEvent(available));
    }
}

/*
 * Stand-in for the maker's com.bratetix.Ultranet.UltraNetConnection, its RTMP chat link (over
 * Smaxe's INetConnection), which can't be had; the app's room chat goes over the WebSocket link
 * instead. It takes the calls and reports a closed link: connect() tells each listener
 * onNetStatus {code: NetConnection.Connect.Closed, level: status}, connected() is false, and
 * calls are dropped.
 */
package com.bratetix.Ultranet;

import android.util.Log;

import com.smaxe.uv.client.INetConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UltraNetConnection implements INetConnection {

    private static final String TAG = "UltraNetConnection";
    private static final String CONNECT_CLOSED = "NetConnection.Connect.Closed";

    private final List<IListener> listeners = new CopyOnWriteArrayList<IListener>();
    private Object client;

    @Override
    public void addEventListener(IListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void client(Object client) {
        this.client = client;
    }

    @Override
    public void connect(String url, Object... args) {
        Log.d(TAG, "connect " + url + ": no RTMP chat link here, closed");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("code", CONNECT_CLOSED);
        info.put("level", "status");
        info.put("description", "no RTMP chat link: " + url);
        for (IListener listener : listeners) {
            listener.onNetStatus(this, info);
        }
    }

    @Override
    public boolean connected() {
        return false;
    }

    @Override
    public void call(String procedureName, Object responder, Object... args) {
        Log.d(TAG, "call " + procedureName + " dropped: link closed");
    }

    @Override
    public void close() {
    }
}

/*
 * Stand-in for Smaxe's RTMP client library INetConnection (com.smaxe.uv.client): an RTMP
 * connection and its event listener, with the members the app's files use. Only
 * com.bratetix.Ultranet.UltraNetConnection implements it here.
 */
package com.smaxe.uv.client;

import java.util.Map;

public interface INetConnection {

    interface IListener {
        void onNetStatus(INetConnection source, Map<String, Object> info);

        void onAsyncError(INetConnection source, String message, Exception e);

        void onIOError(INetConnection source, String message);

        void onSecurityError(INetConnection source, String message);
    }

    /** An IListener that ignores every event; override the ones wanted. */
    class ListenerAdapter implements IListener {
        @Override
        public void onNetStatus(INetConnection source, Map<String, Object> info) {
        }

        @Override
        public void onAsyncError(INetConnection source, String message, Exception e) {
        }

        @Override
        public void onIOError(INetConnection source, String message) {
        }

        @Override
        public void onSecurityError(INetConnection source, String message) {
        }
    }

    void addEventListener(IListener listener);

    /** The object whose methods the server may call. */
    void client(Object client);

    void connect(String url, Object... args);

    boolean connected();

    /** Calls a server method; the responder (may be null) receives its answer. */
    void call(String procedureName, Object responder, Object... args);

    void close();
}

/*
 * Base set of WebSocket session callbacks in which every method is an empty no-op, so a subclass
 * overrides only the events it handles and the rest are ignored.
 */
package com.ralvivan;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.BufferedSource;

// 监听器（响应交互）
public abstract class SessionListener {

    public void onStateChanged(WebSocket webSocket, int status, String message) {
    }

    public void onDataReceived(WebSocket webSocket, Response response) {
    }

    public void onMessage(WebSocket webSocket, BufferedSource payload) {
    }

    public void onText(WebSocket webSocket, String text) {
    }

    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
    }

    public void onStateUpdated(WebSocket webSocket, int status, String message) {
    }
}

package com.ralvivan;

import javax.annotation.Nullable;

// 监听器（响应交互）
public abstract class SessionListener {

    /**
     * Every callback is an empty no-op, so subclasses override only the events they need.
     */
    public void onStateChanged(ConnectionSession webSocket, int status, String message) {
    }

    public void onDataReceived(ConnectionSession webSocket, HttpResponse response) {
    }

    public void onMessage(ConnectionSession webSocket, BufferedSource payload) {
    }

    public void onText(ConnectionSession webSocket, String text) {
    }

    /**
     * response may be null, so overrides must check it before use.
     */
    public void onFailure(ConnectionSession webSocket, Throwable t, @Nullable HttpResponse response) {
    }

    public void onStateUpdated(ConnectionSession webSocket, int status, String message) {
    }
}

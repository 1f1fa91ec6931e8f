package com.ralvivan;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/** Prepares an HTTP request to be executed at some point in the future. */
public interface HttpCall extends Cloneable {
    /** Returns the original request that initiated this call. */
    Request request();

    /**
     * Invokes the request immediately and blocks until the response is available.
     *
     * @throws IOException if the request could not be executed.
     */
    Response execute() throws IOException;

    /** Schedules the request to be executed; the result is delivered to {@code responseCallback}. */
    void enqueue(Callback responseCallback);

    /** Attempts to cancel this call. */
    void cancel();

    /**
     * True once this call has been executed or enqueued.
     */
    boolean isExecuted();

    /**
     * True once cancel has been called on this call.
     */
    boolean isCanceled();

    /** Returns the timeout that spans the entire call. */
    Timeout timeout();

    HttpCall clone();// Creates a new, identical call to this one.

    /**
     * Builds calls from requests.
     */
    interface Factory {
        HttpCall create(Request request);
    }
}

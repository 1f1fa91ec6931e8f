/*
 * Reports a reset HTTP/2 stream as an IOException, keeping OkHttp's error code in cause.
 */
package com.ralvivan;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public final class StreamResetException extends IOException {
    public final ErrorCode cause;

    public StreamResetException(ErrorCode cause) {
        super("stream was reset: " + cause);
        this.cause = cause;
    }
}

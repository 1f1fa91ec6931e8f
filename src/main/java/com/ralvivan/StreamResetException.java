package com.ralvivan;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final FrameHeader cause;

    /**
     * The public field is separate from Throwable.getCause(); the message embeds the header's
     * string form.
     */
    public StreamResetException(FrameHeader cause) {
        super("stream was reset: " + cause);
        this.cause = cause;
    }
}

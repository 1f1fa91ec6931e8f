package com.ralvivan;

import java.io.OutputStream;

public class NullOutputStreamWrapper extends DelegatingOutputStream {

    public NullOutputStreamWrapper(OutputStream out) {
        super(out);
    }

    /**
     * Replaces the wrapped stream instead of closing it, so the underlying stream stays open.
     */
    @Override
    public void close() {
        // Later writes go to the replacement. Each close call installs a fresh one.
        out = new ClosedStateOutputStream();
    }

}

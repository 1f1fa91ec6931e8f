package com.ralvivan;

import java.io.OutputStream;

import org.apache.commons.io.output.ClosedOutputStream;
import org.apache.commons.io.output.ProxyOutputStream;

public class NullOutputStreamWrapper extends ProxyOutputStream {

    public NullOutputStreamWrapper(OutputStream out) {
        super(out);
    }

    /**
     * Replaces the wrapped stream instead of closing it, so the underlying stream stays open.
     */
    @Override
    public void close() {
        // Later writes go to the replacement. Each close call installs a fresh one.
        out = new ClosedOutputStream();
    }

}

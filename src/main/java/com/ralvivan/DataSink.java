package com.ralvivan;

import java.io.IOException;

/**
 * A destination for outgoing data. write reports success as a boolean and close may throw
 * IOException.
 */
public interface DataSink {
    boolean write(byte[] data);

    void send(Object data);

    void close() throws IOException;
}

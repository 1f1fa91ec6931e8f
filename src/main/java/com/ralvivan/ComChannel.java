/*
 * Declares a channel extending BaseChannel that can be checked for being open and reconnected,
 * given a timeout and verbosity, sent strings, written and read as bytes, read as text against
 * sentence arguments, and flushed.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

public interface ComChannel extends BaseChannel {
    boolean isOpen();

    String readUntil(long timeout, String... sentences) throws IOException, InterruptedException;

    void writeBytes(byte[] bytes) throws IOException;

    void setTimeout(TimeUnit unit, long timeout);

    void reconnect() throws SocketException, IOException;

    void setVerbose(boolean verbose);

    byte[] readBytes(long timeout) throws IOException;

    void send(String input) throws IOException;

    void flush();
}

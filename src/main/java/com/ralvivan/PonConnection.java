/*
 * Declares a socket connection: connect opens it through a SocketConnector with host, port and
 * timeout, and the others expose the socket and its streams and close it.
 */
package com.ralvivan;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract interface PonConnection {
    public abstract void connect(SocketConnector connector, String host, int port, int timeout) throws Exception;

    public abstract Socket getSocket();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract void close();
}

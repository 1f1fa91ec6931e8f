/*
 * Declares how connections are opened: create a socket for a host and port, and get its input and
 * output streams, each able to throw IOException.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract interface SocketConnector
{
  public abstract Socket createSocket(String host, int port)
    throws IOException, UnknownHostException;

  public abstract InputStream getInputStream(Socket socket)
    throws IOException;

  public abstract OutputStream getOutputStream(Socket socket)
    throws IOException;
}

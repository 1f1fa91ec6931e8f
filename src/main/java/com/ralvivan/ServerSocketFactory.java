/*
 * Abstracts how a ServerSocket is created from a port, backlog and local address.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public interface ServerSocketFactory {
	public ServerSocket createServerSocket(int port, int backlog, InetAddress inetAddress) throws IOException;
}

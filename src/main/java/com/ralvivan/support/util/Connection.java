/*
 * Declares a connection contract: connect and close it, write bytes or exchange bytes within a
 * timeout, and report a lifecycle state from the nested enum.
 */
package com.ralvivan.support.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface Connection {

	boolean write(long timeout, TimeUnit timeUnit, byte[] bytesWrite) throws IOException;

	byte[] exchange(long timeout, TimeUnit timeUnit, String... needEnds) throws IOException;

	void connect() throws IOException;

	void close() throws IOException;

	ConnectionState getState();

	enum ConnectionState {
		noConnection, connecting, connected, disconnecting, disconnected;
	}

}

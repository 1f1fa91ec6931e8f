package com.ralvivan;

/**
 * Picks the connection spec to try next when a connection is set up (OkHttp keeps its own
 * selector package-private).
 */
public final class ConnectionSpecSelector {
}

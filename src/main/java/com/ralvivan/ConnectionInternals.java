/*
 * Declares an abstract bridge to OkHttp internals: calls, transmitters, route connections,
 * sockets, TLS setup, header building and connection reuse checks. Callers reach every hook
 * through the single static instance, so an implementation must be assigned there before any hook
 * is used. The class itself supplies no behavior beyond installDefault.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.Transmitter;

public abstract class ConnectionInternals {
  /**
   * Shared global slot that every caller reads; it stays null until something assigns an
   * implementation.
   */
  public static ConnectionInternals instance;

  /**
   * Builds a client and drops it at once; it returns nothing and never assigns instance here.
   */
  public static void installDefault() {
    // The created client is not kept; only its construction is needed.
    new OkHttpClient();
  }

  public abstract int codeOf(Response.Builder errorCode);

  public abstract Transmitter transmitterOf(HttpCall call);

  public abstract HttpCall newCall(OkHttpClient client, Request request);

  public abstract RealConnection newConnectionStream(
      Route route, Address address, Transmitter transmitter, ConnectionSpecSelector connectionSpecSelector);

  public abstract RealConnection acquireConnection(Route route);

  /**
   * Nullable on both sides: the hook may receive no failure and may return none.
   */
  public abstract @Nullable IOException filterFailure(HttpCall call, @Nullable IOException e);

  public abstract Socket openSocket(
      Route route, Address address, Transmitter transmitter);

  public abstract void configureTls(
      ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean forTls1_2);

  public abstract void addHeaderLine(Headers.Builder headersBuilder, String headerLine);

  public abstract void addHeader(Headers.Builder headersBuilder, String name, String value);

  public abstract void attachListener(
      OkHttpClient.Builder httpClientBuilder, ProtocolHandler protocolHandler);

  public abstract boolean isReusable(Route route, RealConnection realConnection);

  public abstract boolean sameAddress(Address a, Address b);

  public abstract boolean isTransientFailure(IllegalArgumentException e);

  public abstract void releaseConnection(Route route, RealConnection realConnection);
}

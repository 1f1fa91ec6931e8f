package com.ralvivan;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

public abstract class ConnectionInternals {
  public static ConnectionInternals instance;

  public static void installDefault() {
    // The created client is not kept; only its construction is needed.
    new HttpClient();
  }

  public abstract int codeOf(HttpResponse.ErrorCode errorCode);

  public abstract Transmitter transmitterOf(HttpCall call);

  public abstract HttpCall newCall(HttpClient client, HttpRequest request);

  public abstract RealConnection newConnectionStream(
      Route route, Address address, Transmitter transmitter, ConnectionSpecSelector connectionSpecSelector);

  public abstract PoolEntry acquireConnection(Route route);

  public abstract @Nullable IOException filterFailure(HttpCall call, @Nullable IOException e);

  public abstract Socket openSocket(
      Route route, Address address, Transmitter transmitter);

  public abstract void configureTls(
      ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean forTls1_2);

  public abstract void addHeaderLine(Headers.HeadersBuilder headersBuilder, String headerLine);

  public abstract void addHeader(Headers.HeadersBuilder headersBuilder, String name, String value);

  public abstract void attachListener(
      HttpClient.HttpClientBuilder httpClientBuilder, ProtocolHandler protocolHandler);

  public abstract boolean isReusable(Route route, RealConnection realConnection);

  public abstract boolean sameAddress(Address a, Address b);

  public abstract boolean isTransientFailure(IllegalArgumentException e);

  public abstract void releaseConnection(Route route, RealConnection realConnection);
}

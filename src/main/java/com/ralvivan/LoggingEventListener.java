/*
 * Logs each step of an OkHttp call through an HttpLoggingInterceptor logger: DNS, connect, TLS,
 * connection acquire and release, request and response headers and bodies, and the end or failure
 * of the call. Each line is prefixed with the milliseconds elapsed since callStart. The nested
 * Factory creates a fresh listener for each call, so the start time stored by callStart belongs to
 * that call alone. Each call's events are measured against the time callStart records.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/** Logs events for debugging. */
public final class LoggingEventListener extends EventListener {
  private final HttpLoggingInterceptor.Logger logger;

  /**
   * Written by callStart and read by every later event of the same call.
   */
  private long callStartNanos;

  /**
   * Private, so instances come only from Factory.create.
   */
  private LoggingEventListener(HttpLoggingInterceptor.Logger logger) {
    this.logger = logger;
  }

  private void log(String message) {
    // Example: a call started at 1,000,000,000 ns and an event at 1,250,000,000 ns give 250 ms.
    // toMillis truncates, so 1.9 ms logs as 1.
    long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - callStartNanos);
    logger.log("[" + tookMs + " ms] " + message);
  }

  @Override public void callStart(Call call) {
    // Set before the first log line, so this line reads about 0 ms.
    callStartNanos = System.nanoTime();
    log("callStart: " + call.request());
  }

  /**
   * Logs only the exception; the elapsed prefix shows how long the call ran before failing.
   */
  @Override public void callFailed(Call call, IOException ioe) {
    log("callFailed: " + ioe);
  }

  @Override public void connectionReleased(Call call, Connection connection) {
    log("connectionReleased");
  }

  @Override public void responseBodyEnd(Call call, long byteCount) {
    log("responseBodyEnd: byteCount=" + byteCount);
  }

  @Override public void callEnd(Call call) {
    log("callEnd");
  }

  @Override public void requestHeadersStart(Call call) {
    log("requestHeadersStart");
  }

  @Override public void requestHeadersEnd(Call call, Request request) {
    log("requestHeadersEnd");
  }

  @Override public void requestBodyStart(Call call) {
    log("requestBodyStart");
  }

  @Override public void requestBodyEnd(Call call, long byteCount) {
    log("requestBodyEnd: byteCount=" + byteCount);
  }

  @Override public void responseHeadersStart(Call call) {
    log("responseHeadersStart");
  }

  @Override public void responseHeadersEnd(Call call, Response response) {
    log("responseHeadersEnd: " + response);
  }

  @Override public void responseBodyStart(Call call) {
    log("responseBodyStart");
  }

  @Override public void dnsStart(Call call, String s) {
    log("dnsStart: " + s);
  }

  /**
   * Logs the resolved addresses; the host name was already logged by dnsStart.
   */
  @Override public void dnsEnd(Call call, String s, List<InetAddress> list) {
    log("dnsEnd: " + list);
  }

  @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    log("connectStart: " + inetSocketAddress + " " + proxy);
  }

  @Override public void secureConnectStart(Call call) {
    log("secureConnectStart");
  }

  /**
   * The handshake may be null and is not logged.
   */
  @Override public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
    log("secureConnectEnd");
  }

  @Override public void connectionAcquired(Call call, Connection connection) {
    log("connectionAcquired: " + connection);
  }

  @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                      @Nullable Protocol negotiatedProtocol, IOException ioe) {
    // The negotiated protocol may be null here and then prints as "null".
    log("connectFailed: " + negotiatedProtocol + " " + ioe);
  }

  @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
      @Nullable Protocol negotiatedProtocol) {
    log("connectEnd: " + negotiatedProtocol);
  }

  /**
   * Passed to OkHttpClient.Builder.eventListenerFactory. OkHttp calls create once per call, which
   * gives each call its own listener and start time.
   */
  public static class Factory implements EventListener.Factory {
    private final HttpLoggingInterceptor.Logger logger;

    public Factory() {
      // Uses Logger.DEFAULT when no logger is given.
      this(HttpLoggingInterceptor.Logger.DEFAULT);
    }

    public Factory(HttpLoggingInterceptor.Logger logger) {
      this.logger = logger;
    }

    /**
     * Every listener shares the factory's logger but keeps its own start time.
     */
    @Override public EventListener create(Call call) {
      return new LoggingEventListener(logger);
    }
  }
}

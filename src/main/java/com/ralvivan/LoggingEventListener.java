package com.ralvivan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/** Logs events for debugging. */
public final class LoggingEventListener extends EventListener {
  /**
   * Shared with every listener built by the same Factory; only this field crosses calls.
   */
  private final HttpLoggingInterceptor.HttpLogger logger;

  /**
   * Set only by callStart, so times logged before it are measured from zero rather than from the
   * call.
   */
  private long callStartNanos;

  private LoggingEventListener(HttpLoggingInterceptor.HttpLogger logger) {
    this.logger = logger;
  }

  private void log(String message) {
    // Elapsed time is truncated to whole milliseconds, e.g. 1,999,999 ns since callStart prints as
    // "[1 ms]".
    long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - callStartNanos);
    logger.log("[" + tookMs + " ms] " + message);
  }

  @Override public void callStart(HttpCall call) {
    // Recorded before logging so the callStart line itself reports 0 ms.
    callStartNanos = System.nanoTime();
    log("callStart: " + call.request());
  }

  @Override public void callFailed(HttpCall call, IOException ioe) {
    log("callFailed: " + ioe);
  }

  @Override public void connectionReleased(HttpCall call, Connection connection) {
    log("connectionReleased");
  }

  @Override public void responseBodyEnd(HttpCall call, long byteCount) {
    log("responseBodyEnd: byteCount=" + byteCount);
  }

  @Override public void callEnd(HttpCall call) {
    log("callEnd");
  }

  @Override public void requestHeadersStart(HttpCall call) {
    log("requestHeadersStart");
  }

  @Override public void requestHeadersEnd(HttpCall call, HttpRequest request) {
    log("requestHeadersEnd");
  }

  @Override public void requestBodyStart(HttpCall call) {
    log("requestBodyStart");
  }

  @Override public void requestBodyEnd(HttpCall call, long byteCount) {
    log("requestBodyEnd: byteCount=" + byteCount);
  }

  @Override public void responseHeadersStart(HttpCall call) {
    log("responseHeadersStart");
  }

  @Override public void responseHeadersEnd(HttpCall call, HttpResponse response) {
    log("responseHeadersEnd: " + response);
  }

  @Override public void responseBodyStart(HttpCall call) {
    log("responseBodyStart");
  }

  @Override public void dnsStart(HttpCall call, String s) {
    log("dnsStart: " + s);
  }

  @Override public void dnsEnd(HttpCall call, String s, List<InetAddress> list) {
    log("dnsEnd: " + list);
  }

  @Override public void connectStart(HttpCall call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    log("connectStart: " + inetSocketAddress + " " + proxy);
  }

  @Override public void secureConnectStart(HttpCall call) {
    log("secureConnectStart");
  }

  @Override public void secureConnectEnd(HttpCall call, @Nullable Handshake handshake) {
    log("secureConnectEnd");
  }

  @Override public void connectionAcquired(HttpCall call, Connection connection) {
    log("connectionAcquired: " + connection);
  }

  @Override public void connectFailed(HttpCall call, InetSocketAddress inetSocketAddress, Proxy proxy,
                      @Nullable NegotiatedProtocol negotiatedProtocol, IOException ioe) {
    log("connectFailed: " + negotiatedProtocol + " " + ioe);
  }

  @Override public void connectEnd(HttpCall call, InetSocketAddress inetSocketAddress, Proxy proxy,
      @Nullable NegotiatedProtocol negotiatedProtocol) {
    log("connectEnd: " + negotiatedProtocol);
  }

  public static class Factory implements EventListener.Factory {
    private final HttpLoggingInterceptor.HttpLogger logger;

    public Factory() {
      // Uses HttpLogger.DEFAULT when no logger is given.
      this(HttpLoggingInterceptor.HttpLogger.DEFAULT);
    }

    public Factory(HttpLoggingInterceptor.HttpLogger logger) {
      this.logger = logger;
    }

    /**
     * A fresh listener per call keeps each call's start time separate; concurrent calls never
     * share callStartNanos.
     */
    @Override public EventListener create(HttpCall call) {
      return new LoggingEventListener(logger);
    }
  }
}

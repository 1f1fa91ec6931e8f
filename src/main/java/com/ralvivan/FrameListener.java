/*
 * Callback interface for stream frame events that uses OkHttp's HTTP/2 header and error-code
 * types. It has two onHeaders overloads, an error callback and a payload callback that reads from
 * a BufferedSource; NO_OP accepts every call.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

public interface FrameListener {

  /**
   * Default listener: skips payloads and accepts everything.
   */
  static final FrameListener NO_OP = new FrameListener() {

    @Override
    public void onHeader(int streamId, ErrorCode headers) {
    }

    @Override
    public boolean onHeaders(int streamId, List<Header> headObj) {
      return true;
    }

    @Override
    public boolean onHeaders(int streamId, List<Header> headObj, boolean endStream) {
      return true;
    }

    @Override
    public boolean onPayload(int streamId, BufferedSource source, int length, boolean inFinished)
        throws IOException {
      // Skipping consumes the payload bytes from the source without reading them, and true accepts
      // the frame.
      source.skip(length);
      return true;
    }
  };

  boolean onHeaders(int streamId, List<Header> headObj, boolean inFinished);

  boolean onHeaders(int streamId, List<Header> headObj);

  void onHeader(int streamId, ErrorCode headers);

  boolean onPayload(int streamId, BufferedSource source, int byteCount, boolean inFinished)
      throws IOException;
}

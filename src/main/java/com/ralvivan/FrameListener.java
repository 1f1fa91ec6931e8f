package com.ralvivan;

import java.io.IOException;
import java.util.List;

public interface FrameListener {

  /**
   * Default listener: skips payloads and accepts everything.
   */
  static final FrameListener NO_OP = new FrameListener() {

    @Override
    public void onHeader(int streamId, FrameHeader headers) {
    }

    @Override
    public boolean onHeaders(int streamId, List<FrameHeaderItem> headObj) {
      return true;
    }

    @Override
    public boolean onHeaders(int streamId, List<FrameHeaderItem> headObj, boolean endStream) {
      return true;
    }

    @Override
    public boolean onPayload(int streamId, FrameInput source, int length, boolean inFinished)
        throws IOException {
      source.skip(length);
      return true;
    }
  };

  boolean onHeaders(int streamId, List<FrameHeaderItem> headObj, boolean inFinished);

  boolean onHeaders(int streamId, List<FrameHeaderItem> headObj);

  void onHeader(int streamId, FrameHeader headers);

  boolean onPayload(int streamId, FrameInput source, int byteCount, boolean inFinished)
      throws IOException;
}

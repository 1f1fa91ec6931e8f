/*
 * Declares a closeable, flushable byte sink. write2 takes a count of bytes from an Okio Buffer,
 * and timeout exposes the sink's Timeout.
 */
package com.ralvivan;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public abstract interface Sink
  extends Closeable, Flushable
{
  public abstract void write2(Buffer paramSource, long paramLong)
    throws IOException;
  
  @Override
  public abstract void flush()
    throws IOException;
  
  public abstract Timeout timeout();
  
  @Override
  public abstract void close()
    throws IOException;
}

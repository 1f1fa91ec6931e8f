/*
 * Declares a codec over byte arrays with an algorithm and provider name, readiness and validity
 * flags, transform, verify that may throw CodecException, and clear.
 */
package com.ralvivan;

public abstract interface PayloadCodec
{
  public abstract String getAlgorithm();

  public abstract byte[] getBytes();

  public abstract String getProvider();

  public abstract boolean isReady();

  public abstract boolean isValid();

  public abstract void clear();

  public abstract byte[] transform(byte[] data);

  public abstract boolean verify(byte[] data)
    throws CodecException;
}

/*
 * Declares a chainable byte-writing contract that joins the project's Sink with a NIO
 * WritableByteChannel and uses okio's Buffer, ByteString and Source types. Most write methods
 * return the same interface, so calls can be chained. The emit variants, flush and outputStream
 * are separate steps alongside those writes.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface BufferedByteSink extends Sink, WritableByteChannel {

    /**
     * Exposes an okio Buffer for the sink; no body is given here, so what it holds depends on the
     * implementation.
     */
    public Buffer buffer();

    /**
     * Unlike the chained writers, this returns a long rather than the sink, so it ends a call
     * chain.
     */
    public long writeAllFrom(Source source) throws IOException;

    public BufferedByteSink writeFromSource(Source source, long readAmount)
            throws IOException;

    public BufferedByteSink writeUtf8(String string) throws IOException;

    /**
     * Takes a character range of the string, with beginIndex and endIndex as in the signature.
     */
    public BufferedByteSink writeUtf8Range(String string, int beginIndex, int endIndex)
            throws IOException;

    public BufferedByteSink writeStringRange(String string, int beginIndex, int endIndex,
                                             Charset charset) throws IOException;

    public BufferedByteSink writeString(String string, Charset charset) throws IOException;

    public BufferedByteSink writeUtf8CodePoint(int codePoint) throws IOException;

    public BufferedByteSink writeByteString(ByteString byteString) throws IOException;

    public BufferedByteSink writeDecimalInt(int i) throws IOException;

    public BufferedByteSink writeDecimalLong(long v) throws IOException;

    public BufferedByteSink writeHexInt(int i) throws IOException;

    public BufferedByteSink writeHexLong(long v) throws IOException;

    @Override
    public void flush() throws IOException;

    /**
     * Three emit forms are declared: complete segments, a given byte count, and all buffered
     * bytes.
     */
    BufferedByteSink emitCompleteSegments() throws IOException;

    BufferedByteSink emit(long byteCount) throws IOException;

    BufferedByteSink emitBufferedBytes() throws IOException;

    OutputStream outputStream();

    BufferedByteSink write(byte[] source) throws IOException;

    BufferedByteSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedByteSink writeByte(int b) throws IOException;

    BufferedByteSink writeInt(int i) throws IOException;

    BufferedByteSink writeLong(long v) throws IOException;

    BufferedByteSink writeShort(int s) throws IOException;
}

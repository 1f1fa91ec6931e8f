/*
 * Abstract byte transport for the codecs. Subclasses provide open, close, read and write. The base
 * class builds readAll on top of read and gives buffer-less defaults for the direct-buffer
 * methods.
 */
package com.ralvivan;

/**
 * The byte transport a Codec reads from and writes to (Thrift's TTransport). Failures are
 * ErrorCodeExceptions whose code says why (1 not open, 4 end of data, 0 other).
 */
public abstract class ByteReader {

    public abstract boolean isOpen();

    public abstract void open() throws ErrorCodeException;

    public abstract void close();

    /** Reads up to length bytes into buffer at offset and returns how many were read. */
    public abstract int read(byte[] buffer, int offset, int length) throws ErrorCodeException;

    public abstract void write(byte[] buffer, int offset, int length) throws ErrorCodeException;

    /** Reads exactly length bytes, failing with code 4 when the data ends first. */
    public int readAll(byte[] buffer, int offset, int length) throws ErrorCodeException {
        int got = 0;
        // read may return fewer bytes than asked for, so the loop continues until length bytes
        // have arrived. A length of 0 returns 0 at once.
        while (got < length) {
            int n = read(buffer, offset + got, length - got);
            // A return of 0 or less counts as end of data: asking for 10 bytes and getting 6, then
            // 0, throws with got = 6.
            if (n <= 0) {
                throw new ErrorCodeException(ErrorCodeException.ERROR_KIND_4,
                        "Tried to read " + length + " bytes, but only got " + got + " bytes.");
            }
            got += n;
        }
        return got;
    }

    /** Pushes buffered output out; a transport without a buffer has nothing to do. */
    public void flush() throws ErrorCodeException {
    }

    /** The backing array of a memory transport, or null when there is none. */
    public byte[] getBuffer() {
        return null;
    }

    /** The read position in getBuffer(). */
    public int getBufferPosition() {
        return 0;
    }

    /** Bytes left in getBuffer(), or -1 when there is no buffer. */
    public int getBytesRemaining() {
        return -1;
    }

    /** Skips numBytes of getBuffer() that the caller consumed directly. */
    public void advance(int numBytes) {
    }
}

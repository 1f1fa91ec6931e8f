/*
 * Holds a byte buffer for subclasses; each allocate call replaces it with a new zeroed array.
 */
package com.ralvivan;

/**
 * Base of the buffered classes: holds the buffer that allocate sizes.
 */
public class BufferedBase2 {
    protected byte[] buffer;

    protected void allocate(int size) {
        buffer = new byte[size];
    }
}

/*
 * Holds the frame's head and tail byte sequences, the same bytes as FrameUtil's HEAD, TAIL1 and
 * TAIL2.
 */
package com.ralvivan;

/**
 * The bounds of a box frame (see FrameUtil): the head byte and the two tail bytes.
 */
final class FrameFormat {
    static final byte[] HEAD = {(byte) 0xDD};
    static final byte[] TAIL = {(byte) 0xEE, (byte) 0xFF};

    private FrameFormat() {
    }
}

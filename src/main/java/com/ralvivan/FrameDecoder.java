/*
 * Strips the 8 leading and 4 trailing bytes of a frame without checking the head, the length or
 * the check bytes.
 */
package com.ralvivan;

import java.util.Arrays;

/**
 * Reads the payload of a box frame (see FrameUtil).
 */
final class FrameDecoder {
    /**
     * Head, header and command before the payload; check and tail after it.
     */
    private static final int BEFORE = 8;
    private static final int AFTER = 4;

    private FrameDecoder() {
    }

    /**
     * The payload of a whole frame; null for none.
     */
    static byte[] decode(byte[] frame) {
        if (frame == null) {
            return null;
        }
        // Example: a 15-byte frame gives bytes 8 to 10, a 3-byte payload; a 12-byte frame gives an
        // empty one, and a shorter one throws.
        return Arrays.copyOfRange(frame, BEFORE, frame.length - AFTER);
    }
}

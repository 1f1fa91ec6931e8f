/*
 * Byte buffer helpers. copy gives an independent copy of a buffer's remaining bytes, and append
 * writes them as hex for logs. Neither moves the source buffer's position.
 */
package com.ralvivan;

import java.nio.ByteBuffer;

/**
 * ByteBuffer helpers for the encoding copies (from Thrift's TBaseHelper).
 */
final class BufferUtils {
    /** At most this many bytes are printed by append. */
    private static final int MAX_PRINTED = 128;

    private BufferUtils() {
    }

    /** A new buffer holding the remaining bytes of orig; orig's position is left unchanged. */
    static ByteBuffer copy(ByteBuffer orig) {
        if (orig == null) {
            return null;
        }
        // Reading from a duplicate leaves orig's position and limit untouched; a null buffer gives
        // null.
        ByteBuffer source = orig.duplicate();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        return ByteBuffer.wrap(bytes);
    }

    /**
     * Appends the remaining bytes as two-digit hex values separated by spaces, e.g. "0A FF";
     * after 128 bytes it writes "..." instead of the rest.
     */
    static void append(ByteBuffer bb, StringBuilder sb) {
        int start = bb.position();
        int end = bb.limit();
        // With 200 remaining bytes, printing stops after 128; with 5 bytes, all are printed. The
        // absolute get(i) leaves the position alone.
        int printedEnd = end - start > MAX_PRINTED ? start + MAX_PRINTED : end;
        for (int i = start; i < printedEnd; i++) {
            if (i > start) {
                sb.append(" ");
            }
            sb.append(String.format("%02X", bb.get(i) & 0xff));
        }
        if (end != printedEnd) {
            sb.append("...");
        }
    }
}

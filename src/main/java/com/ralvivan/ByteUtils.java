/*
 * Encodes strings as UTF-8, using a charset looked up once when the class loads.
 */
package com.ralvivan;

import java.nio.charset.Charset;

/**
 * Text to bytes for the SSH packets, which carry names and strings as UTF-8.
 */
final class ByteUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ByteUtils() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(UTF_8);
    }
}

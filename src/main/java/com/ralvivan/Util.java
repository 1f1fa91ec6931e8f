/*
 * Keeps copied OkHttp code calling a local Util. It offers a UTF-8 constant taken from the JDK and
 * two methods that forward straight to OkHttp's internal Util, so their behaviour, including which
 * exceptions arise, is OkHttp's.
 */
package com.ralvivan;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The okhttp3.internal.Util members the OkHttp copies call. OkHttp 3.14 dropped UTF_8, so that one
 * is the JDK charset; the others delegate to OkHttp.
 */
final class Util {
    static final Charset UTF_8 = StandardCharsets.UTF_8;

    private Util() {
    }

    /** Throws ArrayIndexOutOfBoundsException unless offset and count lie within arrayLength. */
    static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        okhttp3.internal.Util.checkOffsetAndCount(arrayLength, offset, count);
    }

    /** Closes closeable, ignoring null and any checked exception. */
    static void closeQuietly(Closeable closeable) {
        okhttp3.internal.Util.closeQuietly(closeable);
    }
}

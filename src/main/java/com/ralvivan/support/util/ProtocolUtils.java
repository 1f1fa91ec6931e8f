/*
 * Small static helpers for null checks and for normalising MAC addresses and file paths.
 */
package com.ralvivan.support.util;

import java.io.File;
import java.util.Locale;

public final class ProtocolUtils {
    private ProtocolUtils() {
    }

    /**
     * Returns the value unchanged so the check can be used inline; null throws a
     * NullPointerException with no message.
     */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * A MAC address as Android's Bluetooth wants it: trimmed, upper case, e.g. 00:11:22:AA:BB:CC.
     */
    public static String normalizeMac(String mac) {
        // Locale.ENGLISH keeps the upper-casing the same whatever the device locale; null is
        // returned as null.
        return mac == null ? null : mac.trim().toUpperCase(Locale.ENGLISH);
    }

    /**
     * The path without doubled or trailing separators, e.g. "/data//files/" gives "/data/files".
     */
    public static String normalizePath(String path) {
        // A null path throws NullPointerException from the File constructor.
        return new File(path).getPath();
    }
}

/*
 * Checks text against Android's IP_ADDRESS pattern; null counts as invalid instead of throwing.
 */
package com.ralvivan.support.util;

import android.util.Patterns;

public final class IpUtils {
    private IpUtils() {
    }

    /**
     * True unless the text is a dotted IPv4 address.
     */
    public static boolean isInvalid(String ip) {
        return ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches();
    }
}

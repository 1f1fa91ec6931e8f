package com.ralvivan;

import com.google.gson.internal.JavaVersion;

/**
 * Java platform checks for the Gson copies, answered by Gson's own JavaVersion.
 */
final class PlatformHelper {
    private PlatformHelper() {
    }

    /** True when the running Java major version is 9 or later. */
    static boolean isJava9OrLater() {
        return JavaVersion.isJava9OrLater();
    }
}

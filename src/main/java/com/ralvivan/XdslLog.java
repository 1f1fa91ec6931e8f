/*
 * Writes debug-level log lines under "xdsl." plus the caller's tag, such as "xdsl.XdslManager".
 */
package com.ralvivan;

import android.util.Log;

/**
 * The xDSL log.
 */
public final class XdslLog {
    private XdslLog() {
    }

    public static void print(String tag, String message) {
        Log.d("xdsl." + tag, message);
    }
}

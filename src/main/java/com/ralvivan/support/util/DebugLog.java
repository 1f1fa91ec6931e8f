/*
 * Wraps Logger in a set of static level methods. Each short alias (v, d, i, w, e and others)
 * forwards to verbose, debug, info, warn or error, which write through Logger.write at the
 * matching android.util.Log level. No write method reads the enabled flag, so output goes to
 * Logger whether or not init has run.
 */
package com.ralvivan.support.util;

import android.util.Log;

import com.ralvivan.Logger;

/**
 * Debug log of the SDK classes: writes through Logger; isEnabled tells callers whether to build
 * costly messages, and follows DebugFlag from init() on.
 */
public final class DebugLog {
    /**
     * volatile, so the value that init sets on one thread is seen by loggers on other threads; it
     * is false until init runs.
     */
    private static volatile boolean enabled;

    private DebugLog() {
    }

    public static void init() {
        enabled = DebugFlag.isDebuggable();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the same flag as isEnabled.
     */
    public static boolean isDebug() {
        return enabled;
    }

    public static void verbose(String tag, Object msg) {
        Logger.write(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, Object msg) {
        verbose(tag, msg);
    }

    /**
     * trace and f both write at verbose level, like v.
     */
    public static void trace(String tag, Object msg) {
        verbose(tag, msg);
    }

    public static void f(String tag, Object msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, Object msg) {
        Logger.write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object msg) {
        debug(tag, msg);
    }

    /**
     * log, print and a all write at debug level, like d.
     */
    public static void log(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void print(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void a(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void info(String tag, Object msg) {
        Logger.write(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        info(tag, msg);
    }

    public static void warn(String tag, Object msg) {
        Logger.write(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object msg) {
        warn(tag, msg);
    }

    public static void error(String tag, Object msg) {
        Logger.write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Object msg) {
        error(tag, msg);
    }

    public static void printException(String tag, Throwable t) {
        // The Throwable is passed to Logger.write as the message object, unlike error(tag, msg,
        // t), which hands it to Logger.e.
        error(tag, t);
    }

    public static void debug(String tag, Object msg, Throwable t) {
        // The stack trace is appended as text, so a single string is logged: for example, the
        // message "open failed" with an IOException gives "open failed", a newline, then the
        // trace.
        debug(tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void info(String tag, Object msg, Throwable t) {
        info(tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void error(String tag, Object msg, Throwable t) {
        // Both error and e with a Throwable go straight to Logger.e instead of through
        // Logger.write.
        Logger.e(tag, msg, t);
    }

    public static void e(String tag, Object msg, Throwable t) {
        Logger.e(tag, msg, t);
    }
}

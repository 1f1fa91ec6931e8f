/*
 * Sends every message through dispatch: enabled callbacks first, then listeners, and Logger only
 * when none returns true. Both lists are copy-on-write, so a callback or listener added during a
 * dispatch does not disturb the loop in progress.
 */
package com.ralvivan;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App messages: each goes to the registered callbacks, then listeners, until one returns true;
 * a message nobody consumed is written to Logger under the tag of the first enabled callback.
 */
public final class AppLog {
    private static final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    private AppLog() {
    }

    public static void addCallback(MessageCallback callback) {
        callbacks.add(callback);
    }

    public static void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void log(String msg) {
        dispatch(Log.DEBUG, null, msg);
    }

    public static void info(String msg) {
        dispatch(Log.INFO, null, msg);
    }

    /**
     * Same as error(): ERROR level with no tag.
     */
    public static void e(String msg) {
        dispatch(Log.ERROR, null, msg);
    }

    public static void error(String msg) {
        dispatch(Log.ERROR, null, msg);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** Messages under a tag of their own. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void e(String msg) {
            dispatch(Log.ERROR, tag, msg);
        }
    }

    static void dispatch(int level, String tag, String msg) {
        // An explicit tag wins. Otherwise the tag of the first enabled callback passed over is
        // used. For example, with callback A disabled (tag "a") and callback B enabled (tag "b")
        // returning false, and no listener consuming the message, Logger gets it under "b".
        String fallbackTag = tag;
        for (MessageCallback callback : callbacks) {
            // A disabled callback neither sees the message nor lends its tag.
            if (!callback.getConfig().isEnabled()) {
                continue;
            }
            if (callback.onMessage(level, msg)) {
                return;
            }
            if (fallbackTag == null) {
                fallbackTag = callback.getConfig().getTag();
            }
        }
        for (MessageListener listener : listeners) {
            if (listener.onMessage(level, msg)) {
                return;
            }
        }
        Logger.write(level, fallbackTag == null ? "AppLog" : fallbackTag, msg);
    }
}

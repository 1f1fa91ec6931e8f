/*
 * Entry points for watching hardware shortcut keys. A caller picks a ShortcutKey, gets a monitor
 * for it, supplies a context, listener and handler through reset, and then starts or stops
 * monitoring. Availability checks and creation are delegated to ShortcutKeyMonitorImpl. The
 * protected constructors of the monitor and event types reject every subclass except that
 * implementation's classes, so callers can only use instances it creates.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.KeyCodes;
import com.ralvivan.ShortcutKeyMonitorImpl;

public final class StKeyManager {
    private StKeyManager() {
    }

    public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(final ShortcutKey rCusttomizedShortcutKey) {
        // An unavailable key is rejected with IllegalArgumentException before any monitor is
        // built.
        if (!ShortcutKeyMonitor.isShortcutKeyAvailable(rCusttomizedShortcutKey)) {
            throw new IllegalArgumentException("Current shortcut key (" + rCusttomizedShortcutKey + ") is not available");
        } else {
            return ShortcutKeyMonitorImpl.create(rCusttomizedShortcutKey);
        }
    }

    /**
     * 快捷键
     */
    public enum ShortcutKey {

        Scan,
        Rfid,
        F1,
        F2;

        public boolean isExists() {
            // A key exists when KeyCodes maps it to a non-null code; the mapping itself lives in
            // KeyCodes.
            return null != getKeycode();
        }

        public Integer getKeycode() {
            switch (this) {
                case Scan:
                    return KeyCodes.Scan.getKeycode();
                case Rfid:
                    return KeyCodes.Rfid.getKeycode();
                case F1:
                    return KeyCodes.F1.getKeycode();
                case F2:
                    return KeyCodes.F2.getKeycode();
                default:
                    // Not reachable for the four constants; a constant added to this enum without
                    // its own case lands here.
                    throw new IllegalStateException();
            }
        }

    }

    public static abstract class ShortcutKeyMonitor {
        protected ShortcutKeyMonitor() {
            // Checked at construction: any subclass other than ShortcutKeyMonitorImpl fails with
            // IllegalAccessError.
            if (!(this instanceof ShortcutKeyMonitorImpl)) {
                throw new IllegalAccessError();
            }
        }

        public abstract void reset(Context rCustomizedContext, ShortcutKeyListener rCustomizedShortcutKeyListener, Handler rCustomizedHandler);

        public abstract boolean startMonitor();

        public abstract boolean stopMonitor();

        public abstract boolean isMonitoring();

        /**
         * Both static queries forward unchanged to ShortcutKeyMonitorImpl.
         */
        public static ShortcutKey[] getAvailableShortcutKeys() {
            return ShortcutKeyMonitorImpl.availableKeys();
        }

        public static boolean isShortcutKeyAvailable(final ShortcutKey rCustomizedShortcutKey) {
            return ShortcutKeyMonitorImpl.isAvailable(rCustomizedShortcutKey);
        }

        public static abstract class ShortcutKeyListener {
            public abstract void onKeyDown(final int keyCode, final int repeatCount, ShortcutKeyEvent rCustomizedShortcutKeyEvent);

            /**
             * Empty by default, so a listener only has to implement onKeyDown.
             */
            public void onKeyUp(final int keyCode, final int repeatCount, ShortcutKeyEvent rCustomizedShortcutKeyEvent) {

            }
        }

        public static abstract class ShortcutKeyEvent {
            protected ShortcutKeyEvent() {
                if (!(this instanceof ShortcutKeyMonitorImpl.Event))
                    throw new IllegalAccessError();
            }
        }
    }
}

/*
 * Wraps one ShortcutKey. reset builds a KeyEventListener for the key's code, startMonitor and
 * stopMonitor register and unregister it, and onKeyEvent turns presses and releases into listener
 * calls. reset must run before startMonitor, which returns false until then, and every event is
 * consumed.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors one shortcut key through its vendor key broadcast (KeyEventListener) and hands its
 * presses and releases to the listener, consuming them.
 */
public final class ShortcutKeyMonitorImpl extends ShortcutKeyMonitor implements KeyListener.Callback {
    /**
     * The priority given to every KeyEventListener this class creates.
     */
    private static final int PRIORITY = 100;
    private final ShortcutKey key;
    private KeyEventListener keyEventListener;
    private ShortcutKeyListener listener;

    public static final class Event extends ShortcutKeyEvent {
    }

    private ShortcutKeyMonitorImpl(ShortcutKey key) {
        this.key = key;
    }

    public static ShortcutKeyMonitorImpl create(ShortcutKey key) {
        return new ShortcutKeyMonitorImpl(key);
    }

    /**
     * Keeps only the keys whose isExists is true, in ShortcutKey's declaration order.
     */
    public static ShortcutKey[] availableKeys() {
        List<ShortcutKey> keys = new ArrayList<>();
        for (ShortcutKey key : ShortcutKey.values()) {
            if (key.isExists()) {
                keys.add(key);
            }
        }
        return keys.toArray(new ShortcutKey[0]);
    }

    public static boolean isAvailable(ShortcutKey key) {
        // A null key gives false instead of throwing.
        return key != null && key.isExists();
    }

    /**
     * Stops monitoring and prepares a new monitor for the listener; the events come on the
     * handler's thread (the main thread when null).
     */
    @Override
    public void reset(Context context, ShortcutKeyListener listener, Handler handler) {
        // Unregisters the old listener first; once replaced it could no longer be stopped. The new
        // listener is not registered until startMonitor runs.
        stopMonitor();
        this.listener = listener;
        keyEventListener = KeyEventListener.createForKeyCode(context, key.getKeycode(), PRIORITY, this, handler);
    }

    @Override
    public boolean startMonitor() {
        // False when reset has not run yet or the monitor is already running, so a second start
        // does nothing.
        if (keyEventListener == null || keyEventListener.isRegistered()) {
            return false;
        }
        keyEventListener.register();
        return true;
    }

    @Override
    public boolean stopMonitor() {
        // False when nothing is registered.
        if (!isMonitoring()) {
            return false;
        }
        keyEventListener.unregister();
        return true;
    }

    @Override
    public boolean isMonitoring() {
        return keyEventListener != null && keyEventListener.isRegistered();
    }

    @Override
    public boolean onKeyEvent(int keyCode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
        // Presses and releases go to the listener, each with a new Event. Other actions are
        // dropped, yet true is still returned, so every event is consumed.
        if (action == KeyEvent.ACTION_DOWN) {
            listener.onKeyDown(keyCode, repeatCount, new Event());
        } else if (action == KeyEvent.ACTION_UP) {
            listener.onKeyUp(keyCode, repeatCount, new Event());
        }
        return true;
    }
}

/*
 * Pairs register and unregister with isRegistered for one key's listener, and declares the
 * Callback that receives each key event's broadcast extras.
 */
package com.ralvivan;

/**
 * A registration for the events of one of the tester's hardware keys.
 */
public interface KeyListener {
    boolean isRegistered();

    void register();

    void unregister();

    /**
     * Hears the key's events (the extras of the vendor key broadcast); true consumes the event, so
     * an ordered broadcast goes no further.
     */
    interface Callback {
        boolean onKeyEvent(int keyCode, int action, int repeatCount, int metaState, int flags, boolean canceled);
    }
}

/*
 * Tracks which numbered slots are held, in a set guarded by this object's monitor. acquire blocks
 * until a slot is free or its time runs out, while release and reset remove slots and wake every
 * waiter. process passes a slot to the callback, and finish is release under another name.
 */
package com.ralvivan;

import java.util.HashSet;
import java.util.Set;

/**
 * Busy state of the numbered slots that SlotTracker hands out; the callback does the work of a
 * free slot.
 */
class SlotDelegate {
    interface Callback {
        void process(int slot);
    }

    private final Callback callback;
    private final Set<Integer> busy = new HashSet<>();

    SlotDelegate(Callback callback) {
        this.callback = callback;
    }

    synchronized void reset() {
        busy.clear();
        notifyAll();
    }

    void checkSlot(int slot) {
        if (slot < 0) {
            throw new IllegalArgumentException("no slot " + slot);
        }
    }

    synchronized boolean isBusy(int slot) {
        return busy.contains(slot);
    }

    void process(int slot) {
        callback.process(slot);
    }

    void finish(int slot) {
        release(slot);
    }

    /**
     * Waits up to timeoutMillis for the slot to be released, then holds it.
     */
    synchronized void acquire(int slot, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        // The remaining time is recomputed on every pass, so a wakeup that finds the slot still
        // busy waits only for what is left. For example, with 1000 ms asked and a wakeup at 400
        // ms, the next wait is 600 ms.
        while (busy.contains(slot) && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's interrupt flag and returns without adding the
                // slot to the busy set.
                Thread.currentThread().interrupt();
                return;
            }
        }
        busy.add(slot);
    }

    synchronized void release(int slot) {
        busy.remove(slot);
        notifyAll();
    }
}

/*
 * Wraps a SlotDelegate, checking the slot before each operation. handle skips busy slots,
 * processes free ones and always calls finish afterwards. acquireWithTimeout passes the adjustable
 * timeoutMillis to the delegate.
 */
package com.ralvivan;

class SlotTracker {

    private final SlotDelegate delegate;

    /**
     * Set to 1500 by the constructor; it can be changed before acquireWithTimeout reads it.
     */
    long timeoutMillis;

    SlotTracker(@androidx.annotation.NonNull SlotDelegate.Callback callback) {
        this(new SlotDelegate(callback));
    }

    void reset(){
        delegate.reset();
    }

    void handle(int slot) {
        // Runs outside the try, so a slot that makes checkSlot throw never reaches finish.
        delegate.checkSlot(slot);
        try {
            if(delegate.isBusy(slot)){
                return;
            }

            delegate.process(slot);
        } finally {
            // finish runs even when the slot was busy and on exceptions from process.
            delegate.finish(slot);
        }
    }

    SlotTracker(@androidx.annotation.NonNull SlotDelegate delegate) {
        this.delegate = delegate;
        this.timeoutMillis = 1500L;
    }

    boolean isAvailable(int index) {
        return ! delegate.isBusy(index);
    }

    void acquireWithTimeout(int slot) {
        delegate.checkSlot(slot);
        delegate.acquire(slot, timeoutMillis);
    }

    void release(int slot) {
        delegate.checkSlot(slot);
        delegate.release(slot);
    }
}

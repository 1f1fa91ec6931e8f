/*
 * Provides one shared IOException, INTERRUPT_SIGNAL, with message "Interrupted"; the private
 * constructor blocks other instances from outside, and its printStackTrace throws
 * IllegalAccessError.
 */
package com.ralvivan;

import java.io.IOException;

public class SignalInterruptedException extends IOException {

    private SignalInterruptedException() {
        super("Interrupted");
    }

    public static final SignalInterruptedException INTERRUPT_SIGNAL
        = new SignalInterruptedException() {
            @Override
            public void printStackTrace() {
                throw new IllegalAccessError("Stack is ignored for signal");
            }
        }
    ;
}

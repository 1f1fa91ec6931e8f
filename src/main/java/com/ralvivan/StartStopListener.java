/*
 * Callback pair for a start event and a stop event.
 */
package com.ralvivan;

public interface StartStopListener {
    void start();

    void stop();
}

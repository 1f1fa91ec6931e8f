package com.ralvivan;

import io.reactivex.internal.util.AtomicThrowable;

/**
 * Collects errors atomically (RxJava's AtomicThrowable) under the names the copies use.
 */
final class ErrorCollector {

    private final AtomicThrowable errors = new AtomicThrowable();

    /**
     * Adds an error, composing it with the ones already collected.
     *
     * @return false if the collector was already terminated
     */
    boolean addError(Throwable t) {
        return errors.addThrowable(t);
    }

    /**
     * Marks the collector terminated and returns the collected error, or null if there was none.
     */
    Throwable terminate() {
        return errors.terminate();
    }
}

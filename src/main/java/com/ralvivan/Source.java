/*
 * Fixes the subscribe entry point for every one-value source. subscribe is final and rejects a
 * null observer with a NullPointerException before subscribeActual runs, so a subclass never
 * receives null and cannot skip that check.
 */
package com.ralvivan;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * Base class of the one-value sources of this package (RxJava's Single, but signalling an
 * {@link Observer2}). Subclasses implement {@link #subscribeActual(Observer2)}.
 *
 * @param <T> the value type
 */
public abstract class Source<T> implements Subscribable<T> {

    @Override
    public final void subscribe(Observer2<? super T> observer) {
        ObjectHelper.requireNonNull(observer, "observer is null");
        subscribeActual(observer);
    }

    /**
     * Implement this to handle the incoming observer and signal it.
     *
     * @param observer the observer, not null
     */
    protected abstract void subscribeActual(Observer2<? super T> observer);
}

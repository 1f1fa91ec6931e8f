package com.ralvivan;

/**
 * A singleton source that emits nothing; it only hands the observer
 * the NEVER disposable.
 */
public final class NeverObservable extends Source<Object> {

    /** A singleton instance of this source. */
    public static final Source<Object> INSTANCE = new NeverObservable();

    private NeverObservable() {
        // singleton
    }

    @Override
    protected void subscribeActual(Observer2<? super Object> observer) {
        // Only onSubscribe is ever called; no item, error or completion follows.
        observer.onSubscribe(EmptyDisposable.NEVER);
    }
}

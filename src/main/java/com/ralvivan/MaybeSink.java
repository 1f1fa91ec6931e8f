package com.ralvivan;

/**
 * An {@link Observer2} that may also end without a value (RxJava's MaybeObserver).
 *
 * @param <T> the value type
 */
public interface MaybeSink<T> extends Observer2<T> {

    /**
     * Called when the source completes without a value.
     */
    void onComplete();
}

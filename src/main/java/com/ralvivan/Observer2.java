/*
 * Callback contract for single-value sources: the subscription handle comes first, then either a
 * value or an error.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Consumer of the one-value sources of this package ({@link Source}, {@link Subscribable}): like
 * RxJava's SingleObserver, but the copies name the value signal either onSuccess or onNext.
 * Implement one of the two; each forwards to the other by default.
 *
 * @param <T> the value type
 */
public interface Observer2<T> {

    /**
     * Called with the Disposable of the connection to the source, before any other signal.
     */
    void onSubscribe(@NonNull Disposable d);

    /**
     * Called with the value; by default the same as {@link #onNext(Object)}.
     */
    default void onSuccess(@NonNull T t) {
        // At least one of onSuccess and onNext must be overridden; if neither is, the two defaults
        // call each other until the stack overflows.
        onNext(t);
    }

    /**
     * Called with the value; by default the same as {@link #onSuccess(Object)}.
     */
    default void onNext(@NonNull T t) {
        onSuccess(t);
    }

    /**
     * Called when the source fails with the given error.
     */
    void onError(@NonNull Throwable e);
}

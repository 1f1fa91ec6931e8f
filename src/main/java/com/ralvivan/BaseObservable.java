package com.ralvivan;

import com.jakewharton.rxbinding2.InitialValueObservable;

/**
 * RxBinding's {@link InitialValueObservable} with the initial value supplied by
 * {@link #initialValue()}.
 *
 * @param <T> the value type
 */
abstract class BaseObservable<T> extends InitialValueObservable<T> {

    /**
     * Returns the value emitted first to every new subscriber.
     */
    protected abstract T initialValue();

    @Override
    protected final T getInitialValue() {
        return initialValue();
    }
}

/*
 * Builds the source only at subscription time, so every subscriber triggers its own supplier call
 * and gets whatever source it returns then.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Calls a Callable for each incoming Observer to return the source to subscribe to.
 *
 */
public final class SingleDefer<T> extends Source<T> {

    final Callable<? extends Subscribable<? extends T>> supplier;

    public SingleDefer(Callable<? extends Subscribable<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected void subscribeActual(final Observer2<? super T> observer) {
        Subscribable<? extends T> next;

        try {
            next = ObjectHelper.requireNonNull(supplier.call(), "The singleSupplier returned a null SingleSource");
        } catch (Throwable e) {
            // Fatal errors are rethrown. Any other failure, including a null source, reaches the
            // observer as an error instead of escaping subscribe.
            Exceptions.throwIfFatal(e);
            EmptyDisposable.errorObserver(e, observer);
            return;
        }

        next.subscribe(observer);
    }
}

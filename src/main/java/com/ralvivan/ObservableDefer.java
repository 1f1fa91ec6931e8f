/*
 * Defers creating the source until subscription: each subscribeActual call asks the supplier for a
 * fresh ObservableSource and subscribes the observer straight to it, so every subscriber gets its
 * own source.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Subscribes to an ObservableSource provided by a Callable for each subscriber
 * individually.
 *
 * @param <T> the value type
 */
public final class ObservableDefer<T> extends Observable<T> {

    final Callable<? extends ObservableSource<? extends T>> supplier;

    public ObservableDefer(Callable<? extends ObservableSource<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        ObservableSource<? extends T> pub;
        try {
            // If the supplier throws or returns null, throwIfFatal first rethrows fatal errors;
            // any other error goes to the observer via EmptyDisposable.error, and nothing is
            // subscribed.
            pub = ObjectHelper.requireNonNull(supplier.call(), "null ObservableSource supplied");
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            EmptyDisposable.error(t, observer);
            return;
        }
        pub.subscribe(observer);
    }
}

/*
 * Maps the success value of a single-value source through a function. Each subscription wraps the
 * downstream observer in a MapObserver. That observer passes the upstream Disposable and errors
 * through unchanged, applies the mapper on success, and turns a thrown exception or a null result
 * into onError.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;

public final class SingleMap<T, R> extends Source<R> {

    final Subscribable<? extends T> source;

    final Function<? super T, ? extends R> mapper;

    public SingleMap(Subscribable<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Observer2<? super R> observer) {

        // Each subscribeActual call creates its own MapObserver, so subscribers never share state.
        source.subscribe(new MapObserver<T, R>(observer, mapper));
    }

    static final class MapObserver<T, R> implements Observer2<T> {

        final Observer2<? super R> downstream;

        final Function<? super T, ? extends R> mapper;

        MapObserver(Observer2<? super R> actual, Function<? super T, ? extends R> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {

            // Forwarding the upstream Disposable directly means disposing downstream disposes the
            // source.
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R v;
            try {
                // A null mapper result becomes a NullPointerException carrying this message,
                // delivered through onError.
                v = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
            } catch (Throwable e) {
                // Fatal errors are rethrown instead of being delivered; returning here stops
                // onSuccess from following onError.
                Exceptions.throwIfFatal(e);
                onError(e);
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}

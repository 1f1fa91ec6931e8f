/*
 * Wraps a source so each observer receives its success or error through a DelegateObserver. The
 * DelegateObserver also stands between the observer and the upstream Disposable for disposal and
 * status checks.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Signals the events of the wrapped Single.
 *
 */
public final class SingleDelegate<T> extends Source<T> {
    final Subscribable<? extends T> source;

    public SingleDelegate(Subscribable<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new DelegateObserver<T>(observer));
    }

    static final class DelegateObserver<T> implements Observer2<T>, Disposable {

        final Observer2<? super T> downstream;
        Disposable upstream;

        DelegateObserver(Observer2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable; a second onSubscribe is rejected, so
            // downstream is told of the subscription once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                // Passes the wrapper rather than the upstream Disposable, so downstream disposes
                // through the dispose method below and never sees upstream itself.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }
}

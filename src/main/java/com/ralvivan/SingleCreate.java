/*
 * Relays one success or error from a SingleSource to a downstream observer through an emitter that
 * is both the source's observer and the disposable handed downstream. onSubscribe must arrive
 * before isDisposed or dispose are called, since both use upstream.
 */
package com.ralvivan;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Drops the reference to the downstream observer once it is disposed or terminated.
 */
public final class SingleCreate<T> extends Single<T> {

    final SingleSource<T> source;

    public SingleCreate(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new SingleCreateEmitter<T>(observer));
    }

    static final class SingleCreateEmitter<T> implements SingleObserver<T>, Disposable {

        SingleObserver<? super T> downstream;

        Disposable upstream;

        SingleCreateEmitter(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            // Clearing downstream first means a success or error arriving after disposal finds no
            // observer and is dropped.
            downstream = null;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public void onSuccess(T value) {
            // Marking upstream as disposed makes isDisposed report true once a result has arrived.
            upstream = DisposableHelper.DISPOSED;
            SingleObserver<? super T> observer = downstream;
            if (observer != null) {
                // Nulling before the call means a second terminal signal finds no observer and is
                // dropped.
                downstream = null;
                observer.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable t) {
            upstream = DisposableHelper.DISPOSED;
            SingleObserver<? super T> observer = downstream;
            if (observer != null) {
                downstream = null;
                observer.onError(t);
            }
        }
    }
}

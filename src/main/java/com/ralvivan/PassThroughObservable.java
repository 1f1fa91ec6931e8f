/*
 * Relays every item, error and completion from the source to the downstream observer unchanged.
 * PassThroughObserver sits between the two and hands itself to the downstream as the Disposable,
 * so disposal and isDisposed queries go straight to the upstream subscription.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class PassThroughObservable<T> extends FilterOperatorBase<T, T> {

    public PassThroughObservable(ObservableSource<T> source) {
        super(source);
    }


    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new PassThroughObserver<T>(observer));
    }

    static final class PassThroughObserver<T> implements Observer<T>, Disposable {
        final Observer<? super T> downstream;
        Disposable upstream;

        PassThroughObserver(Observer<? super T> actual) {
            this.downstream = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // DisposableHelper.validate accepts only the first subscription and rejects a second
            // onSubscribe, so upstream is assigned once before downstream learns of this observer.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            // Relies on onSubscribe having stored upstream first.
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void onNext(T value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}

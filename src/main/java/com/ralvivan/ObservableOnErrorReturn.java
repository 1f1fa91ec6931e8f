/*
 * Replaces an upstream error with a single fallback item. OnErrorReturnObserver relays items and
 * completion unchanged; on onError it asks the function for a value, emits it and then completes,
 * so the downstream sees a normal end instead of the error. dispose and isDisposed go straight to
 * the upstream Disposable captured in onSubscribe.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.functions.Function;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;

public final class ObservableOnErrorReturn<T> extends FilterOperatorBase<T,T> {
    final Function<? super Throwable, ? extends T> onErrorFunction;

    public ObservableOnErrorReturn(
            ObservableSource<T> source,
            Function<? super Throwable, ? extends T> onErrorFunction) {
        super(source);
        this.onErrorFunction = onErrorFunction;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.source.subscribe(new OnErrorReturnObserver<T>(observer, this.onErrorFunction));
    }

    static final class OnErrorReturnObserver<T> implements Observer<T>, Disposable {
        final Observer<? super T> downstream;

        final Function<? super Throwable, ? extends T> function;

        Disposable upstream;

        OnErrorReturnObserver(Observer<? super T> actual,
                              Function<? super Throwable, ? extends T> function) {
            this.downstream = actual;
            this.function = function;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable; the downstream then receives this
            // observer as its Disposable.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            // isDisposed and dispose assume that onSubscribe has already stored upstream.
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            T v;
            try {
                v = function.apply(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // If the function itself throws, the original error and the function's failure
                // reach the downstream together in a CompositeException.
                downstream.onError(new CompositeException(t, e));
                return;
            }

            // A null fallback is reported as a NullPointerException whose cause is the original
            // error, so that error is not lost.
            if (v == null) {
                NullPointerException e2 = new NullPointerException("The supplied value is null");
                e2.initCause(t);
                downstream.onError(e2);
                return;
            }

            downstream.onNext(v);
            downstream.onComplete();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}

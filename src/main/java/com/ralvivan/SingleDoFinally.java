/*
 * Runs a cleanup action after a single-value source delivers its result or error. subscribeActual
 * wraps the downstream observer and subscribes the wrapper to the source. The wrapper forwards
 * every signal unchanged and calls the action right after passing on onSuccess or onError. Dispose
 * is passed upstream and does not run the action.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class SingleDoFinally<T> extends Source<T> {

    final Subscribable<T> source;

    final ThrowingRunnable onFinally;

    public SingleDoFinally(Subscribable<T> source, ThrowingRunnable onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new DoFinallyObserver<T>(observer, onFinally));
    }

    static final class DoFinallyObserver<T> implements Observer2<T>, Disposable {

        final Observer2<? super T> downstream;

        final ThrowingRunnable onFinally;

        Disposable upstream;

        DoFinallyObserver(Observer2<? super T> observer, ThrowingRunnable onFinally) {
            this.downstream = observer;
            this.onFinally = onFinally;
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
            upstream.dispose();
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
            // The action runs after downstream has handled the value, so downstream sees the value
            // first.
            runFinally();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
            runFinally();
        }

        private void runFinally() {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // A non-fatal failure of the action cannot go downstream, which has already
                // received its terminal signal, so it is sent to RxJavaPlugins.
                RxJavaPlugins.onError(ex);
            }
        }
    }
}

/*
 * Wraps an observable so a given action runs once, after the first of these: an item passed
 * downstream, an error passed downstream, or a dispose. The observer forwards signals unchanged
 * and keeps a 0/1 flag in its own AtomicInteger so the action never runs twice.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class ObservableDoFinally<T> extends Source<T> {

    final Subscribable<T> source;

    final ThrowingRunnable finallyAction;

    public ObservableDoFinally(Subscribable<T> source, ThrowingRunnable finallyAction) {
        this.source = source;
        this.finallyAction = finallyAction;
    }


    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new DoFinallyObserver<T>(observer, finallyAction));
    }

    static final class DoFinallyObserver<T>
            extends AtomicInteger
            implements Observer2<T>, Disposable {
        private static final long serialVersionUID = 4109457741734051389L;

        final Observer2<? super T> downstream;

        final ThrowingRunnable onFinally;

        Disposable upstream;

        DoFinallyObserver(Observer2<? super T> downstream, ThrowingRunnable onFinally) {
            this.downstream = downstream;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = (d);
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            // Delegates to upstream, so it is valid only after onSubscribe has stored it.
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            // Upstream is disposed before the action runs.
            runFinally();
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
            // The action runs right after the first item is delivered; later items still pass
            // through, but the flag stops the action from repeating.
            runFinally();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
            runFinally();
        }

        // runs the finally action at most once
        void runFinally() {
            if (compareAndSet(0, 1)) {
                try {
                    // Errors from the action never reach the caller: fatal ones are rethrown and
                    // the rest go to RxJavaPlugins.
                    onFinally.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}

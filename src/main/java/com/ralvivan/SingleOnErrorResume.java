/*
 * Switches a single-value source to a fallback source when it fails. The wrapper forwards success
 * directly. On error it asks resumeFunction for a fallback and subscribes a ResumeSingleObserver
 * to it, passing this wrapper and the downstream. The wrapper is itself the AtomicReference that
 * holds the current Disposable, so dispose and isDisposed act on whatever it holds at the time.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;

public final class SingleOnErrorResume<T> extends Source<T> {

    final Subscribable<? extends T> source;

    final Function<? super Throwable, ? extends Subscribable<? extends T>> resumeFunction;

    public SingleOnErrorResume(Subscribable<? extends T> source,
                               Function<? super Throwable, ? extends Subscribable<? extends T>> resumeFunction) {
        this.source = source;
        this.resumeFunction = resumeFunction;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new ResumeObserver<T>(observer, resumeFunction));
    }

    static final class ResumeObserver<T> extends AtomicReference<Disposable> implements Observer2<T>, Disposable {

        private static final long serialVersionUID = -5314538511045349925L;

        final Observer2<? super T> downstream;

        final Function<? super Throwable, ? extends Subscribable<? extends T>> resumeFunction;

        ResumeObserver(Observer2<? super T> observer,
                       Function<? super Throwable, ? extends Subscribable<? extends T>> resumeFunction) {
            this.downstream = observer;
            this.resumeFunction = resumeFunction;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce takes only the first Disposable, so downstream is told of the subscription
            // only once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            Subscribable<? extends T> f;

            try {
                // A null fallback is treated the same as a failure of the function.
                f = ObjectHelper.requireNonNull(resumeFunction.apply(e),
                        "The nextFunction returned a null SingleSource.");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // The original error and the function's failure are both kept, in that order, and
                // no fallback is subscribed.
                downstream.onError(new CompositeException(e, ex));
                return;
            }

            f.subscribe(new ResumeSingleObserver<T>(this, downstream));
        }
    }
}

/*
 * Subscribes to a source on a Scheduler thread and forwards its items and errors unchanged. The
 * observer first gets the wrapper as its disposable. The subscription then runs as a scheduled
 * task, and its handle is stored so that disposing cancels both the pending task and the upstream
 * subscription.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Scheduler;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class SingleSubscribeOn2<T> extends Source<T> {
    final Subscribable<? extends T> source;

    final Scheduler task;

    public SingleSubscribeOn2(Subscribable<? extends T> source, Scheduler task) {
        this.source = source;
        this.task = task;
    }

    @Override
    protected void subscribeActual(final Observer2<? super T> observer) {
        SubscribeOnObserver<T> onSubscribe = new SubscribeOnObserver<T>(observer, source);
        observer.onSubscribe(onSubscribe);

        // The handle is stored after scheduleDirect returns, so the task may already be running.
        // If dispose came first, replace disposes f at once.
        Disposable f = task.scheduleDirect(onSubscribe);
        onSubscribe.sequentialDisposable.replace(f);
    }

    /**
     * The AtomicReference itself holds the upstream disposable from onSubscribe, kept apart from
     * the scheduled task's handle.
     */
    static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements Observer2<T>, Disposable, Runnable {
        private static final long serialVersionUID = 7000911171163930287L;

        final Observer2<? super T> downstream;
        final Subscribable<? extends T> source;

        final SequentialDisposable sequentialDisposable;

        SubscribeOnObserver(Observer2<? super T> downstream, Subscribable<? extends T> source) {
            this.downstream = downstream;
            this.source = source;
            this.sequentialDisposable = new SequentialDisposable();
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.replace(this, d);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            sequentialDisposable.dispose();
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        // subscribes to the source on the scheduler's thread
        @Override
        public void run() {
            source.subscribe(this);
        }
    }
}

/*
 * Single-value source wrapper that subscribes to the upstream on the calling thread but hands the
 * success value or error to the downstream observer on the given scheduler. DeliveryObserver
 * stores the signal in a field, schedules itself as a Runnable, and run reads that field on the
 * scheduler thread.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Scheduler;

// 订阅直接进行，结果或错误通过调度器交给下游
public final class ScheduledDeliverySingle<T> extends Source<T> {

    final Subscribable<T> source;

    final Scheduler scheduler;

    public ScheduledDeliverySingle(Subscribable<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(final Observer2<? super T> observer) {
        source.subscribe(new DeliveryObserver<T>(observer, scheduler));
    }

    static final class DeliveryObserver<T>
            extends AtomicReference<Disposable>
            implements Observer2<T>, Disposable, Runnable {

        private static final long serialVersionUID = 3528003840217436037L;

        final Observer2<? super T> downstream;

        final Scheduler scheduler;

        T value;
        Throwable error;

        DeliveryObserver(Observer2<? super T> downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first upstream Disposable, so a second onSubscribe is not
            // forwarded downstream.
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
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onSuccess(value);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            // replace swaps the upstream Disposable for the scheduled task without disposing it,
            // so dispose then cancels the pending delivery.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            this.error = e;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }
    }
}

/*
 * Subscribes to a source again after it fails, for as long as a stream built by the handler says
 * to. subscribeActual feeds the handler a serialized subject of errors, subscribes the handler's
 * returned stream to an inner observer, and then drains once to start the first run. Each error
 * from the source goes into the subject instead of downstream. Each item from the handler's stream
 * triggers another drain and so a new subscription; an error from that stream ends downstream with
 * that error, and its completion completes downstream. Completion of the source itself completes
 * downstream and disposes the handler's stream.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.functions.ObjectHelper;

public final class ObservableRetryWhen<T> extends FilterOperatorBase<T, T> {

    final Function<? super Observable<Object>, ? extends ObservableSource<?>> handler;

    public ObservableRetryWhen(ObservableSource<T> source, Function<? super Observable<Object>, ? extends ObservableSource<?>> handler) {
        super(source);
        this.handler = handler;
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        // toSerialized lets the subject take onNext calls from more than one thread, since each
        // run may fail on a different thread.
        Subject<Object> signaller = PublishSubject.create().toSerialized();

        ObservableSource<?> other;

        try {
            other = ObjectHelper.requireNonNull(handler.apply(signaller), "The handler returned a null ObservableSource");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // A handler that throws or returns null ends the subscription at once with that error;
            // the source is never subscribed.
            EmptyDisposable.errorSubscriber(ex, t);
            return;
        }

        RetryWhenMainObserver<T> parent = new RetryWhenMainObserver<T>(t, signaller, source);

        // Downstream receives the parent as its Disposable before any run starts, so it can
        // dispose during the first subscription.
        t.onSubscribe(parent);

        // PublishSubject delivers only to current subscribers, so the handler's stream is
        // subscribed before the first run; an error from that run then reaches whatever the
        // handler built on the subject.
        other.subscribe(parent.handlerObserver);

        parent.drain();
    }

    /**
     * The object itself, as an AtomicInteger, is handed to SubscriberDrainHelper together with
     * errors, while the separate wip counter guards drain.
     */
    static final class RetryWhenMainObserver<T> extends AtomicInteger implements Observer<T>, Disposable {

        private static final long serialVersionUID = 802743776666017014L;

        final Observer<? super T> downstream;

        final Subject<Object> signaller;

        final AtomicInteger wip;

        final AtomicThrowable errors;

        /**
         * Holds the current run's Disposable; isDisposed reads it, so disposing it also stops
         * drain from subscribing again.
         */
        final AtomicReference<Disposable> upstream;

        final RetryWhenMainObserver<T>.HandlerObserver handlerObserver;

        /**
         * True while a run is live; volatile because drain and onError can run on different
         * threads.
         */
        volatile boolean subscribed;

        final ObservableSource<T> source;

        RetryWhenMainObserver(Observer<? super T> t, Subject<Object> signaller, ObservableSource<T> source) {
            this.downstream = t;
            this.signaller = signaller;
            this.source = source;
            this.wip = new AtomicInteger();
            this.errors = new AtomicThrowable();
            this.handlerObserver = new HandlerObserver();
            this.upstream = new AtomicReference<Disposable>();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // DisposableHelper.set disposes the previous run's Disposable, and if the holder was
            // already disposed it disposes the new one, so a run started after dispose is cut off
            // at once.
            DisposableHelper.set(this.upstream, d);
        }

        @Override
        public void onNext(T t) {
            SubscriberDrainHelper.drainObserverNext(downstream, t, this, errors);
        }

        @Override
        public void onError(Throwable e) {
            // A failed run does not reach downstream. The flag is cleared before signalling, so
            // the drain triggered by the handler's onNext subscribes again.
            subscribed = false;
            signaller.onNext(e);
        }

        @Override
        public void onComplete() {
            // Completion of the main source is final. The handler is disposed so it cannot trigger
            // another subscription.
            DisposableHelper.dispose(handlerObserver);
            SubscriberDrainHelper.drainObserverComplete(downstream, this, errors);
        }

        void handlerError(Throwable ex) {
            // The current run is disposed before the error goes downstream.
            DisposableHelper.dispose(this.upstream);
            SubscriberDrainHelper.drainObserverError(downstream, ex, this, errors);
        }

        void disposeUpstreamAndComplete() {
            DisposableHelper.dispose(upstream);
            SubscriberDrainHelper.drainObserverComplete(downstream, this, errors);
        }

        void resume() {
            drain();
        }

        void drain() {
            // Only the caller that moves wip from 0 enters the loop; others only add to it and
            // leave. For example, if resume is called twice while the first caller is subscribing,
            // wip reaches 3 and the loop makes three passes, subscribing again only where onError
            // cleared the flag.
            if (this.wip.getAndIncrement() != 0) {
                return;
            }

            for (; ; ) {

                boolean d = this.isDisposed();

                if (d) {
                    break;
                }

                // Subscribe only when no run is live; onError clears the flag.
                if (!this.subscribed) {
                    this.subscribed = true;

                    source.subscribe(this);
                }

                d = this.wip.decrementAndGet() == 0;

                if (d) {
                    break;
                }
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this.upstream);
            // Both the current run and the handler's stream are disposed, so neither can signal
            // again.
            DisposableHelper.dispose(this.handlerObserver);
        }

        @Override
        public boolean isDisposed() {
            // Disposal is judged by the run holder alone.
            return DisposableHelper.isDisposed(this.upstream.get());
        }

        final class HandlerObserver extends AtomicReference<Disposable> implements Observer<Object> {

            private static final long serialVersionUID = 3254781284376480842L;

            @Override
            public void onSubscribe(Disposable d) {
                // setOnce accepts a single Disposable; a second one is disposed and reported.
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onNext(Object t) {
                resume();
            }

            @Override
            public void onError(Throwable e) {
                handlerError(e);
            }

            @Override
            public void onComplete() {
                disposeUpstreamAndComplete();
            }
        }
    }
}

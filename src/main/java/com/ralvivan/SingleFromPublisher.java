package com.ralvivan;

import java.util.NoSuchElementException;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * Wraps a Publisher into a Single and signals its single element or error.
 *
 * <p>The source must be a <i>scalar</i> source, that is, it should produce
 * no more than a single {@code onNext} signal. Violating this will result in an
 * {@link IndexOutOfBoundsException} signalled somewhere within the sequence.</p>
 *
 * @param <T> the value type
 */
public final class SingleFromPublisher<T> extends Source<T> {

    final Publisher<? extends T> source;

    public SingleFromPublisher(Publisher<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new SingleElementSubscriber<T>(observer));
    }

    /**
     * Subscriber that holds onto the first item and signals it in a terminal fashion.
     *
     * @param <T> the input and output value type
     */
    static final class SingleElementSubscriber<T> implements SubscribeObserver<T>, Disposable {

        final Observer2<? super T> downstream;

        Subscription subscription;

        T element;

        boolean done;

        volatile boolean cancelled;

        SingleElementSubscriber(Observer2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // A second subscription is rejected. Demand is unbounded because a surplus item is
            // detected and turned into an error.
            if (SubscriptionHelper.validate(this.subscription, s)) {
                this.subscription = s;
                downstream.onSubscribe(this);
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            // Presence is judged by element != null, so a null item counts as no item.
            if (element != null) {
                subscription.cancel();

                done = true;
                element = null;

                downstream.onError(new IndexOutOfBoundsException("Too many elements in the Publisher"));
            } else {
                element = t;
            }
        }

        @Override
        public void onError(Throwable t) {
            // After a terminal signal, a late error goes to the global hook instead of downstream.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            done = true;
            element = null;

            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }

            done = true;

            T e = element;
            element = null;

            // An upstream that completes with no item is signalled as NoSuchElementException.
            if (e == null) {
                downstream.onError(new NoSuchElementException("The source Publisher is empty"));
            } else {
                downstream.onNext(e);
            }
        }

        @Override
        public void dispose() {
            // Cancels upstream. No terminal signal is sent downstream.
            cancelled = true;
            subscription.cancel();
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }
    }
}

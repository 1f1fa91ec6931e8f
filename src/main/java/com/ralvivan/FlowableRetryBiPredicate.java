/*
 * Resubscribes to a Flowable after each error for as long as a predicate, given the running error
 * count and the error, returns true. A single SubscriptionArbiter is handed downstream once and
 * receives each new upstream Subscription, so downstream requests carry across attempts. onError
 * drives the loop through subscribeNext, which uses the inherited AtomicInteger as a
 * work-in-progress counter.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Flowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.subscriptions.SubscriptionArbiter;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;

public final class FlowableRetryBiPredicate<T> extends FlowableUpstreamOperator<T, T> {
    final BiPredicate<? super Integer, ? super Throwable> predicate;

    public FlowableRetryBiPredicate(Flowable<T> source, BiPredicate<? super Integer, ? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        SubscriptionArbiter sa = new SubscriptionArbiter(false);
        s.onSubscribe(sa);

        new RetrySubscriber<T>(s, predicate, sa, source).subscribeNext();
    }
    static final class RetrySubscriber<T> extends AtomicInteger
            implements SubscribeObserver<T> {

        private static final long serialVersionUID = -7098360935104053232L;
        final Subscriber<? super T> downstream;
        final SubscriptionArbiter arbiter;
        final Publisher<? extends T> source;
        final BiPredicate<? super Integer, ? super Throwable> predicate;
        /**
         * Never reset between attempts: the first error passes 1 to the predicate, the second 2,
         * and so on.
         */
        int retryCount;

        /**
         * Items delivered in the current attempt, deducted from the arbiter before resubscribing
         * so the next upstream is not asked again for items already received.
         */
        long produced;
        RetrySubscriber(Subscriber<? super T> actual, BiPredicate<? super Integer, ? super Throwable> predicate, SubscriptionArbiter sa, Publisher<? extends T> source) {
            this.downstream = actual;
            this.arbiter = sa;
            this.source = source;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Subscription s) {
            arbiter.setSubscription(s);
        }

        @Override
        public void onNext(T t) {
            produced++;

            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            retryCount++;
            boolean b;
            try {
                b = predicate.test(retryCount, t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(t, ex));
                return;
            }

            if (!b) {
                downstream.onError(t);
                return;
            }

            subscribeNext();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        void subscribeNext() {
            // Only the caller that moves the counter from 0 runs the loop; a retry raised
            // synchronously inside source.subscribe just increments it, and the outer loop
            // resubscribes instead of recursing deeper.
            if (getAndIncrement() == 0) {
                int missed = 1;
                for (; ; ) {

                    // Stops retrying once downstream has cancelled.
                    if (arbiter.isCancelled()) {
                        return;
                    }

                    long c = produced;
                    if (c != 0L) {
                        produced = 0L;
                        arbiter.produced(c);
                    }

                    source.subscribe(this);

                    // A nonzero result means another retry arrived while subscribing, so the loop
                    // runs again.
                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        break;
                    }
                }
            }
        }
    }
}

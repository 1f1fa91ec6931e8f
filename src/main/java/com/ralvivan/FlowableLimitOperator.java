/*
 * Only a holder for LimitSubscriber, which sits between upstream and downstream to pass on at most
 * a fixed count of items. It keeps two counts: the plain remaining field counts delivered items on
 * the signal path, and the inherited atomic value counts what may still be requested, so
 * downstream requests are trimmed and upstream is never asked for more than the limit.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Holds the subscriber that limits the number of upstream items to a fixed count and caps the
 * requests accordingly (RxJava's FlowableLimit, whose subscriber class is package-private).
 */
final class FlowableLimitOperator {

    /**
     * Throws so that not even reflection can create an instance.
     */
    private FlowableLimitOperator() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Emits at most the given number of items, completes after the last one, and never requests
     * more than the remaining count from upstream. The inherited long is the count still
     * requestable.
     *
     * @param <T> the value type
     */
    static final class LimitSubscriber<T> extends AtomicLong implements FlowableSubscriber<T>, Subscription {

        private static final long serialVersionUID = 2288246011222124525L;

        final Subscriber<? super T> downstream;

        /**
         * Touched only from the onNext, onError and onComplete path, which is serialized, so it
         * needs no atomics.
         */
        long remaining;

        Subscription upstream;

        LimitSubscriber(Subscriber<? super T> actual, long remaining) {
            this.downstream = actual;
            this.remaining = remaining;
            // The request budget starts at the limit; lazySet is enough since the subscriber is
            // not yet published.
            lazySet(remaining);
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate rejects a second subscription by cancelling it.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                // A limit of 0 cancels upstream at once and completes downstream without ever
                // calling request.
                if (remaining == 0L) {
                    s.cancel();
                    EmptySubscription.complete(downstream);
                } else {
                    this.upstream = s;
                    downstream.onSubscribe(this);
                }
            }
        }

        @Override
        public void onNext(T t) {
            long r = remaining;
            // Items after the limit, which upstream may send before it sees the cancel, are
            // dropped.
            if (r > 0L) {
                remaining = --r;
                downstream.onNext(t);
                // With limit 3 the third item is passed on, then upstream is cancelled and
                // downstream completes right away.
                if (r == 0L) {
                    upstream.cancel();
                    downstream.onComplete();
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // An error after the limit was reached cannot go to a completed downstream, so it goes
            // to the global handler.
            if (remaining > 0L) {
                remaining = 0L;
                downstream.onError(t);
            } else {
                // RxJavaPlugins.onError forwards it to the global error handler.
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void onComplete() {
            // A completion after the limit is ignored, since downstream already completed in
            // onNext.
            if (remaining > 0L) {
                remaining = 0L;
                downstream.onComplete();
            }
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                for (;;) {
                    // Zero means the whole limit has been requested; further requests are dropped.
                    long r = get();
                    if (r == 0L) {
                        break;
                    }
                    // Asks for the smaller of n and what is left: with limit 5, request(3) sends 3
                    // and leaves 2, then request(10) sends 2 and leaves 0.
                    long toRequest = r <= n ? r : n;
                    long u = r - toRequest;
                    // The compare-and-set retries the loop when another thread's request changed
                    // the budget first, so the total requested never passes the limit.
                    if (compareAndSet(r, u)) {
                        upstream.request(toRequest);
                        break;
                    }
                }
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }
    }
}

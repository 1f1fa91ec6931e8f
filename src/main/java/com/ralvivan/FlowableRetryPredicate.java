/*
 * Runs a callback on each item of each rail of a parallel flow and lets a handler decide what
 * happens when that callback throws. subscribe wraps each rail subscriber, choosing the
 * conditional wrapper when the downstream supports tryOnNext, and subscribes the wrapped array to
 * the source in one call. In a wrapper, a throw calls the handler with the attempt number and the
 * error. RETRY runs the callback again on the same item, SKIP drops the item, STOP cancels
 * upstream and completes the rail, and any other answer cancels and errors it. An item that is not
 * emitted is replaced by a request for one more from upstream.
 */
package com.ralvivan;

import io.reactivex.parallel.ParallelFlowable;
import io.reactivex.parallel.ParallelFailureHandling;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.functions.Consumer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class FlowableRetryPredicate<T> extends ParallelFlowable<T> {

    final ParallelFlowable<T> source;

    /**
     * Called for its side effect on each item; returning normally lets the item through, and any
     * exception it throws counts as a failed attempt.
     */
    final Consumer<? super T> predicate;

    /**
     * Takes the failed-attempt count for the current item, starting at 1, and the error, and
     * returns the action to take; a null result or an exception from it ends the rail with an
     * error.
     */
    final BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> retryHandler;

    public FlowableRetryPredicate(ParallelFlowable<T> source,
                                  Consumer<? super T> predicate,
                                  BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> retryHandler) {
        this.source = source;
        this.predicate = predicate;
        this.retryHandler = retryHandler;
    }

    @Override
    public void subscribe(Subscriber<? super T>[] subscribers) {
        // validate, from ParallelFlowable, checks that the array length equals parallelism(); on a
        // mismatch it signals an error to the subscribers and returns false, so nothing is
        // subscribed.
        if (validate(subscribers)) {
            int n = subscribers.length;
            @SuppressWarnings("unchecked")
            Subscriber<T>[] parents = new Subscriber[n];
            for (int i = 0; i < n; i++) {
                Subscriber<? super T> a = subscribers[i];
                // A conditional downstream gets a wrapper that forwards tryOnNext, so its own
                // rejections come back as false and lead to a replacement request.
                if (a instanceof ConditionalSubscriber) {
                    parents[i] = new ConditionalRetrySubscriber<T>(
                            (ConditionalSubscriber<? super T>) a,
                            predicate,
                            retryHandler
                    );
                } else {
                    parents[i] = new RetrySubscriber<T>(
                            a,
                            predicate,
                            retryHandler
                    );
                }
            }

            source.subscribe(parents);
        }
    }

    @Override
    public int parallelism() {
        // The rail count is unchanged, since each rail is wrapped one to one.
        return source.parallelism();
    }

    /**
     * Wrapper for a plain Subscriber; tryOnNext returns true only when the item reached
     * downstream.
     */
    static final class RetrySubscriber<T> implements ConditionalSubscriber<T>, Subscription {

        final Subscriber<? super T> downstream;

        final Consumer<? super T> predicate;

        final BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> handler;

        Subscription upstream;

        /**
         * Set by the first terminal signal; after that, later items are refused and later errors
         * go to RxJavaPlugins.
         */
        boolean done;

        RetrySubscriber(
                Subscriber<? super T> actual,
                Consumer<? super T> predicate,
                BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> handler) {
            this.downstream = actual;
            this.predicate = predicate;
            this.handler = handler;
        }


        @Override
        public void request(long n) {
            // Demand is passed straight through; the wrapper keeps no count of its own.
            this.upstream.request(n);
        }


        @Override
        public void onNext(T t) {
            // A skipped, stopped or failed item still used one unit of upstream demand, so one
            // more is requested to keep the rail's supply matched to what downstream asked for.
            if (!tryOnNext(t)) {
                upstream.request(1);
            }
        }

        @Override
        public boolean tryOnNext(T t) {

            if (done) {
                return false;
            }

            // Attempt counter, local so that it restarts at zero for each item.
            long r = 0;
            for (; ; ) {

                try {
                    predicate.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    ParallelFailureHandling action;
                    try {
                        // The pre-increment passes 1 on the first failure. If the callback throws
                        // twice and then succeeds under RETRY, the handler sees 1 and then 2, and
                        // the item is emitted once.
                        action = (ParallelFailureHandling) ObjectHelper.requireNonNull(handler.apply(++r, e),
                                "The errorHandler returned a null item");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        // Upstream is cancelled before the error goes down, so no further items
                        // arrive for this rail.
                        cancel();
                        // Both the callback's error and the handler's own failure are kept, in
                        // that order.
                        onError(new CompositeException(e, exc));
                        return false;
                    }
                    switch (action) {
                        case RETRY:
                            // Runs the callback again on the same item without returning.
                            continue;
                        case STOP:
                            cancel();
                            // Ends the rail normally rather than with an error; the item that
                            // failed is not emitted.
                            onComplete();
                            break;
                        case SKIP:
                            // Drops only this item; the rail continues.
                            break;
                        default:
                            // Covers ERROR and any other value: the rail is cancelled and ends
                            // with the callback's error.
                            cancel();
                            onError(e);
                            break;
                    }
                    return false;
                }

                // Reached only when the callback returned without throwing.
                downstream.onNext(t);
                return true;
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Accepts only the first subscription; SubscriptionHelper cancels and reports a second
            // one.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // A second terminal error cannot go downstream, so it is routed to the global
                // handler.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // Completion after an earlier terminal signal is dropped silently.
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }
    }

    /**
     * Same flow as RetrySubscriber, but it emits through tryOnNext of a conditional downstream.
     */
    static final class ConditionalRetrySubscriber<T> implements ConditionalSubscriber<T>, Subscription {

        final ConditionalSubscriber<? super T> downstream;

        final Consumer<? super T> predicate;

        final BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> handler;

        Subscription upstream;

        boolean done;

        ConditionalRetrySubscriber(
                ConditionalSubscriber<? super T> actual,
                Consumer<? super T> predicate,
                BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> handler) {
            this.downstream = actual;
            this.predicate = predicate;
            this.handler = handler;
        }


        @Override
        public void request(long n) {
            this.upstream.request(n);
        }


        @Override
        public void onNext(T t) {
            // Here the replacement request is skipped once the rail has terminated.
            if (!tryOnNext(t) && !done) {
                upstream.request(1);
            }
        }

        @Override
        public boolean tryOnNext(T t) {

            if (done) {
                return false;
            }

            long r = 0;
            for (; ; ) {

                try {
                    predicate.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    ParallelFailureHandling action;
                    try {
                        action = (ParallelFailureHandling) ObjectHelper.requireNonNull(handler.apply(++r, e),
                                "The errorHandler returned a null item");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        cancel();
                        onError(new CompositeException(e, exc));
                        return false;
                    }
                    switch (action) {
                        case RETRY:
                            continue;
                        case STOP:
                            cancel();
                            onComplete();
                            break;
                        case SKIP:
                            break;
                        default:
                            cancel();
                            onError(e);
                            break;
                    }
                    return false;
                }

                // The downstream's own verdict is returned, so an item it rejects also counts as
                // not emitted.
                return downstream.tryOnNext(t);
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }
    }
}

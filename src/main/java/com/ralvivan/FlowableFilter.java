/*
 * Filters each rail of a parallel flow with one shared predicate and passes on only items for
 * which it returns true. Subscribing wraps every rail's subscriber. Conditional subscribers get a
 * wrapper that forwards through tryOnNext, so the downstream's own acceptance is reported back;
 * others get a plain onNext wrapper. When an item is dropped, the wrapper requests one more from
 * upstream, so the demand the downstream asked for is still met. A predicate that throws cancels
 * that rail and becomes its onError.
 */
package com.ralvivan;

import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class FlowableFilter<T> extends ParallelFlowable<T> {

    final ParallelFlowable<T> source;

    final Predicate<? super T> predicate;

    public FlowableFilter(ParallelFlowable<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void subscribe(Subscriber<? super T>[] subscribers) {
        // validate returns false when the array length differs from parallelism(), and then no
        // rail is subscribed to the source.
        if (validate(subscribers)) {
            int n = subscribers.length;

            // Index i of parents wraps index i of subscribers, keeping each rail in its own
            // position.
            Subscriber<? super T>[] parents = new Subscriber[n];

            for (int i = 0; i < n; i++) {
                Subscriber<? super T> s = subscribers[i];
                if (s instanceof ConditionalSubscriber) {
                    parents[i] = new ConditionalFilterSubscriber<T>((ConditionalSubscriber<? super T>) s, predicate);
                } else {
                    parents[i] = new FilterSubscriber<T>(s, predicate);
                }
            }

            source.subscribe(parents);
        }
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    /**
     * Holds demand and cancel handling shared by both wrappers. upstream is set in onSubscribe and
     * must be present before request or cancel run, and done marks that a terminal signal was
     * already sent.
     */
    static abstract class BaseFilterSubscriber<T> implements ConditionalSubscriber<T>, Subscription {

        final Predicate<? super T> predicate;

        Subscription upstream;

        boolean done;

        BaseFilterSubscriber(Predicate<? super T> predicate) {
            this.predicate = predicate;
        }

        @Override
        public final void request(long n) {
            upstream.request(n);
        }

        @Override
        public final void onNext(T t) {
            // a filtered-out item still consumes one unit of demand, so ask for a replacement
            if (!tryOnNext(t)) {
                // After termination nothing more is requested, e.g. once a predicate error has
                // already cancelled upstream.
                if (!done) {
                    upstream.request(1);
                }
            }
        }

        @Override
        public final void cancel() {
            upstream.cancel();
        }
    }

    static final class ConditionalFilterSubscriber<T> extends BaseFilterSubscriber<T> {

        final ConditionalSubscriber<? super T> subscriber;

        ConditionalFilterSubscriber(ConditionalSubscriber<? super T> subscriber, Predicate<? super T> predicate) {
            super(predicate);
            this.subscriber = subscriber;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;
                subscriber.onSubscribe(this);
            }
        }

        /**
         * Returns the downstream's tryOnNext result, so an item that passes the predicate but is
         * refused downstream also makes onNext request a replacement.
         */
        @Override
        public boolean tryOnNext(T t) {
            if (!done) {
                boolean b;
                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    // Fatal errors are rethrown. Others cancel upstream first so no more items
                    // arrive, then go through onError, which sets done.
                    Exceptions.throwIfFatal(ex);
                    cancel();
                    onError(ex);
                    return false;
                }
                if (b) {
                    return subscriber.tryOnNext(t);
                }
            }
            return false;
        }

        @Override
        public void onError(Throwable t) {
            // A second error after termination goes to RxJavaPlugins instead of the downstream,
            // keeping at most one terminal signal.
            if (done) {
                RxJavaPlugins.onError(t);
            } else {
                done = true;
                subscriber.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                subscriber.onComplete();
            }
        }
    }

    static final class FilterSubscriber<T> extends BaseFilterSubscriber<T> {

        final Subscriber<? super T> subscriber;

        FilterSubscriber(Subscriber<? super T> subscriber, Predicate<? super T> predicate) {
            super(predicate);
            this.subscriber = subscriber;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;
                subscriber.onSubscribe(this);
            }
        }

        @Override
        public boolean tryOnNext(T t) {
            if (!done) {
                boolean b;
                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    cancel();
                    onError(ex);
                    return false;
                }
                // A plain subscriber can't refuse an item, so a passing item always counts as
                // delivered.
                if (b) {
                    subscriber.onNext(t);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
            } else {
                done = true;
                subscriber.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                subscriber.onComplete();
            }
        }
    }
}

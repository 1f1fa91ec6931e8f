/*
 * Reduces each rail of a parallel flow into its own container and emits that container as the
 * rail's single value. subscribe builds one CollectSubscriber per downstream subscriber, each with
 * a fresh container and the shared collector, and only then subscribes the source, so rail i feeds
 * subscriber i. onNext folds items into the container, and onComplete hands it to the
 * deferred-scalar base; errors and collector failures end the rail with onError.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.functions.BiConsumer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscribers.DeferredScalarSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.functions.ObjectHelper;

public final class CollectOperator<T, C> extends ParallelFlowable<C> {

    final ParallelFlowable<? extends T> source;

    final Callable<? extends C> initialSupplier;

    final BiConsumer<? super C, ? super T> collector;

    public CollectOperator(ParallelFlowable<? extends T> source, Callable<? extends C> initialSupplier, BiConsumer<? super C, ? super T> collector) {
        this.source = source;
        this.initialSupplier = initialSupplier;
        this.collector = collector;
    }

    @Override
    public void subscribe(Subscriber<? super C>[] subscribers) {
        // validate errors every subscriber and returns false when the array length differs from
        // parallelism(), so nothing is subscribed.
        if (!validate(subscribers)) {
            return;
        }

        int n = subscribers.length;
        Subscriber<T>[] parents = new Subscriber[n];

        for (int i = 0; i < n; i++) {
            C initialValue;

            try {
                // The supplier is called once per rail, so rails never share a container; a null
                // result becomes an exception here.
                initialValue = ObjectHelper.requireNonNull(initialSupplier.call(), "The initialSupplier returned a null value");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // One failing supplier call errors every subscriber, not only rail i, and the
                // source is never subscribed.
                reportError(subscribers, ex);
                return;
            }

            parents[i] = new CollectSubscriber<T, C>(subscribers[i], initialValue, collector);
        }

        source.subscribe(parents);
    }

    void reportError(Subscriber<?>[] subscribers, Throwable ex) {
        for (Subscriber<?> s : subscribers) {
            EmptySubscription.error(ex, s);
        }
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    static final class CollectSubscriber<T, C> extends DeferredScalarSubscriber<T, C> {

        private static final long serialVersionUID = -4767392946044436228L;

        final BiConsumer<? super C, ? super T> collector;

        C collection;

        boolean done;

        CollectSubscriber(Subscriber<? super C> downstream,
                          C initialValue, BiConsumer<? super C, ? super T> collector) {
            super(downstream);
            this.collection = initialValue;
            this.collector = collector;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Nothing is emitted before the rail completes, so everything is requested at
                // once; downstream demand is handled by the base class.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            try {
                collector.accept(collection, t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Cancelling first stops further items; onError then sets done, so any onNext
                // still arriving is ignored.
                cancel();
                onError(ex);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.cancel();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // A second error cannot go downstream, so it goes to the global RxJava error
                // handler instead of being lost.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            collection = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            C c = collection;
            collection = null;
            // complete emits c as the rail's only value, subject to the base class's request
            // handling.
            complete(c);
        }

    }

}

/*
 * Turns a Reactive Streams Publisher into an RxJava Completable that signals only termination.
 * Each subscription creates a WrapperObserver that requests every item, discards each one and
 * forwards onError and onComplete to the CompletableObserver. The wrapper is also the Disposable
 * handed downstream, and disposing it cancels the upstream subscription.
 */
package com.ralvivan;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class SubscribeOperator<T> extends Completable {
    final Publisher<T> source;

    static final class WrapperObserver<T> implements SubscribeObserver<T>, Disposable {

        final CompletableObserver downstream;

        Subscription subscription;

        WrapperObserver(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Subscription subscription) {
            // SubscriptionHelper.validate accepts only the first subscription; a later one is
            // cancelled and reported as a duplicate, so the downstream sees onSubscribe once.
            if (SubscriptionHelper.validate(this.subscription, subscription)) {
                this.subscription = subscription;
                downstream.onSubscribe(this);
                // The downstream receives the Disposable before the unbounded request, so it can
                // dispose before any items flow.
                subscription.request(Long.MAX_VALUE);
            }
        }

        @Override
        public boolean isDisposed() {
            // This is true only after dispose has replaced the subscription with the CANCELLED
            // marker.
            return subscription == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onNext(T t) {
            // ignored
        }

        @Override
        public void dispose() {
            // WrapperObserver itself is the Disposable
            subscription.cancel();
            subscription = SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }

    public SubscribeOperator(Publisher<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver o) {
        source.subscribe(new WrapperObserver<T>(o));
    }
}

/*
 * Subscribes to its source anew for each subscriber, wrapping that subscriber in a LimitSubscriber
 * built with the given limit.
 */
package com.ralvivan;

import io.reactivex.Flowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class LimitedFlowable<T> extends Flowable<T> {
    final Publisher<T> source;

    final long limit;

    public LimitedFlowable(Publisher<T> source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new FlowableLimitOperator.LimitSubscriber<T>(s, limit));
    }
}

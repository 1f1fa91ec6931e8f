package com.ralvivan;

public final class LimitedFlowable<T> extends TimedObservable<T> {
    final PublisherSource<T> source;

    final long limit;

    /**
     * Each subscriber is given its own LimitSubscriber with the same limit.
     */
    public LimitedFlowable(PublisherSource<T> source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    protected void subscribeActual(ResultObserver<? super T> s) {
        source.subscribe(new FlowableLimitOperator.LimitSubscriber<T>(s, limit));
    }
}
